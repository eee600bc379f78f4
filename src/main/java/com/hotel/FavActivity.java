/*
 * Lists the hotels saved as favorites in the local SQLite "fav" table and lets the user remove
 * them. initData reads every favorite, newest first, into hotels_temp, and pushData copies a
 * growing prefix of it into hotels, ten more rows per call; SlowAdapter shows only hotels.
 * Scrolling to or selecting the last row calls pushData again until every favorite is shown. A
 * delete goes through a confirmation popup, removes the row from the table and from hotels_temp,
 * then restarts paging at the first ten. The title shows the full favorite count, not the visible
 * one.
 */
package com.hotel;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hotel.cui.FavHotelViewCache;
import com.hotel.util.AsyncImageLoader;
import com.hotel.util.DatabaseHelper;
import com.hotel.util.HotelService;
import com.hotel.vo.Hotel;

import java.util.ArrayList;

public class FavActivity extends BaseActivity {
	private DatabaseHelper dbHelper = null;
	/**
	 * Every favorite read from the database; hotels always holds just its first len entries.
	 */
	private ArrayList<Hotel> hotels_temp = null;
	private ArrayList<Hotel> hotels = null;
	/**
	 * Count of favorites copied into hotels, kept between 0 and hotels_temp.size().
	 */
	private int len = 0;
	private SlowAdapter sAdapter = null;
	/**
	 * Favorite picked by the last delete-button press; the confirm handler deletes this one.
	 */
	private Hotel hotel_del = null;
	private TextView title_tv = null;
	private HotelService hs = null;
	private LayoutInflater mInflater = null;

	private int screenWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		ProgressBar pbar = (ProgressBar) findViewById(R.id.pbar);
		pbar.setVisibility(View.GONE);
		
		ImageButton fh_btn = (ImageButton) this.findViewById(R.id.left_btn);
		fh_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FavActivity.this.finish();
			}
		});

		ImageButton home = (ImageButton) this.findViewById(R.id.right_btn);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent main_intent = new Intent(FavActivity.this,
						ActivityMain.class);
				// CLEAR_TOP finishes any activities above an existing ActivityMain in the task, so
				// home returns to it instead of stacking a copy.
				main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(main_intent);
			}
		});

		ListView listhotel = (ListView) this.findViewById(R.id.listhotel);
		// The first page must be loaded before the adapter is attached, and mInflater must be set
		// before getView can run.
		initData();
		pushData();
		mInflater = LayoutInflater.from(FavActivity.this);
		sAdapter = new SlowAdapter(listhotel);
		listhotel.setAdapter(sAdapter);
		listhotel.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Hotel h = hotels.get(position);
				// The clicked hotel's id and image URL go to a new HotelService, which is kept in
				// hs and asked to load the detail.
				hs = new HotelService(FavActivity.this, h.id, h.imgurl);
				hs.loadHotelDetail();
			}
		});
		listhotel.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				int count = sAdapter.getCount();
				// The next page is added only when the last row is selected and favorites remain.
				// With 10 of 23 shown, selecting row 9 loads up to 20.
				if (count >= 1 && (position == (count - 1))) {
					if (len < hotels_temp.size()) {
						pushData();
						sAdapter.notifyDataSetChanged();
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		listhotel.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int count = view.getCount();
				if (scrollState == SCROLL_STATE_IDLE) {
					int end = view.getLastVisiblePosition();
					// Only once scrolling has stopped with the last row in view, so a fling past
					// the end adds at most one page.
					if (end == (count - 1)) {
						if (len < hotels_temp.size()) {
							pushData();
							sAdapter.notifyDataSetChanged();
						}
					}
				}

			}

		});

		title_tv.setText("共收藏  \"" + hotels_temp.size() + "\" 家酒店");
	}

	private void pushData() {
		// Worked example with 23 favorites: successive calls set len to 10, 20, then 23, and later
		// calls keep it at 23. hotels is rebuilt from index 0 each time.
		len += 10;
		if (len > hotels_temp.size()) {
			len = hotels_temp.size();
		}
		hotels.clear();// 清空hotels
		for (int i = 0; i < len; i++) {
			hotels.add(hotels_temp.get(i));
		}
	}

	// 初始化数据
	private void initData() {
		hotels = new ArrayList<Hotel>();
		hotels_temp = new ArrayList<Hotel>();
		dbHelper = new DatabaseHelper(this, "loyoyo_hotel.db", null, 2);
		SQLiteDatabase db_reader = dbHelper.getReadableDatabase();
		// Sorted by _id descending, so the most recently saved favorite comes first.
		Cursor cursor = db_reader.query("fav", new String[] { "id", "city_id",
				"name", "star", "url", "addr", "diqu" }, null, null, null, null,
				"_id DESC");
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String city_id = cursor.getString(cursor.getColumnIndex("city_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String star = cursor.getString(cursor.getColumnIndex("star"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			String addr = cursor.getString(cursor.getColumnIndex("addr"));
			String diqu = cursor.getString(cursor.getColumnIndex("diqu"));
			Hotel hotel = new Hotel();
			hotel.id = id;
			hotel.city_id = city_id;
			hotel.name = name;
			// Table columns map to Hotel fields as star to xingji, url to imgurl, addr to address
			// and diqu to shangyequ.
			hotel.xingji = star;
			hotel.imgurl = url;
			hotel.address = addr;
			hotel.shangyequ = diqu;
			hotels_temp.add(hotel);
		}
		cursor.close();
		db_reader.close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	@Override
	protected void onRestart() {
		// initData puts new lists in hotels and hotels_temp, and the adapter reads the fields on
		// every call, so notifyDataSetChanged picks them up. len is not reset, so this pushData
		// shows ten more rows than before, capped at the total.
		initData();
		pushData();
		sAdapter.notifyDataSetChanged();
		title_tv.setText("共收藏 \"" + hotels_temp.size() + "\" 家酒店");
		super.onRestart();
	}

	// 内部类
	private class SlowAdapter extends BaseAdapter {
		private ListView listView;
		private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(
				"hotel_", FavActivity.this);

		public SlowAdapter(ListView listView) {
			this.listView = listView;
		}

		public int getCount() {
			return hotels.size();
		}

		public Object getItem(int position) {
			return hotels.get(position);
		}

		public long getItemId(int position) {
			// A row's id is its position, not the hotel id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final Hotel h = (Hotel) getItem(position);
			View rowView = convertView;
			FavHotelViewCache viewCache;
			// A new row is inflated only when no recycled view is passed in; its FavHotelViewCache
			// rides in the view tag, so later reuse skips the view lookups.
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.fav_hotel, null);
				viewCache = new FavHotelViewCache(rowView);
				rowView.setTag(viewCache);
			} else {
				viewCache = (FavHotelViewCache) rowView.getTag();
			}
			// 标题
			TextView title_tv_ = viewCache.title_tv;
			title_tv_.setText(h.name == null ? "" : h.name);

			// 商圈
			TextView diqu_tv = viewCache.diqu_tv;
			diqu_tv.setText(h.shangyequ == null ? "" : h.shangyequ);

			// 星级
			ImageView xingji_iv = viewCache.xingji_iv;
			// Star values "1" to "5" pick the matching image. Null or any other value shows star0.
			if ("1".equals(h.xingji)) {
				xingji_iv.setImageResource(R.drawable.star1);
			} else if ("2".equals(h.xingji)) {
				xingji_iv.setImageResource(R.drawable.star2);
			} else if ("3".equals(h.xingji)) {
				xingji_iv.setImageResource(R.drawable.star3);
			} else if ("4".equals(h.xingji)) {
				xingji_iv.setImageResource(R.drawable.star4);
			} else if ("5".equals(h.xingji)) {
				xingji_iv.setImageResource(R.drawable.star5);
			} else {
				xingji_iv.setImageResource(R.drawable.star0);
			}

			// 按钮
			Button del = viewCache.del;
			// Recycled rows reuse the button, so the current hotel id is stored in its tag and
			// read back on click.
			del.setTag(h.id);
			del.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String id = v.getTag().toString();
					// 获取对应的hotel id
					for (Hotel h : hotels) {
						if (id.equals(h.id)) {
							hotel_del = h;
							break;
						}
					}
					// The confirmation is a full-screen popup built from the confirm layout, with
					// the hotel name shown above the question.
					final View pwv = mInflater.inflate(R.layout.confirm, null);
					final PopupWindow pw = new PopupWindow(pwv,
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					pw.setFocusable(true);
					pw.setBackgroundDrawable(new BitmapDrawable(getResources()));
					TextView content = (TextView) pwv
							.findViewById(R.id.content);
					content.setText(Html
							.fromHtml("<font color='#C0E6FF'>"
									+ (hotel_del == null ? ""
											: hotel_del.name)
									+ "</font> <br /> &nbsp;&nbsp;&nbsp;&nbsp;您确定要取消收藏该酒店？"));
					Button b = (Button) pwv.findViewById(R.id.sure_btn);
					b.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							pw.dismiss();
							// 删除收藏
							SQLiteDatabase db_writer = dbHelper
									.getWritableDatabase();
							// Removes every fav row with this hotel id. On a result other than -1
							// the in-memory lists are updated to match.
							long result = db_writer.delete("fav", "id=?",
									new String[] { hotel_del.id });
							if (result != -1) {
								Toast.makeText(FavActivity.this, "成功删除！",
										Toast.LENGTH_SHORT).show();
								hotels_temp.remove(hotel_del);
								// 重置
								hotels.clear();
								// len goes back to 0 so pushData shows the first ten remaining
								// favorites again, whatever page the user had reached.
								len = 0;
								pushData();
								sAdapter.notifyDataSetChanged();
								title_tv.setText("共收藏 \""
										+ hotels_temp.size() + "\" 家酒店");
							}
							db_writer.close();
						}
					});
					Button b1 = (Button) pwv.findViewById(R.id.cancel_btn);
					b1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							pw.dismiss();
						}
					});
					pw.showAtLocation(pwv, Gravity.CENTER, 0, 0);
				}
			});

			// 图片
			ImageView hotel_img = viewCache.hotel_img;
			// The loading placeholder shows until a real image is set, so a recycled row never
			// keeps the previous hotel's picture.
			hotel_img.setImageResource(R.drawable.deloading);
			hotel_img.setTag(h.imgurl);// 存入对应的图片路径，标识该控件放置哪个位置的数据
			// A null or blank URL shows the no-picture image and starts no load.
			if (h.imgurl == null || "".equals(h.imgurl.trim())) {
				hotel_img
						.setImageResource(R.drawable.nohaspic);
			} else {
				Drawable cachedImage = asyncImageLoader.loadDrawable(h.imgurl,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								// The view is found by URL tag instead of using hotel_img, because
								// that row may since have been reused for another hotel. If no
								// view has this tag, the image is dropped.
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(imageUrl);// 找到对应路径的控件，因为该控件每次放置的图片都不一样
								if (imageViewByTag != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						});
				// A drawable returned at once by loadDrawable is shown immediately; otherwise the
				// placeholder stays until the callback sets one.
				if (cachedImage != null) {
					hotel_img.setImageDrawable(cachedImage);
				}
			}
			return rowView;
		}
	}

	// 忽略屏幕右边缘14像素内的触摸
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false means no view gets the event. On a 480-pixel-wide screen, touches with x
		// above 466 are dropped.
		if (ev.getX() > screenWidth - 14) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}
}
