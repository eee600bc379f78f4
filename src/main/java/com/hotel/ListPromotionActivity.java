/*
 * Shows a list of promotions for one city, taking the city id and its display text from the
 * starting intent. The data comes from one of two places. If FileUtils.getFile returns a file
 * named after the city, it is parsed straight into the shared handler lpx. If it returns null, a
 * GetPromotionsTask downloads, saves and parses the data in the background. The adapter reads
 * lpx.pros directly, so new data reaches the screen by swapping lpx or its list and then calling
 * notifyDataSetChanged. Picking another city clears the list and repeats the load, and
 * isXMLLoading refuses city picks and item taps while a download runs.
 */
package com.hotel;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hotel.cui.ItemPromotionCache;
import com.hotel.util.FileUtils;
import com.hotel.util.SysUtil;
import com.hotel.util.xmlhandler.ListPromotionXMLHandler;
import com.hotel.vo.KV;
import com.hotel.vo.Promotion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 返 回: 促销列表
 */
public class ListPromotionActivity extends BaseActivity {
	
	/**
	 * Request code for the city picker; onActivityResult acts only on replies carrying this code.
	 */
	private static final int GET_CITY = 0;
	// 控制缓冲，防止重复请求
	private boolean isXMLLoading = false;
	// 网络状态标志
	private int net_work_status	= 0;
	
	/**
	 * Set in loadData just before a task starts; doInBackground and any retry task read it, so it
	 * must be built before execute.
	 */
	private StringBuilder sb_url = null;
	
	private SlowAdapter sAdapter = null;
	
	/**
	 * Holds the pros list the adapter shows; a successful download replaces the whole object with
	 * the task's own handler.
	 */
	private ListPromotionXMLHandler lpx = null;
	
	private ProgressBar pbar = null;
	
	private HotelApplication app = null;
	/**
	 * Used both in the request and in the local file name, so changing it switches which file and
	 * which query the next load uses.
	 */
	private String city_id = "";
	private Button pro_city = null;
	private TextView title_tv = null;
	//创建属性对象,填入布局到具体视图
	private LayoutInflater mInflater = null;
	
	/**
	 * Every task started here is kept so onDestroy can cancel it; entries are never removed.
	 */
	ArrayList<AsyncTask> lats = new ArrayList<AsyncTask>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载区
		this.setContentView(R.layout.list_promotion);
		app = (HotelApplication) this.getApplicationContext();
		Intent intent = this.getIntent();
		city_id = intent.getStringExtra("city_id");
		String city_text = intent.getStringExtra("city_txt");
		
		// 标题set
		title_tv = (TextView)this.findViewById(R.id.title_tv);
		title_tv.setText("促销活动");
		pbar = (ProgressBar) this.findViewById(R.id.pbar);
		pbar.setVisibility(View.GONE);
		
		ImageButton fh_btn = (ImageButton) this.findViewById(R.id.left_btn);
		fh_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListPromotionActivity.this.finish();
			}
		});
		
		ImageButton home = (ImageButton) this.findViewById(R.id.right_btn);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent main_intent = new Intent(ListPromotionActivity.this, ActivityMain.class);
				main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ListPromotionActivity.this.startActivity(main_intent);
			}
		});
		
		mInflater = LayoutInflater.from(this);
		pro_city = (Button) this.findViewById(R.id.pro_city);
		pro_city.setText("促销城市: " + city_text);
		pro_city.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isXMLLoading) {
					Toast.makeText(ListPromotionActivity.this, R.string.loading, 3).show();
				} else {
					Intent intent = new Intent(ListPromotionActivity.this, CityActivity.class);
					ListPromotionActivity.this.startActivityForResult(intent, GET_CITY);
				}
			}
		});
		
		ListView listView = (ListView) this.findViewById(R.id.listprom);
		// 实例化对象
		lpx = new ListPromotionXMLHandler();
		sAdapter = new SlowAdapter();
		listView.setAdapter(sAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isXMLLoading) {
					Toast.makeText(ListPromotionActivity.this, R.string.loading, 3).show();
				} else {
					Promotion pro = (Promotion) sAdapter.getItem(position);
					Intent intent = new Intent(ListPromotionActivity.this, PromotionDetailActivity.class);
					intent.putExtra("pro", pro);
					ListPromotionActivity.this.startActivity(intent);
				}
			}
		});
		
		// The file name is built from the city id, so city id 53 looks for promotion_53.xml;
		// loadData treats a null result as a reason to download.
		File file = FileUtils.getFile("promotion_" + city_id + ".xml", 7);
		loadData(file);
	}
	
	private void loadData(File file) {
		if (file == null) {
			
			// Requests page 1 with up to 50 promotions for the current city_id.
			sb_url = new StringBuilder("http://union.zhuna.cn/api/utf-8/");
			sb_url.append("cuxiao.asp?u=").append("YOUR_UNION_ID");
			sb_url.append("&m=").append("YOUR_UNION_KEY");
			sb_url.append("&pagesize=50&pg=1&cityid=").append(city_id);
			
			GetPromotionsTask gpt = new GetPromotionsTask();
			// The task goes into lats before it runs, so onDestroy can cancel it even while it is
			// still working.
			lats.add(gpt);
			gpt.execute();
		} else {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// Parsing runs on the UI thread into the existing lpx; on an exception showData is
				// skipped and the stack trace is only printed.
				SysUtil.parseXML(fis, lpx);
				showData();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed whether or not parsing succeeded.
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	// 显示数据
	private void showData() {
		// An empty list still falls through to notifyDataSetChanged, so a list emptied by a city
		// change is redrawn.
		if (lpx.pros.size() == 0) {
			Toast.makeText(ListPromotionActivity.this, R.string.hasno, 3).show();
		}
		sAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A reply without an intent is ignored and the current city stays.
		if (data == null) return;
		
		if (requestCode == GET_CITY) {
			KV p = (KV) data.getSerializableExtra("p");
			KV c = (KV) data.getSerializableExtra("c");
			if (c != null) {
				String v = c.v;
				// A city value containing "-" has its first two characters dropped. A province, when
				// given, must have at least two characters in p.v, or substring throws.
				if (v.indexOf("-") != -1) v = v.substring(2);
				
				// The province prefix is p.v without its first two characters plus a dash, so p.v
				// "ABGuangdong" becomes "Guangdong-".
				String pv = p == null ? "" : p.v.substring(2) + "-";
				
				// No prefix is shown when there is no province or its key is one of these four
				// values.
				if (p == null || "32".equals(p.k) || "3".equals(p.k) || "27".equals(p.k) ||
						"25".equals(p.k)) {
					pv = "";
				}
				pro_city.setText("促销城市: " + pv + v);
				
				city_id = c.k;
				// The previous city's rows are cleared and redrawn before loading, so they
				// disappear even if the new load is slow or fails.
				lpx.pros = new ArrayList<Promotion>();
				sAdapter.notifyDataSetChanged();
				
				File file = FileUtils.getFile("promotion_" + city_id + ".xml", 7);
				loadData(file);
			}
		}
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
	
	// 网络访问
	private class GetPromotionsTask extends AsyncTask<Void, Void, Void> {
		// Filled off the UI thread, then handed to the adapter in onPostExecute
		private ListPromotionXMLHandler got = new ListPromotionXMLHandler();

		@Override
		protected void onPreExecute() {
			// Raised here and lowered in onPostExecute, so taps are refused for the whole
			// download.
			isXMLLoading = true;
			title_tv.setText(R.string.loading);
			pbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... paramArrayOfParams) {
			// saveAndRead fills got and stores the response under the same name loadData looks
			// for. Status 1 means success and -1 means a network failure; anything else is treated
			// as a data error.
			net_work_status = SysUtil.saveAndRead(sb_url.toString(), "promotion_" + city_id + ".xml", got, ListPromotionActivity.this);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void aVoid) {
			pbar.setVisibility(View.GONE);
			isXMLLoading = false;
			title_tv.setText("促销活动");
			if (net_work_status == 1) {
				// Swapping in the task's handler on the UI thread changes the adapter's data in
				// one step.
				lpx = got;
				showData();
			} else if (net_work_status == -1) { 
				// On a network failure with nothing shown, a full-screen confirm popup offers a
				// retry; if rows are already shown, only a toast appears.
				if (lpx.pros.size() == 0) {
					// show dialog
					View pwv = mInflater.inflate(R.layout.confirm, null);
					final PopupWindow pw = new PopupWindow(pwv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					pw.setFocusable(true);
					// 非常重要
					pw.setBackgroundDrawable(new BitmapDrawable());
					
					TextView content = (TextView) pwv.findViewById(R.id.content);
					content.setText(app.res.getString(R.string.net_work_error_recheck));
					
					Button b = (Button) pwv.findViewById(R.id.sure_btn);
					b.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							pw.dismiss();
							// The retry needs a fresh task because an AsyncTask instance can
							// execute only once; it reuses the current sb_url and city_id.
							GetPromotionsTask gpt = new GetPromotionsTask();
							lats.add(gpt);
							gpt.execute();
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
					Toast.makeText(ListPromotionActivity.this, R.string.net_work_error, 3).show();
				}
			} else {
				// Any status other than 1 or -1 is reported as a data error, and the list is left
				// as it was.
				Toast.makeText(ListPromotionActivity.this, R.string.net_data_error, 3).show();
			}
		}
	}
	
	/**
	 * Each call reads the current lpx, so after lpx is replaced only notifyDataSetChanged is
	 * needed.
	 */
	private class SlowAdapter extends BaseAdapter {

		public int getCount() {
			return lpx.pros.size();
		}

		public Object getItem(int position) {
			return lpx.pros.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			Promotion pro = lpx.pros.get(position);
			View rowView = convertView;
			ItemPromotionCache viewCache = null; 
			// A new row gets an ItemPromotionCache in its tag, and a recycled row reuses the one
			// it already holds.
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.item_promotion, null);
				viewCache = new ItemPromotionCache(rowView);
				rowView.setTag(viewCache);
			} else {
				viewCache = (ItemPromotionCache) rowView.getTag();
			}
			
			TextView title = viewCache.title;
			title.setText(pro.title);
			
			TextView pro_date	= viewCache.pro_date_text;
			pro_date.setText("开始:" + pro.kaishi + "  结束:" + pro.jieshu);
			
			return rowView;
		}
	}
	
}
