/*
 * Shows a paged list of news items in a dialog-sized window whose size depends on screen width.
 * GetInfosTask fetches pages one at a time into the shared handler lix, and the adapter shows the
 * first lix.extCount entries of lix.infos. When the user reaches the last row, either by selecting
 * it or by scrolling to rest at the end, placeholder entries for the next page are added with
 * putEmptyData and a task is started. If the fetch fails, the empty placeholders at the end are
 * removed again. isXMLLoading starts true and is cleared only when a task finishes, so taps and
 * further loads are refused until the first page arrives.
 */
package com.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hotel.cui.ItemInfoCache;
import com.hotel.util.SysUtil;
import com.hotel.util.xmlhandler.ListInfoXMLHandler;
import com.hotel.vo.Info;

import java.util.ArrayList;

/**
 * 返 回: 新闻公告
 */
public class NewsActivity extends Activity {
	
	// 控制缓冲，防止重复请求
	private boolean isXMLLoading = true;
	// 网络状态标志
	private int net_work_status	= 0;
	
	private StringBuilder sb_url = null;
	
	private SlowAdapter sAdapter = null;
	
	private ListInfoXMLHandler lix = null;
	
	private ProgressBar pbar = null;
	
	private HotelApplication app = null;
	private AlertDialog.Builder builder = null;
	private LayoutInflater mInflater = null;
	
	/**
	 * Width given to every row's title, chosen in onCreate from the screen width.
	 */
	private int tvWidth = 120;
	
	/**
	 * No further page is requested once the list holds 300 rows.
	 */
	private int LIMIT = 300;
	
	/**
	 * Every task started here is kept so onDestroy can cancel it.
	 */
	ArrayList<AsyncTask> lats = new ArrayList<AsyncTask>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (HotelApplication) this.getApplicationContext();
		int width = 0;
		int height = 0;
		Display d = this.getWindowManager().getDefaultDisplay();
		int screenWidth = d.getWidth();

		tvWidth = 116;
		
		// For example, a 320-pixel-wide screen gives a 300 by 350 window and a title width of 190,
		// while 480 gives 460 by 650 and 220.
		if (screenWidth <= 260) {
			width = screenWidth - 20;
			height = 230;
			tvWidth = 115;
		} else if (screenWidth > 260 && screenWidth < 400) {
			width = screenWidth - 20;
			height = 350;
			tvWidth = 190;
		} else {
			width = screenWidth - 20;
			height = 650;
			tvWidth = 220;
		}
		
		Window win = getWindow();
		// The left-icon feature has to be requested before setContentView, or Android throws.
		win.requestFeature(Window.FEATURE_LEFT_ICON);
		
		mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.list_info, null);
		
		setContentView(view, new ViewGroup.LayoutParams(width, height));
		win.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, 
				R.drawable.ic_dialog);
		
		// 实例化对象
		lix = new ListInfoXMLHandler();
		
		pbar = (ProgressBar) this.findViewById(R.id.pbar);
		ListView listView = (ListView) this.findViewById(R.id.list_info);
		sAdapter = new SlowAdapter();
		listView.setAdapter(sAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isXMLLoading) {
					Toast.makeText(NewsActivity.this, R.string.loading, 3).show();
				} else {
					// Only entries with a non-empty id open a dialog, so tapping a placeholder
					// whose id is still null does nothing.
					if (position < lix.infos.size()) {
						Info info = (Info) sAdapter.getItem(position);
						if (info != null && info.id != null && !"".equals(info.id)) {
							builder = new AlertDialog.Builder(NewsActivity.this);
							builder.setMessage("      " + info.content).setCancelable(false)
									.setTitle("系统消息")
									.setNegativeButton(app.res.getString(R.string.sure), 
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int id) {
													dialog.cancel();
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				}
			}			
		});
		
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (isXMLLoading) {
					Toast.makeText(NewsActivity.this, R.string.loading, 3).show();
				} else {
					int count = sAdapter.getCount();
					if (count < 1) return;
					
					// 当前最后一个position
					if (position == count - 1 && count < LIMIT &&
							count < lix.count && lix.page_count > lix.curr_page) {
						
						// The placeholder count is a full page except on the final page, where it
						// is the remainder; with count 45 and 10 per page the final page gets 5,
						// and with a remainder of 0 it keeps 10.
						int y = lix.par_page_record_count;
						if (lix.curr_page + 1 == lix.page_count) {
							int yy = lix.count % lix.par_page_record_count;
							if (yy != 0) y = yy;
						}
						// Placeholders are added before the request, so the list grows at once and
						// shows empty rows until the page arrives.
						lix.putEmptyData(y);
						sAdapter.notifyDataSetChanged();
						
						GetInfosTask git = new GetInfosTask();
						lats.add(git);
						git.execute();
					}
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isXMLLoading) {
					Toast.makeText(NewsActivity.this, R.string.loading, 3).show();
				} else {
					int count = view.getCount();
					
					// 非滚动状态
					if (scrollState == SCROLL_STATE_IDLE && 
							count < LIMIT && count < lix.count &&
							lix.page_count > lix.curr_page) {
						// Loading starts only if the last visible position is the final row, that
						// is, once the list rests at its end.
						int end = view.getLastVisiblePosition();
						// 最后一位符合
						if (end == count - 1) {
							int y = lix.par_page_record_count;
							if (lix.curr_page + 1 == lix.page_count) {
								int yy = lix.count % lix.par_page_record_count;
								if (yy != 0) y = yy;
							}
							lix.putEmptyData(y);
							sAdapter.notifyDataSetChanged();
							
							GetInfosTask git = new GetInfosTask();
							lats.add(git);
							git.execute();
						}
					}
				}
			}
		});
		
		// Each task adds the page number to this base as a currPage query.
		sb_url = new StringBuilder("http://news-api.example/");
		sb_url.append("ListInfo");
		
		// The first page loads at once; isXMLLoading already starts true, so nothing else can
		// trigger a load until it ends.
		GetInfosTask git = new GetInfosTask();
		lats.add(git);
		git.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭所有Task
		if (lats != null) {
			for (AsyncTask at : lats) {
				if (at != null) at.cancel(true);
			}
		}
	}
	
	private class GetInfosTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			isXMLLoading = true;
			
			pbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The request is for the page after lix.curr_page, so curr_page 2 gives a URL ending
			// in ?currPage=3.
			int pInx = lix.curr_page + 1;
			String url = sb_url.toString() + "?currPage=" + pInx;
			// Status 1 means success and -1 a network failure; onPostExecute treats any other
			// value as a data error.
			net_work_status = SysUtil.readURL(url, lix);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void aVoid) {
			pbar.setVisibility(View.GONE);
			
			isXMLLoading = false;
			if (net_work_status == 1) {
				sAdapter.notifyDataSetChanged();
			} else if (net_work_status == -1) { 
				Toast.makeText(NewsActivity.this, R.string.net_work_error, 3).show();
			} else {
				Toast.makeText(NewsActivity.this, R.string.net_data_error, 3).show();
			}
			if (net_work_status != 1) {
				// The page's placeholders that stayed empty go, so the next try adds them anew.
				while (lix.extCount > 0 && lix.infos.get(lix.extCount - 1).id == null) {
					// Removal runs backward from the end and stops at the first entry that has an
					// id, so 25 rows ending in 5 empty placeholders leave 20.
					lix.infos.remove(--lix.extCount);
				}
				sAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private class SlowAdapter extends BaseAdapter {

		public int getCount() {
			// extCount, not infos.size(), decides how many rows show, so placeholders appear as
			// soon as they are counted.
			return lix.extCount;
		}

		public Object getItem(int position) {
			return lix.infos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			Info info = lix.infos.get(position);
			View rowView = convertView;
			ItemInfoCache viewCache = null; 
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.item_info, null);
				viewCache = new ItemInfoCache(rowView);
				rowView.setTag(viewCache);
			} else {
				viewCache = (ItemInfoCache) rowView.getTag();
			}
			
			TextView title	= viewCache.title;
			// The width is set on every bind because recycled rows may come from before tvWidth
			// was applied.
			title.setWidth(tvWidth);
			title.setText(info.title);
			TextView date	= viewCache.date;
			date.setText(info.date);
			
			return rowView;
		}
	}

}
