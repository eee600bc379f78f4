/*
 * Lists hotels near the position held by the parent WhereAmIActivity, loading the search results
 * one page at a time. Each time the activity resumes at a new point, it builds the query, swaps in
 * a fresh parser in wai.lhx and starts a LoadHotelTask for the first page. Selecting the last row,
 * or stopping a scroll with it visible, adds placeholder rows and loads the next page. SlowAdapter
 * reads its rows and count straight from wai.lhx, which the parent shares with its other views.
 * While a task runs, wai.isLoading makes the list listeners show a toast and do nothing else.
 */
package com.hotel;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hotel.cui.ItemHotelViewCache;
import com.hotel.util.AsyncImageLoader;
import com.hotel.util.HotelService;
import com.hotel.util.SysUtil;
import com.hotel.util.xmlhandler.WhereListHotelXMLHandler;
import com.hotel.vo.Hotel;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 根据坐标加载酒店
 * 
 */
public class WhereListHotelActivity extends Activity{

	/**
	 * Paging stops once the list holds 40 rows, even if the server reports more results.
	 */
	private final int LIMIT=40;
	/**
	 * Number of result pages for the current point, 0 until the first successful parse.
	 */
	private int pageCount=0;
	private int perPageCount=10;	
	//1: 成功, 0: 数据错误, -1: 无网络
	private int net_work_status=0;
	
	/**
	 * Base query for the current point without a page number; each task appends its own "&pg=".
	 */
	private StringBuilder sb_url=null;
	
	private HotelService hs=null;
	private HotelApplication app=null;
	private LayoutInflater mInflater=null;
	private ListView listhotel=null;
	private SlowAdapter sAdapter=null;
	private AsyncImageLoader asyncImageLoader=null;
	
	private WhereAmIActivity wai=null;
	/**
	 * Last point loaded, in the same truncated units as x and y in onResume; -1 means nothing has
	 * been loaded yet.
	 */
	private int old_x=-1;
	private int old_y=-1;
	
	/**
	 * Every started task is kept here so onDestroy can cancel it; entries are never removed.
	 */
	ArrayList<AsyncTask> lats=new ArrayList<AsyncTask>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_hotel_where);
		app=(HotelApplication) this.getApplicationContext();
		mInflater=LayoutInflater.from(this);
		// The activity runs inside WhereAmIActivity, whose coordinates, loading flag, title,
		// progress bar and parser serve as shared state.
		wai=(WhereAmIActivity)this.getParent();
		
		asyncImageLoader=new AsyncImageLoader("hotel_",this);
		// getCount reads wai.lhx, so the parser must exist before the adapter is attached.
		wai.lhx=new WhereListHotelXMLHandler();
		
		//加载列表
		listhotel=(ListView)this.findViewById(R.id.listhotel);
		sAdapter=new SlowAdapter(listhotel);
		listhotel.setAdapter(sAdapter);			
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
		//两次加载不在同一点上
		if(wai.longitude!=null&&wai.latitude!=null&&wai.city_id!=null&&wai.city_id.length()>0){
			// Multiplying by 100000 and truncating turns 116.397456 into 11639745, so a move of
			// under 0.00001 degrees counts as the same point and returns early.
			int x=(int)(wai.longitude*100000);
			int y=(int)(wai.latitude*100000);
			if(x==old_x&&y==old_y)
				return;		
			sb_url=new StringBuilder("http://m.api.zhuna.cn/utf-8/search.asp?juli=5000&cityid=");
			sb_url.append(wai.city_id)
					.append("&x=").append(x)
					.append("&y=").append(y);
			// A new handler for each new point, so the adapter, which reads rows and count from
			// wai.lhx, starts from this point's results, and so does the page count.
			wai.lhx=new WhereListHotelXMLHandler();
			pageCount=0;
			// The listeners are replaced at each new point and read wai.lhx when an event fires,
			// so they always see the current parser.
			listhotel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
					if(wai.isLoading){
						Toast.makeText(WhereListHotelActivity.this, R.string.loading,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Positions past the parsed hotels cannot be opened, and neither can rows
					// without an id.
					if(position<wai.lhx.hotels.size()){
						Hotel h=(Hotel)sAdapter.getItem(position);
						if(h==null||h.id==null||"".equals(h.id))
							return;
						hs=new HotelService(WhereListHotelActivity.this,h.id);							
						hs.loadHotelDetail();	
					} 				
				}			
			});
			listhotel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3){
					if(wai.isLoading){
						Toast.makeText(WhereListHotelActivity.this, R.string.loading,
								Toast.LENGTH_SHORT).show();
						return;
					}
					int count=sAdapter.getCount();
					//如果数据到最后一条了
					if (count>=1&&position==count-1&&count<LIMIT&&count<wai.lhx.totalput
							&&pageCount>wai.lhx.pageIdx){
						int ppc=perPageCount;
						// The last page holds only the remainder. With 23 results and 10 per page,
						// pageCount is 3, so when pageIdx is 2 ppc becomes 3. With 20 results the
						// remainder is 0 and ppc stays 10.
						if(wai.lhx.pageIdx+1==pageCount){
							int yy=wai.lhx.totalput%perPageCount;
							if(yy!=0)
								ppc=yy;
						}
						//如果有网络连接，先清空作示例
						if(net_work_status!=-1){ 
							wai.lhx.putEmptyData(ppc);
							sAdapter.notifyDataSetChanged();
						}
						LoadHotelTask lot = new  LoadHotelTask();
						lats.add(lot);
						lot.execute();
					} 
				}

				public void onNothingSelected(AdapterView<?> arg0){}			 	 
			});
			listhotel.setOnScrollListener(new AbsListView.OnScrollListener(){  
		      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){}  
		      public void onScrollStateChanged(AbsListView view, int scrollState){ 
		    	  if(wai.isLoading){
						Toast.makeText(WhereListHotelActivity.this, R.string.loading,
								Toast.LENGTH_SHORT).show();
						return;
					}
		    	  int count = view.getCount();  
		          // Applies the same paging rule as the selection listener, but fires when
		          // scrolling stops with the last row visible.
		          if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&count<LIMIT
		        		  &&count<wai.lhx.totalput&&pageCount>wai.lhx.pageIdx){
		        	  int end = view.getLastVisiblePosition();
		        	  if(end == count-1){
		        		  int ppc=perPageCount;
		        		  if(wai.lhx.pageIdx+1==pageCount){
		        			  int yy=wai.lhx.totalput%perPageCount;
		        			  if(yy!=0)
		        				  ppc=yy;
		        		  }
		        		  //如果有网络连接，先清空作示例
		        		  if(net_work_status!=-1){ 
		        				  wai.lhx.putEmptyData(ppc);
		        				  sAdapter.notifyDataSetChanged();
		        		  }
		        		  LoadHotelTask lot = new  LoadHotelTask();
		        		  lats.add(lot);
		        		  lot.execute();
		        	  }
		          } 
		      }  
		    }); 	
			// Loads the first page for the new point. The point is recorded as soon as the task
			// starts, so resuming again at the same point does not start a second load.
			LoadHotelTask lot = new  LoadHotelTask();
			lats.add(lot);
			lot.execute();
			old_x=x;
			old_y=y;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels with interruption every task ever started; tasks that have already finished are
		// unaffected.
		if(lats!=null){
			for(AsyncTask at:lats){
				if(at!=null)
					at.cancel(true);
			}
		}
		if(asyncImageLoader!=null)
			asyncImageLoader.shutdown();
	}




	/**
	 * Fetches one page into wai.lhx. onPreExecute and onPostExecute run on the UI thread and set
	 * and clear wai.isLoading around the background parse.
	 */
	private class LoadHotelTask extends AsyncTask<Void, Void, Void> {	
		protected void onPreExecute() {
			super.onPreExecute();
			wai.isLoading=true;
			wai.title_tv.setText("正在载入数据...");
			wai.pbar.setVisibility(View.VISIBLE);
			
        }	
		@Override
		protected Void doInBackground(Void... arg0) {
			// Asks for the page after the parser's current index, so pageIdx 0 requests pg=1.
			int pInx=wai.lhx.pageIdx+1;				
			String url=sb_url.toString()+"&pg="+pInx;
			try {
				//连接网络读取XML数据
				SysUtil.readURL_XML(url,wai.lhx);
				// Computed once a point, from its first successful parse, rounding up: 23 results
				// give 3 pages and 20 give 2.
				if(pageCount==0){
					if(wai.lhx.totalput%perPageCount==0)
						pageCount=wai.lhx.totalput/perPageCount;
					else
						pageCount=wai.lhx.totalput/perPageCount+1;
				}
				// The status is set on the background thread and read in onPostExecute once the
				// work has finished.
				net_work_status=1;
			} catch (SAXException e) {
				// Parser failures count as data errors (0); IO failures count as having no network
				// (-1).
				net_work_status=0;
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				net_work_status=0;
				e.printStackTrace();
			} catch (IOException e) {
				net_work_status=-1;
				e.printStackTrace();
			}	
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			wai.pbar.setVisibility(View.GONE);
			wai.isLoading=false;
			if(net_work_status==1){
				wai.title_tv.setText("定位完成 ("+wai.city_txt+"市)");			
				if(wai.lhx.hotels.size()==0)
					Toast.makeText(WhereListHotelActivity.this, R.string.hasno,
							Toast.LENGTH_SHORT).show();				
				sAdapter.notifyDataSetChanged();
			}else if(net_work_status==-1){
				//连接网络失败
				wai.title_tv.setText("获取数据结束");
				// A retry popup appears only when no hotels are listed; otherwise a toast reports
				// the network error.
				if(wai.lhx.hotels.size()==0){
					View pwv=mInflater.inflate(R.layout.confirm, null);
					final PopupWindow pw = new PopupWindow(pwv,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
					pw.setFocusable(true);
					pw.setBackgroundDrawable(new BitmapDrawable(getResources())); 
					TextView content=(TextView)pwv.findViewById(R.id.content);
					content.setText(app.res.getString(R.string.net_work_error_recheck));
					//确定
					Button b=(Button)pwv.findViewById(R.id.sure_btn);
					b.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v){
							pw.dismiss();
							// Retry starts a new task, which recomputes the page number from
							// pageIdx when it runs.
							LoadHotelTask lot = new  LoadHotelTask();
							lats.add(lot);
							lot.execute();
						}
					});
					//取消
					Button b1=(Button)pwv.findViewById(R.id.cancel_btn);
					b1.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v){
							pw.dismiss();
						}
					});
					pw.showAtLocation(pwv, Gravity.CENTER, 0, 0);
				}else{
					Toast.makeText(WhereListHotelActivity.this, R.string.net_work_error,
							Toast.LENGTH_SHORT).show();	
				}
			}else{
				wai.title_tv.setText("获取数据结束");
				Toast.makeText(WhereListHotelActivity.this, R.string.net_data_error,
						Toast.LENGTH_SHORT).show();	
			}
		}
	}	
	
	/**
	 * 酒店列表适配器
	 * 
	 *
	 */
	private class SlowAdapter extends BaseAdapter {  
		private ListView listView;	
		public SlowAdapter(ListView listView) {  
			this.listView=listView;
		}
		@Override
		public int getCount() {
			// The count is extCount, not hotels.size(), so it can include placeholder rows.
			// getView reads hotels.get(position) for every position, so hotels must hold at least
			// extCount entries.
			return wai.lhx.extCount;
		}
		@Override
		public Object getItem(int position) {
			return wai.lhx.hotels.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Recycled rows reuse the ItemHotelViewCache stored in their tag, which saves looking up
		 * the child views again.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Hotel h=wai.lhx.hotels.get(position);
			View rowView = convertView;
			ItemHotelViewCache viewCache = null;
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.item_hotel, null);
				viewCache = new ItemHotelViewCache(rowView);
				rowView.setTag(viewCache);
			} else {
				viewCache = (ItemHotelViewCache) rowView.getTag();
			}
			TextView title_tv =viewCache.title_tv;
			title_tv.setText(h.name==null?"":h.name);	
			TextView diqu_tv =viewCache.diqu_tv;
			diqu_tv.setText("距离您: "+h.juli+" 公里");
			ImageView xingji_iv =viewCache.xingji_iv;
			// A rating of "1" to "5" picks the matching star image; any other value, null
			// included, shows star0.
			if("1".equals(h.xingji))
				xingji_iv.setImageResource(R.drawable.star1);
			else if("2".equals(h.xingji))
				xingji_iv.setImageResource(R.drawable.star2);
			else if("3".equals(h.xingji))
				xingji_iv.setImageResource(R.drawable.star3);
			else if("4".equals(h.xingji))
				xingji_iv.setImageResource(R.drawable.star4);
			else if("5".equals(h.xingji))
				xingji_iv.setImageResource(R.drawable.star5);
			else
				xingji_iv.setImageResource(R.drawable.star0);	
			TextView priceText_tv =viewCache.priceText_tv;
			String mp=h.mjiage;
			if(mp==null)
				priceText_tv.setText("");
			else{
				// A price of "0" shows the nohas string; any other price shows the yuan sign
				// enlarged through Html.fromHtml.
				if(!"0".equals(mp))
					mp="<big>￥</big>"+mp+" 起";
				else
					mp=app.res.getString(R.string.nohas);
				priceText_tv.setText(Html.fromHtml(mp));
			}
			ImageView hotel_img=viewCache.hotel_img;	
			hotel_img.setImageResource(R.drawable.deloading);
			// The image URL is stored as the view's tag so the async callback can find this view
			// by it.
			hotel_img.setTag(h.imgurl);	
			String img_url=h.imgurl;
			if(img_url==null||"".equals(img_url.trim())){
				hotel_img.setImageResource(R.drawable.nohaspic);
			}else{	
				// loadDrawable returns a cached image or null and calls back later. If the row has
				// been recycled for another URL by then, the lookup by tag finds nothing and the
				// image is dropped.
				Drawable cachedImage = asyncImageLoader.loadDrawable(img_url, new AsyncImageLoader.ImageCallback() {  
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {  
						ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);  
						if (imageViewByTag != null) {  
							imageViewByTag.setImageDrawable(imageDrawable);  
						}  
					}  
				});  
				if (cachedImage != null) {  
					hotel_img.setImageDrawable(cachedImage);
				}
			}
			return rowView;
		}
	}
}
