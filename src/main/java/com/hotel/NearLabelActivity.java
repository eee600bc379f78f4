/*
 * Shows a list of landmarks near one hotel, keyed by the "hotel_id" and "zhuna_city_id" intent
 * extras. onCreate builds the screen and the request URL, then reads a cached XML file named after
 * the hotel. If that file is missing or fails to parse, a GetNearLabelsTask downloads, saves and
 * parses it off the UI thread. SlowAdapter always reads the list of whichever handler nxh holds,
 * so a finished task swaps in its own handler and then notifies the adapter. Every started task is
 * kept in lats so onDestroy can cancel it.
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
import com.hotel.util.xmlhandler.NearLabelXMLHandler;
import com.hotel.vo.Near;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class NearLabelActivity extends Activity {
	private LayoutInflater mInflater;
	private HotelApplication app = null;
	private TextView loading = null;//正在下载的提示
	private String hotel_id = "";
	private NearLabelXMLHandler nxh = null;
	/**
	 * Result of the last download: 1 success, -1 I/O failure (offers a retry popup), 0 parse or
	 * service error; written on the background thread and read in onPostExecute.
	 */
	private int net_work_status = 0;
	private SlowAdapter sAdapter = null;
	private StringBuilder sb_url = null;
	/**
	 * Every task that is started is added here, including retries, so onDestroy can cancel them
	 * all; entries are never removed.
	 */
	ArrayList<AsyncTask> lats = new ArrayList<AsyncTask>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.list_hotel_ext_dialog, null);
		// The content view takes the full screen width and 30 pixels less than the screen height,
		// e.g. 480x800 gives 480x770.
		setContentView(view, new ViewGroup.LayoutParams(screenWidth,
				screenHeight - 30));

		app = (HotelApplication) getApplicationContext();

		//设置标题栏文本
		TextView dialog_title_tv = (TextView) this
				.findViewById(R.id.dialog_title);
		// 设置dialog的标题
		dialog_title_tv.setText(" 附近地标");
		// Tapping the header closes the screen.
		this.findViewById(R.id.dialog_header).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		loading = (TextView) this.findViewById(R.id.loading);
		ListView list_lables = (ListView) findViewById(R.id.list_vw);
		list_lables.setSelector(R.color.white_t);
		
		Intent intent = this.getIntent();
		hotel_id = intent.getStringExtra("hotel_id");
		String zhuna_city_id = intent
				.getStringExtra("zhuna_city_id");
		
		nxh = new NearLabelXMLHandler();
		sAdapter = new SlowAdapter();
    	list_lables.setAdapter(sAdapter);
    	
    	// Built once here and reused by every download task, including retries from the error
    	// popup.
    	sb_url = new StringBuilder("http://union.zhuna.cn/api/utf-8/");
		sb_url.append("around.asp")
				.append("?u=" + "YOUR_UNION_ID")
				.append("&m=" + "YOUR_API_KEY")
				.append("&cityid=" + zhuna_city_id)
				.append("&hid=" + hotel_id);
		
		// The cache name depends only on the hotel id, and the download saves under the same name,
		// so a successful download refreshes this cache.
		File file_near_label = FileUtils.getFile("near_label_" + hotel_id + ".xml");
		if (file_near_label.exists()){
    		// A failed parse may leave some entries in nxh. The download task's labels replace them.
    		try {
    			SysUtil.readFile_XML(file_near_label, nxh);
			} catch (SAXException e) {
				GetNearLabelsTask gnlt = new GetNearLabelsTask();
				lats.add(gnlt);
				gnlt.execute();
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				GetNearLabelsTask gnlt = new GetNearLabelsTask();
				lats.add(gnlt);
				gnlt.execute();
				e.printStackTrace();
			} catch (IOException e) {
				GetNearLabelsTask gnlt = new GetNearLabelsTask();
				lats.add(gnlt);
				gnlt.execute();
				e.printStackTrace();
			}
    		
    		// This check runs right after the local read. When a download task was just started
    		// above, that task tells of an empty result.
    		if(nxh.nears.size()>0){
				sAdapter.notifyDataSetChanged();
			} else if (lats.isEmpty()) {
				// Reached only when no task was started, that is, the cached file parsed without
				// an exception but held no labels.
				Toast.makeText(this, R.string.hasno, Toast.LENGTH_SHORT).show();
			}
    		
    	} else {
    		// No cache yet, so the labels must come from the network.
    		GetNearLabelsTask gnlt = new GetNearLabelsTask();
			lats.add(gnlt);
			gnlt.execute();
    	}
    	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(lats!=null){
			// A task cancelled before it finishes does not run onPostExecute, so it no longer
			// touches views of this destroyed activity.
			for(AsyncTask at : lats){
				if(at!=null)
					at.cancel(true);
			}
		}
		
	}

	/**
	 * Shows the loading hint, fetches into its own handler in the background, then publishes the
	 * result on the UI thread.
	 */
	private class GetNearLabelsTask extends AsyncTask<Void, Void, Void> {
		// Filled off the UI thread, then handed to the adapter in onPostExecute
		private NearLabelXMLHandler got = new NearLabelXMLHandler();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}
	    
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The adapter reads nxh.nears directly, so the labels replace nxh in onPostExecute.
				SysUtil.readURL_saveFile_XML(sb_url
						.toString(), "near_label_" + hotel_id + ".xml", got, NearLabelActivity.this);
				// Reached only when the fetch, the save and the parse all finished without
				// throwing.
				net_work_status = 1;
			} catch (IOException e) {
				net_work_status = -1;
				e.printStackTrace();
			} catch (SAXException e) {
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
			if (net_work_status == 1) {
				// nxh is replaced and the adapter notified in the same UI-thread step, so getCount
				// and getView see the new list together.
				nxh = got;
				if(nxh.nears.size()>0){
					sAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(NearLabelActivity.this, R.string.hasno, Toast.LENGTH_SHORT).show();
				}
			} else if (net_work_status == -1) {
				// On I/O failure a full-screen confirm popup offers a retry (sure button) or
				// dismissal (cancel button).
				View pwv = mInflater.inflate(R.layout.confirm,
						null);
				final PopupWindow pw = new PopupWindow(pwv, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				pw.setFocusable(true);
				pw.setBackgroundDrawable(new BitmapDrawable(
						NearLabelActivity.this.getResources()));
				
				TextView content = (TextView) pwv
						.findViewById(R.id.content);
				content.setText(app.res.getString(R.string.net_work_error_recheck));

				Button b = (Button) pwv.findViewById(R.id.sure_btn);
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pw.dismiss();
						// The retry is also registered in lats so it is cancelled with the
						// activity.
						GetNearLabelsTask gnlt = new GetNearLabelsTask();
						lats.add(gnlt);
						gnlt.execute();
					}
				});

				Button b1 = (Button) pwv.findViewById(R.id.cancel_btn);
				b1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pw.dismiss();
					}
				});

				pw.showAtLocation(pwv, Gravity.CENTER, 0, 0);
			} else {
				// Status 0: the response could not be used, and no retry is offered.
				Toast.makeText(NearLabelActivity.this, R.string.net_data_error,
						Toast.LENGTH_SHORT).show();
			}

		}
		
	}
	
	/**
	 * Holds no list of its own; each call reads nxh.nears, so the rows follow whichever handler
	 * nxh currently refers to.
	 */
	private class SlowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nxh.nears.size();
		}

		@Override
		public Object getItem(int position) {
			return nxh.nears.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id; there are no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Near near = (Near) getItem(position);
			// This adapter only ever creates TextViews, so a recycled view can be reused as one.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(NearLabelActivity.this);
			}
			
			// Each row reads "N. key (juli)" with a 1-based number, e.g. position 0 with key "A"
			// and juli "500m" renders "1. A (500m)" in three colours.
			String label_prep = "<font color='#FF5801'>" + (position + 1) + ".</font>";
			String label_key = String.format("<font color='#505050'>%s</font>", near.key);
			String label_juli = String.format("<font color='#0080D8'>(%s)</font>", near.juli);

			String label_html = label_prep + " " + label_key + " " + label_juli;
			tv.setText(Html.fromHtml(label_html));
			// Style is set again on every call because a recycled view may be reused for any row.
			tv.setPadding(20, 10, 10, 10);
			tv.setTextSize(14);
			return tv;

		}
	}
}
