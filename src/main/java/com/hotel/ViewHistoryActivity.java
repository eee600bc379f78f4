/*
 * Shows the hotel viewing history stored on the device as a list that grows a page at a time,
 * newest visit first. initData reads every row of the view_history table into hotels_temp.
 * pushData copies the first len of those into hotels, which backs SlowAdapter, and len grows by 10
 * each time the user reaches the last row. Tapping a row passes that hotel to HotelService to load
 * its detail. Each row's delete button opens a confirmation popup, deletes the row from the
 * database and rebuilds the list from its first page.
 */
package com.hotel;

import android.app.Activity;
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
import com.hotel.util.DateUtil;
import com.hotel.util.HotelService;
import com.hotel.vo.Hotel;

import java.util.ArrayList;

/**
 * Description:<br/>
 *         个人的浏览历史记录
 * 
 */
public class ViewHistoryActivity extends Activity {

	/**
	 * Created in initData and used again by the delete handler to get a writable database; closed
	 * in onDestroy.
	 */
	private DatabaseHelper dbHelper = null;
	/**
	 * Every history row from the database, most recent view first; pushData copies from this list.
	 */
	private ArrayList<Hotel> hotels_temp = null;
	/**
	 * The shown prefix of hotels_temp; the adapter reads this field on every call, so replacing or
	 * refilling it changes what the list shows.
	 */
	private ArrayList<Hotel> hotels = null;
	/**
	 * Count of entries currently shown; pushData adds 10 and caps it at hotels_temp's size.
	 */
	private int len = 0;
	private SlowAdapter sAdapter = null;
	/**
	 * Hotel picked by the last pressed delete button; the confirm button deletes this one.
	 */
	private Hotel hotel_del = null;
	private TextView title_tv = null;
	private HotelService hs = null;
	private LayoutInflater mInflater = null;
	private int screenWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The data comes from a local table and is read on this thread, so the progress bar is
		// hidden at once.
		setContentView(R.layout.fav);

		// 得到屏幕宽度
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;

		title_tv = (TextView) findViewById(R.id.title_tv);
		ProgressBar pbar = (ProgressBar) findViewById(R.id.pbar);
		pbar.setVisibility(View.GONE);

		ImageButton fh_btn = (ImageButton) findViewById(R.id.left_btn);
		fh_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHistoryActivity.this.finish();
			}
		});

		ImageButton home = (ImageButton) findViewById(R.id.right_btn);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent main_intent = new Intent(ViewHistoryActivity.this,
						ActivityMain.class);
				// With CLEAR_TOP, an ActivityMain already in the back stack is brought forward and
				// the activities above it, this one included, are removed.
				main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(main_intent);
			}
		});

		ListView listhotel = (ListView) this.findViewById(R.id.listhotel);
		// initData must run first because pushData needs the lists it creates, and both must run
		// before setAdapter, since getCount reads hotels.
		initData();
		pushData();

		mInflater = LayoutInflater.from(this);
		sAdapter = new SlowAdapter(listhotel);
		listhotel.setAdapter(sAdapter);

		listhotel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes hotels, the shown prefix, which lines up with the adapter's
				// rows.
				Hotel h = hotels.get(position);

				hs = new HotelService(ViewHistoryActivity.this, h.id, h.imgurl);
				hs.loadHotelDetail();
			}

		});

		listhotel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				int count = sAdapter.getCount();
				// Selecting the last row, for example with a D-pad, loads the next page: with 25
				// entries and len 10, selecting row 9 raises len to 20.
				if (count >= 1 && position == (count - 1)) {
					if (len < hotels_temp.size()) {
						pushData();
						sAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		listhotel.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int count = view.getCount();
				// 直到停止滚动时执行获取更多操作
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int end = view.getLastVisiblePosition();
					if (end == count - 1) {
						if (len < hotels_temp.size()) {
							pushData();
							sAdapter.notifyDataSetChanged();
						}
					}
				}
			}

		});

		// Shows the total number of history entries, not the number shown so far.
		title_tv.setText("共浏览过  \"" + hotels_temp.size() + "\" 家酒店");
	}

	// 临时的对数据进行加工
	private void pushData() {
		// With 25 stored entries, successive calls set len to 10, 20 and then 25, and any later
		// call keeps it at 25.
		len += 10;
		if (len > hotels_temp.size()) {
			len = hotels_temp.size();
		}

		if (hotels != null) {
			// The list is rebuilt from index 0 instead of appending, so hotels stays an exact
			// prefix of hotels_temp even after a delete shifts entries.
			hotels.clear();

			for (int i = 0; i < len; i++) {
				hotels.add(hotels_temp.get(i));
			}

		}
	}

	// 从数据库获取数据
	private void initData() {
		// Each call creates new lists, so reloading in onRestart replaces the earlier entries
		// instead of adding copies of them.
		hotels = new ArrayList<Hotel>();
		hotels_temp = new ArrayList<Hotel>();

		dbHelper = new DatabaseHelper(ViewHistoryActivity.this,
				"loyoyo_hotel.db", null, 2);
		SQLiteDatabase db_reader = dbHelper.getReadableDatabase();

		Cursor cursor = db_reader.query("view_history", new String[] { "id",
				"city_id", "name", "star", "url", "addr", "diqu", "vdate" },
				null, null, null, null, "vdate DESC");

		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String city_id = cursor.getString(cursor.getColumnIndex("city_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String star = cursor.getString(cursor.getColumnIndex("star"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			String addr = cursor.getString(cursor.getColumnIndex("addr"));
			String diqu = cursor.getString(cursor.getColumnIndex("diqu"));
			String vdate = cursor.getString(cursor.getColumnIndex("vdate"));

			Hotel hotel = new Hotel();
			hotel.id = id;
			hotel.city_id = city_id;
			hotel.name = name;
			// The star column goes into xingji, which getView compares with "1" to "5"; the diqu
			// column goes into shangyequ.
			hotel.xingji = star;
			hotel.imgurl = url;
			hotel.address = addr;
			hotel.shangyequ = diqu;
			hotel.vdate = vdate;

			hotels_temp.add(hotel);
		}

		// Closing here is fine because every value has already been copied into Hotel objects as
		// strings.
		cursor.close();
		db_reader.close();
	}

	private class SlowAdapter extends BaseAdapter {

		/**
		 * Kept so that the image callback can find a row's ImageView by its URL tag after the load
		 * finishes.
		 */
		private ListView listView;

		public SlowAdapter(ListView listView) {
			this.listView = listView;
		}

		private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(
				"hotel_", ViewHistoryActivity.this);

		public int getCount() {
			return hotels.size();
		}

		public Object getItem(int position) {
			return hotels.get(position);
		}

		/**
		 * The position serves as the id, so ids change when an entry is deleted.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			Hotel h = (Hotel) getItem(position);

			// 固定写法，可以减少布局加载的时间
			View rowView = convertView;
			FavHotelViewCache viewCache;
			// A new row is inflated only when there is no recycled view; otherwise the cached
			// child views are reused from the tag.
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.history_hotel, null);

				viewCache = new FavHotelViewCache(rowView);
				rowView.setTag(viewCache);
			} else {
				viewCache = (FavHotelViewCache) rowView.getTag();
			}

			TextView title_tv = viewCache.title_tv;
			title_tv.setText(h.name == null ? "" : h.name);

			TextView diqu_tv = viewCache.diqu_tv;
			diqu_tv.setText(h.vdate == null ? "" : "上次浏览: "
					+ lastView_time(h.vdate));

			ImageView xingji_iv = viewCache.xingji_iv;
			// Any value other than "1" to "5", including null, shows star0.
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

			Button del = viewCache.del;
			// The button carries the hotel id rather than the position, and recycled rows get a
			// new tag and listener on every getView call.
			del.setTag(h.id);
			del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String id = v.getTag().toString();
					for (Hotel h : hotels) {
						if (id.equals(h.id)) {
							hotel_del = h;
							break;
						}
					}

					View pwv = mInflater.inflate(R.layout.confirm, null);
					// A focusable popup that fills the screen; on older Android versions it needs
					// a background drawable before back and outside touches will dismiss it.
					final PopupWindow pw = new PopupWindow(pwv,
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					pw.setFocusable(true);
					pw.setBackgroundDrawable(new BitmapDrawable(
							ViewHistoryActivity.this.getResources()));

					TextView content = (TextView) pwv
							.findViewById(R.id.content);
					content.setText(Html
							.fromHtml("<font color='#C0E6FF'>"
									+ (hotel_del == null ? "" : hotel_del.name)
									+ "</font> <br /> &nbsp;&nbsp;&nbsp;&nbsp;您确定要删除该酒店的浏览记录？"));

					Button b = (Button) pwv.findViewById(R.id.sure_btn);
					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							pw.dismiss();

							SQLiteDatabase db_writer = dbHelper
									.getWritableDatabase();
							// Deletes every history row with this id.
							int res = db_writer.delete("view_history", "id=?",
									new String[] { hotel_del.id });

							if (res != -1) {
								Toast.makeText(ViewHistoryActivity.this,
										"成功删除！", Toast.LENGTH_SHORT).show();

								// The hotel is removed from the full list, and resetting len to 0
								// makes pushData show only the first page again, at most 10 rows.
								hotels_temp.remove(hotel_del);
								hotels.clear();
								len = 0;
								pushData();
								sAdapter.notifyDataSetChanged();
								ViewHistoryActivity.this.title_tv.setText("共浏览过 \""
										+ hotels_temp.size() + "\" 家酒店");
							}

							// Only this writable handle is closed here; dbHelper stays open until
							// onDestroy.
							db_writer.close();
						}

					});

					Button b1 = (Button) pwv.findViewById(R.id.cancel_btn);
					b1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							pw.dismiss();
						}
					});

					pw.showAtLocation(pwv, Gravity.CENTER, 0, 0);
				}
			});

			ImageView hotel_img = viewCache.hotel_img;
			// The placeholder is set first, so a recycled row does not keep showing the previous
			// hotel's image while the new one loads.
			hotel_img.setImageResource(R.drawable.deloading);
			// The callback looks the view up by this URL. If the row has since been reused for
			// another hotel, its tag no longer matches, so the late image is not placed on the
			// wrong hotel.
			hotel_img.setTag(h.imgurl);
			if (h.imgurl != null && !"".equals(h.imgurl.trim())) {
				Drawable cachedImage = asyncImageLoader.loadDrawable(h.imgurl,
						new AsyncImageLoader.ImageCallback() {

							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag
											.setImageDrawable(imageDrawable);
								}
							}
						});
				// When loadDrawable returns a drawable it is shown at once; otherwise the image is
				// set later through the callback.
				if (cachedImage != null) {
					hotel_img.setImageDrawable(cachedImage);
				}
			} else {
				// A null or blank URL shows nohaspic.
				hotel_img.setImageResource(R.drawable.nohaspic);
			}

			return rowView;
		}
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
		// Reloads the table when the user comes back to this screen, so changes made while it was
		// stopped are shown.
		initData();
		pushData();
		sAdapter.notifyDataSetChanged();
		title_tv.setText("共浏览 过\"" + hotels_temp.size() + "\" 家酒店");
		super.onRestart();
	}

	// 忽略屏幕最右边缘的触摸
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// On a screen 480 pixels wide, touches with x above 466 are dropped, and returning false
		// reports the event as not handled.
		if (ev.getX() > screenWidth - 14) {
			return false;
		}

		return super.dispatchTouchEvent(ev);
	}

	// 本地化上次浏览时间
	private String lastView_time(String vdate) {
		String vText = "";
		// The current time from DateUtil is the reference point for measuring how long ago vdate
		// was.
		String row = DateUtil.getCurrentTime1();

		// 先看看在不在一小时内
		int min = DateUtil.distanceMinute(row, vdate);
		// Minutes are used under 60, then hours under 24, then days under 10; for example, a view
		// 30 minutes ago shows "30 分钟前".
		if (min < 60) {
			vText = min + " 分钟前";
		} else {
			// 如果大于一小时，在24小时内
			int hour = DateUtil.distanceHours(row, vdate);
			if (hour < 24) {
				vText = hour + " 小时前";
			} else {
				// 如果大于24小时 , 在10天内
				int day = DateUtil.distanceDays(row, vdate);
				if (day < 10) {
					vText = day + " 天前";
				} else {
					// Older views show the first 10 characters of the stored vdate, so vdate must
					// be at least 10 characters long.
					vText = vdate.substring(0, 10);
				}
			}
		}

		return vText;
	}
}
