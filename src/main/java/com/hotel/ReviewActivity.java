/*
 * Shows a hotel's reviews in a list inside a window the full screen width and 30 pixels short of
 * the screen height. onCreate builds the request URL from the intent's hotel and city ids. It then
 * reads a cached XML file for the hotel, or starts a GetReviewsTask if that file is missing,
 * expired or unreadable. The task downloads and parses into its own handler, records the outcome
 * in net_work_status, and in onPostExecute either swaps that handler into rxh and refreshes
 * SlowAdapter, offers a retry popup, or shows an error toast. Every started task is kept in lats
 * so that onDestroy can cancel them.
 */
package com.hotel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hotel.util.FileUtils;
import com.hotel.util.HotelParException;
import com.hotel.util.SysUtil;
import com.hotel.util.xmlhandler.ReviewXMLHandler;
import com.hotel.vo.Review;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ReviewActivity extends Activity {
	
	/**
	 * Made visible in onPreExecute and hidden again in onPostExecute.
	 */
	private TextView loading = null;
	/**
	 * Source of the adapter's rows: filled from the cache file in onCreate, or replaced by a
	 * task's handler after a successful download.
	 */
	private ReviewXMLHandler rxh = null;
	private String hotel_id = "";
	/**
	 * 1 means success, -1 an IOException, 0 a parse or other failure; written in doInBackground
	 * and read in onPostExecute.
	 */
	private int net_work_status = 0;
	private HotelApplication app = null;
	private SlowAdapter sAdapter = null;
	/**
	 * Built once in onCreate, so every task, including retries, requests the same URL.
	 */
	private StringBuilder sb_url = null;	
	private LayoutInflater mInflater = null;
	private TextView dialog_title = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.list_hotel_ext_dialog, null);
		// On a 1280-pixel-high screen the content gets 1250 pixels of height.
		setContentView(view, 
				new ViewGroup.LayoutParams(
						screenWidth, 
						screenHeight-30));
		app = (HotelApplication)getApplicationContext();
		dialog_title = (TextView)findViewById(R.id.dialog_title);
		dialog_title.setText(" 酒店评论");
		findViewById(R.id.dialog_header).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
		loading = ((TextView)findViewById(R.id.loading));
		ListView list_review= (ListView)findViewById(R.id.list_vw);
        list_review.setSelector(R.color.white_t);
		Intent intent = getIntent();
		// The hotel id is both a request parameter and part of the cache name "review_<id>.xml",
		// so a downloaded file is what a later onCreate reads.
		hotel_id = intent.getStringExtra("hotel_id");
		String zhuna_city_id = intent.getStringExtra("zhuna_city_id");
		rxh = new ReviewXMLHandler();
		sb_url = new StringBuilder("http://union.zhuna.cn/api/utf-8/");
		sb_url.append("pinglun.asp?u=").append("YOUR_UNION_ID")
		.append("&m=").append("YOUR_SIGN_KEY");
		sb_url.append("&cityid=").append(zhuna_city_id)
		.append("&hid=").append(hotel_id).append("&pagesize=50")
		.append("&pg=1");	
		File file = FileUtils.getFile("review_"+hotel_id+".xml");
		/**
		 * 使用未过期的缓存文件, 否则从网络获取
		 */
		if(!file.exists() || FileUtils.isExpired(file, 7, "day")){
			GetReviewsTask grt = new GetReviewsTask();
			// Each task is recorded in lats before it runs, so onDestroy can cancel it.
			lats.add(grt);
			grt.execute();
		}else {
			try {
				SysUtil.readFile_XML(file, rxh);
				// An empty cached result only shows the "hasno" toast; a fresh download is started
				// only when reading or parsing throws.
				if(rxh.reviews.size()<=0) 	Toast.makeText(this, R.string.hasno, Toast.LENGTH_SHORT).show();
				else dialog_title.setText(" 酒店评论, "+rxh.reviews.size()+" 条");
			} catch (SAXException e) {
				// A cache file that fails to parse or read falls back to a download, the same as a
				// missing one.
				GetReviewsTask grt = new GetReviewsTask();
				lats.add(grt);
				grt.execute();
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				GetReviewsTask grt = new GetReviewsTask();
				lats.add(grt);
				grt.execute();
				e.printStackTrace();
			} catch (IOException e) {
				GetReviewsTask grt = new GetReviewsTask();
				lats.add(grt);
				grt.execute();
				e.printStackTrace();
			}
		}
		// The adapter reads rxh.reviews directly. Reviews that the task loads replace rxh, and appear
		// after notifyDataSetChanged.
		sAdapter = new SlowAdapter();
		list_review.setAdapter(sAdapter);
	}
	@Override
    public void onResume() {
       super.onResume();
       MobclickAgent.onResume(this); 
    }
    @Override
    public void onPause() {
       super.onPause(); 
       MobclickAgent.onPause(this);
    }
	/**
	 * Tasks are appended, including retries, and never removed.
	 */
	ArrayList<AsyncTask> lats = new ArrayList<AsyncTask>();
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		if(lats != null){
			for(AsyncTask at: lats){
				// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a task that
				// completes after the activity is destroyed does not touch its views.
				if( at != null) at.cancel(true);
			}
		}
	}

	private class GetReviewsTask extends AsyncTask<Void, Void, Void>{
		// Filled off the UI thread, then handed to the adapter in onPostExecute
		private ReviewXMLHandler got = new ReviewXMLHandler();
		@Override
		protected void onPreExecute() {			
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Downloads the XML, saves it under the cache file name and parses it in one call.
				SysUtil.readURL_saveFile_XML(sb_url.toString(), "review_"+hotel_id+".xml", got, ReviewActivity.this);				
				// Reached only when the download, save and parse all return without throwing.
				net_work_status = 1;
			}  catch (IOException e) {
				net_work_status = -1;
				e.printStackTrace();
			} catch (SAXException e) {
				// Parse errors, parser configuration errors and HotelParException all map to 0,
				// which shows the net_data_error toast and offers no retry.
				net_work_status = 0;
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				net_work_status = 0;
				e.printStackTrace();
			} catch (HotelParException e) {
				net_work_status = 0;
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			loading.setVisibility(View.GONE);
			if(net_work_status == 1){
				// rxh is replaced only on success, so a failed retry leaves the reviews already
				// shown.
				rxh = got;
				if(rxh.reviews.size()>0) {
					// With 12 reviews the title reads " 酒店评论,12 条".
					dialog_title.setText(" 酒店评论,"+rxh.reviews.size()+" 条");
					sAdapter.notifyDataSetChanged();
				}
				else Toast.makeText(ReviewActivity.this, R.string.hasno, Toast.LENGTH_SHORT).show();
			}else if(net_work_status == -1){
				// 网络原因请求数据失败, 重试提示.
				View pwv = mInflater.inflate(R.layout.confirm, null);
				// The popup covers the whole window.
				final PopupWindow pw = new PopupWindow(pwv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				pw.setFocusable(true);
				pw.setBackgroundDrawable(new BitmapDrawable(getResources()));
				TextView content = (TextView)pwv.findViewById(R.id.content);
				content.setText(app.res.getString(R.string.net_work_error_recheck));
				Button b = (Button)pwv.findViewById(R.id.sure_btn);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pw.dismiss();
						// A new task is needed because an AsyncTask instance can execute only
						// once; it is also recorded in lats.
						GetReviewsTask grt = new GetReviewsTask();
						lats.add(grt);
						grt.execute();
					}
				});
				Button b1 = (Button)pwv.findViewById(R.id.cancel_btn);
				b1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pw.dismiss();
					}
				});
				pw.showAtLocation(pwv, Gravity.CENTER, 0, 0);
			}else Toast.makeText(ReviewActivity.this, R.string.net_data_error, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Reads rxh on every call instead of keeping the list, so replacing rxh takes effect at the
	 * next notifyDataSetChanged.
	 */
	private class SlowAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return rxh.reviews.size();
		}
		@Override
		public Object getItem(int position) {
			return rxh.reviews.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Review review = (Review) getItem(position);
			if(convertView == null){
				// Only inflates when there is no recycled row; every field is set below, so a
				// recycled row shows no stale text.
				convertView = mInflater.inflate(R.layout.item_review, null);
			}
			TextView reviewer = (TextView)convertView.findViewById(R.id.reviewer);
			// Names longer than 8 characters are cut to their first 8; a 10-character name shows 8
			// characters, a 5-character one shows in full.
			String yonghu = review.yonghu.length() > 8 ? review.yonghu.substring(0, 8) : review.yonghu;
			reviewer.setText("客人: "+yonghu);
			TextView add_time = (TextView)convertView.findViewById(R.id.add_time);
			add_time.setText(review.addtime);
			TextView review_content = (TextView)convertView.findViewById(R.id.review_content);
			String ct = "<font color='#D06802'>("+review.xingHao+") </font>"+review.content;
			// Only the xingHao prefix gets the font tag; content is appended as it stands, so any
			// markup in it is rendered as HTML too.
			review_content.setText(Html.fromHtml(ct));
			return convertView;
		}
	}
}
