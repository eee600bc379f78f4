/*
 * Lists hotel chains parsed from the bundled ls.xml asset. Tapping a chain stores its id in lsid
 * and opens CityActivity for a result. When a city comes back, a HotelIf is built from the city
 * key, the stored chain id and two dates that DateUtil derives from the current time, and
 * ListHotelActivity is opened with it. The list adapter reads the parsed list directly and loads
 * each chain's picture asynchronously, putting it into its row by URL tag.
 */
package com.hotel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hotel.cui.ItemLsViewCache;
import com.hotel.util.AsyncImageDownload;
import com.hotel.util.DateUtil;
import com.hotel.util.SysUtil;
import com.hotel.util.xmlhandler.ListLsXMLHandler;
import com.hotel.vo.HotelIf;
import com.hotel.vo.KV;
import com.hotel.vo.Ls;

import java.io.IOException;
import java.io.InputStream;

public class ListLsActivity extends BaseActivity {

	private static final int GET_CITY = 0;
	
	private ListLsXMLHandler lsXmlHandler = null;
	private SlowAdapter sAdapter = null;
	/**
	 * Holds the tapped chain's id until onActivityResult, because the result carries only the
	 * city. For example, tapping chain "12" and picking a city gives a HotelIf with bid "12".
	 */
	private String lsid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_ls);
		
		TextView ht = (TextView)findViewById(R.id.title_tv);
		ht.setText("优秀连锁酒店");
		
		ProgressBar pbar = (ProgressBar)findViewById(R.id.pbar);
		pbar.setVisibility(ProgressBar.GONE);
		
		ImageButton fh_btn = (ImageButton) findViewById(R.id.left_btn);
		fh_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListLsActivity.this.finish();
			}
		});
		
		ImageButton home = (ImageButton) findViewById(R.id.right_btn);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent main_intent = new Intent(ListLsActivity.this, ActivityMain.class);
				main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(main_intent);
			}
		});
		
		lsXmlHandler = new ListLsXMLHandler();
		InputStream is = null;
		// A parse failure is only printed. The list keeps whatever the handler collected, and the
		// finally block still closes the stream.
		try {
			is = getAssets().open("ls.xml");
			SysUtil.parseXML(is, lsXmlHandler);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		ListView listls = (ListView) findViewById(R.id.listls);
		sAdapter = new SlowAdapter(this, listls);
		listls.setAdapter(sAdapter);
		listls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Ls ls = (Ls)sAdapter.getItem(position);
				lsid = ls.id;
				
				Intent intent = new Intent(ListLsActivity.this, CityActivity.class);
				intent.putExtra("ls", ls);
				startActivityForResult(intent, GET_CITY);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Data is null when CityActivity ends without setting a result, for example after Back,
		// and then nothing is opened.
		if (data == null)
			return;

		switch (requestCode) {
		case GET_CITY:
			KV p = (KV) data.getSerializableExtra("p");
			KV c = (KV) data.getSerializableExtra("c");
			// The city key is all that is used; CityActivity returns no province.
			if (c != null) {
				HotelIf hif = new HotelIf();
				hif.city_id = c.k;
				hif.bid = lsid;
				String tm = DateUtil.getCurrentTime();
				String tm1 = DateUtil.getTomorrowReturnString(tm);
				String tm2 = DateUtil.getDay(tm, 2);
				hif.tm1 = tm1;
				hif.tm2 = tm2;
				Intent intent = new Intent();
				intent.putExtra("hif", hif);
				intent.setClass(this, ListHotelActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Every method reads lsXmlHandler.lss, so the list must be parsed before the adapter is set,
	 * as onCreate does.
	 */
	private class SlowAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private AsyncImageDownload asyncImageLoader;
		private ListView listView;

		public SlowAdapter(Context context, ListView listView) {
			mInflater = LayoutInflater.from(context);
			asyncImageLoader = new AsyncImageDownload("ls_");
			this.listView = listView;
		}

		public int getCount() {
			return lsXmlHandler.lss.size();
		}

		public Object getItem(int position) {
			return lsXmlHandler.lss.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			final Ls ls = (Ls)getItem(position);
			View rowView = convertView;
			ItemLsViewCache viewCache = null;
			// A recycled row reuses the ItemLsViewCache kept in its tag, so its child views are
			// not looked up again.
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.item_ls, null);
				viewCache = new ItemLsViewCache(rowView);
				rowView.setTag(viewCache);
			} else {
				viewCache = (ItemLsViewCache) rowView.getTag();
			}
			
			final TextView name = viewCache.name;
			name.setText(ls.name);
			TextView num = viewCache.num;
			num.setText("共 " + ls.num + " 家酒店");
			ImageView lsiv = viewCache.lsiv;
			// Resets the placeholder first, so a recycled row does not keep the previous chain's
			// picture while the new one loads.
			lsiv.setImageResource(R.drawable.lsloading);
			
			// the row's image view is found again by its url once the download finishes
			lsiv.setTag(ls.picurl);
			Bitmap bm = asyncImageLoader.loadBitmap(ls.picurl, new AsyncImageDownload.ImageCallback() {
				public void imageLoaded(Bitmap bm, String imageUrl) {
					// A row reused for another chain has a different URL tag, so a late image is
					// not put on the wrong row.
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageBitmap(bm);
					}
				}

			});
			// When loadBitmap returns a bitmap right away, it is shown without waiting for the
			// callback.
			if (bm != null) {
				lsiv.setImageBitmap(bm);
			}
			
			return rowView;
		}
	}
}
