/*
 * Shows one hotel from the launching intent, with four tabs for room prices, description, photos
 * and a map, plus a menu for favourites, reviews, nearby hotels and landmarks. Room prices come
 * from a JSON endpoint and the other three tabs from one XML document. Each result is cached to a
 * file and reused while fresh; otherwise an AsyncTask fetches it and applies it on the UI thread.
 * The shared handler hdh holds the parsed hotel info that the detail, photo and map tabs read, and
 * isLoading, set by the loading tasks, blocks tab switches, date changes and the menu until they
 * finish. Every task goes into lats so onDestroy can cancel it, and opening the screen also
 * records the hotel in the local view history table.
 */
package com.hotel;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.hotel.cui.TButton;
import com.hotel.path.animation.ComposerButtonAnimation;
import com.hotel.path.animation.InOutAnimation;
import com.hotel.path.views.InOutImageButton;
import com.hotel.util.AsyncImageLoader;
import com.hotel.util.DatabaseHelper;
import com.hotel.util.DateUtil;
import com.hotel.util.FileUtils;
import com.hotel.util.HotelParException;
import com.hotel.util.HotelService;
import com.hotel.util.SysUtil;
import com.hotel.util.json.ListRoomJson;
import com.hotel.util.xmlhandler.HotelDetailXMLHandler;
import com.hotel.vo.Hotel;
import com.hotel.vo.HotelInfo;
import com.hotel.vo.Room;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * 酒店详细
 */
public class HotelDetailActivity extends BaseActivity{
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; a
	 * result whose code has no branch there is dropped.
	 */
	private static final int UPDATE_DATE = 0;
	private static final int ROOM_DETAIL = 1;
	private static final int NEAR_HOTEL = 3;
	private static final int LIST_PLAN_SHOW = 4;
	private static final int LIST_PLAN_SUBMIT = 5;
	private String tm1 = "";
	private String tm2 = "";
	private Hotel hotel = null;
	/**
	 * Selected tab: 1 rooms, 2 details, 3 photos, 4 map. A tab listener does nothing when its own
	 * number is already selected, and the start value 1 matches the rooms tab styled as selected
	 * in onCreate.
	 */
	private int flag = 1;
	/**
	 * True while this hotel has no row in the fav table; gotoExt uses it to choose insert or
	 * delete, and getAdapter uses it to choose the first menu item's icon and text.
	 */
	private boolean isAdd = true;
	private DatabaseHelper dbHelper = null;
	private TextView date_tv = null;
	private TextView out_date_tv = null;
	private Button re_update_btn = null;
	private AsyncImageLoader asyncImageLoader = null;
	private ArrayList<View> listVs = null;
	private HotelDetailXMLHandler hdh = null;
	private LayoutInflater mInflater = null;
	private LinearLayout list_room_layout = null;
	private ProgressBar pbar = null;
	private TextView map_loading = null;
	private ImageView hotel_img = null;
	private ImageView map_zoom = null;
	private TextView title_tv = null;
	private ListRoomJson lrj = null;
	/**
	 * Set true in the loading tasks' onPreExecute and false in onPostExecute, or set false
	 * directly when prices come from the cache; while true, tab, date and menu clicks only show a
	 * toast.
	 */
	private boolean isLoading = false;
	/**
	 * Outcome shared by both network tasks: 1 success, -1 I/O failure, 0 the initial value or a
	 * parse failure in the detail task. doInBackground writes it and onPostExecute reads it.
	 */
	private int net_work_status = 0;
	/**
	 * tc and resid style an unselected tab, tc_select and resid_select the selected one; onCreate
	 * fills all four before any setStyle call.
	 */
	private int tc;
	private int resid;
	private int tc_select;
	private int resid_select;
	/**
	 * Price URL holding only the hotel id; sb_date carries the two dates and is rebuilt on each
	 * loadPriceData, and the request URL is the two joined.
	 */
	private StringBuilder sb_url_room = null;
	private StringBuilder sb_date = null;
	private ViewGroup room_span = null;
	private ViewGroup hotel_detail_span = null;
	private ViewGroup hotel_imgs_span = null;
	private ViewGroup hotel_map_span = null;
	private GridView gimg = null;
	private ImageView mView = null;
	private TButton room_tab;
	private TButton detail_tab;
	private TButton imgs_tab;
	private TButton ditu_tab;
	private View big_img_view;
	private boolean isDetailClicked = false;
	private boolean isImgsClicked = false;
	private boolean isMapClicked = false;
	private HotelApplication app = null;
	private DisplayMetrics dm = null;
	/**
	 * Photo grid cell size in pixels, raised to 210 on screens taller than 1000 pixels; each cell
	 * is this wide and 14 pixels less tall, and updateImgsUI uses it to size the grid.
	 */
	private int imgs_item_height = 140;
	/**
	 * Every started task is added here so onDestroy can cancel it; finished tasks stay in the
	 * list.
	 */
	ArrayList<AsyncTask>lats = new ArrayList<AsyncTask>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_hotel);
        app = (HotelApplication) getApplicationContext();
        dm = getResources().getDisplayMetrics();
        // Screens taller than 1000 pixels get bigger grid cells here, and below they get a larger
        // date button, taller tabs, a taller map and a stronger zoom on the big photo.
        if(dm.heightPixels>1000){
        	imgs_item_height = 210;
        }
        Intent intent = getIntent();
        // The two stay dates shown in date_tv and out_date_tv; they are sent to the date screen
        // and become part of both the price request and the price cache file name.
        tm1 = intent.getStringExtra("tm1");
		tm2 = intent.getStringExtra("tm2");
		hotel = (Hotel) intent.getSerializableExtra("hotel");
		
		HotelInfo hi = (HotelInfo) intent.getSerializableExtra("hi");
		// Starts the handler with the info passed in; each tab checks the field it needs and, when
		// that field is empty, replaces the handler and loads fresh data.
		hdh = new HotelDetailXMLHandler(hi);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("酒店详情");
		pbar = (ProgressBar) findViewById(R.id.pbar);
		ImageButton fh_btn = (ImageButton) findViewById(R.id.left_btn);
		fh_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageButton home = (ImageButton) findViewById(R.id.right_btn);
		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent main_intent = new Intent(HotelDetailActivity.this, ActivityMain.class);
				main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(main_intent);
			}
		});
		
		map_loading = (TextView) findViewById(R.id.map_loading);
		map_zoom = (ImageView) findViewById(R.id.map_zoom);
		listVs = new ArrayList<View>();
		room_span = (ViewGroup) findViewById(R.id.room_span);
		hotel_detail_span = (ViewGroup) findViewById(R.id.hotel_detail_span);
		hotel_imgs_span = (ViewGroup) findViewById(R.id.hotel_imgs_span);
		hotel_map_span = (ViewGroup) findViewById(R.id.hotel_map_span);
		resid_select = R.drawable.tb_selected;
		tc_select = app.res.getColor(R.color.tb_select_color);
		resid = R.drawable.tb_custom;
		tc = app.res.getColor(R.color.tb_color);
		
		date_tv = (TextView) findViewById(R.id.date_tv);
		out_date_tv = (TextView) findViewById(R.id.out_date_tv);
		date_tv.setText(tm1);
		out_date_tv.setText(tm2);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(hotel.name);
		TextView diqu = (TextView) findViewById(R.id.diqu);
		diqu.setText(hotel.shangyequ);
		TextView address = (TextView) findViewById(R.id.address);
		String addr = hotel.address;
		address.setText(Html.fromHtml("<font color='#125BD5'>地址:</font> "+addr));
		
		ImageView xingji = (ImageView) findViewById(R.id.xingji);
		// A star value of "1" to "5" picks the matching image; null or any other value shows
		// star0.
		if("1".equals(hotel.xingji)){
			xingji.setImageResource(R.drawable.st1);
		}else if("2".equals(hotel.xingji)){
			xingji.setImageResource(R.drawable.st2);
		}else if("3".equals(hotel.xingji)){
			xingji.setImageResource(R.drawable.st3);
		}else if("4".equals(hotel.xingji)){
			xingji.setImageResource(R.drawable.st4);
		}else if("5".equals(hotel.xingji)){
			xingji.setImageResource(R.drawable.st5);
		}else{
			xingji.setImageResource(R.drawable.star0);
		}
		
		hotel_img = (ImageView) findViewById(R.id.hotel_img);
		// A non-blank URL is first looked up as a local file named after the URL, and only when
		// that file is absent does LoadImgTask download the photo; no URL shows the placeholder.
		if(hotel.imgurl!=null&&!"".equals(hotel.imgurl.trim())){
			String fileName = "hotel_"+SysUtil.getImgNameFromURL(hotel.imgurl);
			File file = FileUtils.getFile(fileName);
			if(file.exists()){
				Bitmap bm = FileUtils.getBitmap_filename(fileName);
				hotel_img.setImageBitmap(bm);
			}else{
				LoadImgTask lit = new LoadImgTask();
				lats.add(lit);
				lit.execute();
			}
		}else{
			hotel_img.setImageResource(R.drawable.nohaspic);
		}
		
		re_update_btn = (Button) findViewById(R.id.re_update_btn);
		ViewGroup.LayoutParams params = re_update_btn.getLayoutParams();
		if(dm.heightPixels>1000){
			params.height = 110;
			params.width = 360;
			re_update_btn.invalidate();
		}
		re_update_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dates cannot change while prices load; the chosen dates come back in
				// onActivityResult under UPDATE_DATE.
				if(isLoading){
					Toast.makeText(HotelDetailActivity.this, R.string.loading, Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(HotelDetailActivity.this, Update_dateActivity.class);
					intent.putExtra("tm1", tm1);
					intent.putExtra("tm2", tm2);
					startActivityForResult(intent, UPDATE_DATE);
				}
			}
		});
		
		room_tab = (TButton) findViewById(R.id.room_tab);
		params = room_tab.getLayoutParams();
		if(dm.heightPixels>1000){
			params.height = 100;
			room_tab.invalidate();
		}
		room_tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab listener follows the same pattern: ignore a click on the selected tab,
				// refuse while loading, then restyle all four tabs and show only its own span.
				if(flag!=1){
					if(isLoading){
						Toast.makeText(HotelDetailActivity.this, R.string.loading, Toast.LENGTH_SHORT).show();
						return;
					}
					flag = 1;
					room_tab.setStyle(resid_select, tc_select);
					room_span.setVisibility(View.VISIBLE);
					detail_tab.setStyle(resid, tc);
					hotel_detail_span.setVisibility(View.GONE);
					imgs_tab.setStyle(resid, tc);
					hotel_imgs_span.setVisibility(View.GONE);
					ditu_tab.setStyle(resid, tc);
					hotel_map_span.setVisibility(View.GONE);
				}
			}
		});
		
		detail_tab = (TButton) findViewById(R.id.detail_tab);
		params = detail_tab.getLayoutParams();
		if(dm.heightPixels>1000){
			params.height = 100;
			detail_tab.invalidate();
		}
		detail_tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flag!=2){
					if(isLoading){
						Toast.makeText(HotelDetailActivity.this, R.string.loading, Toast.LENGTH_SHORT).show();
						return;
					}
					flag = 2;
					room_tab.setStyle(resid, tc);
					room_span.setVisibility(View.GONE);
					detail_tab.setStyle(resid_select, tc_select);
					hotel_detail_span.setVisibility(View.VISIBLE);
					imgs_tab.setStyle(resid, tc);
					hotel_imgs_span.setVisibility(View.GONE);
					ditu_tab.setStyle(resid, tc);
					hotel_map_span.setVisibility(View.GONE);
					if(!isDetailClicked){
						// Details count as missing when the name is null or empty. A fresh handler
						// then reads the cached XML if it is under 7 days old; otherwise, or when
						// the cache fails to be read or parsed, the detail task downloads it.
						if(hdh==null||hdh.hi==null||hdh.hi.name==null||"".equals(hdh.hi.name)){
							HotelInfo hi = new HotelInfo();
							hdh = new HotelDetailXMLHandler(hi);
							File file = FileUtils.getFile("hotel_xml_"+hotel.id+".xml");
							if(file.exists()&&!FileUtils.isExpired(file, 7, "day")){
								try {
									SysUtil.readFile_XML(file, hdh);
									// isDetailClicked stays false on this path, so a later visit
									// to the tab runs this block again; with the name now filled
									// it only redraws the text.
									updateDetailUI();
								} catch (SAXException e) {
									GetHotelDetailTask ghdt = new GetHotelDetailTask();
									lats.add(ghdt);
									ghdt.execute("detail");
									e.printStackTrace();
								} catch (ParserConfigurationException e) {
									GetHotelDetailTask ghdt = new GetHotelDetailTask();
									lats.add(ghdt);
									ghdt.execute("detail");
									e.printStackTrace();
								} catch (IOException e) {
									GetHotelDetailTask ghdt = new GetHotelDetailTask();
									lats.add(ghdt);
									ghdt.execute("detail");
									e.printStackTrace();
								}
							}else{
								GetHotelDetailTask ghdt = new GetHotelDetailTask();
								lats.add(ghdt);
								ghdt.execute("detail");
							}
						}else{
							updateDetailUI();
						}
					}
				}
			}
		});
		
		imgs_tab = (TButton) findViewById(R.id.imgs_tab);
		params = imgs_tab.getLayoutParams();
		if(dm.heightPixels>1000){
			params.height = 100;
			imgs_tab.invalidate();
		}
		imgs_tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flag!=3){
					if(isLoading){
						Toast.makeText(HotelDetailActivity.this, R.string.loading, Toast.LENGTH_SHORT).show();
						return;
					}
					flag = 3;
					room_tab.setStyle(resid, tc);
					room_span.setVisibility(View.GONE);
					detail_tab.setStyle(resid, tc);
					hotel_detail_span.setVisibility(View.GONE);
					imgs_tab.setStyle(resid_select, tc_select);
					hotel_imgs_span.setVisibility(View.VISIBLE);
					ditu_tab.setStyle(resid, tc);
					hotel_map_span.setVisibility(View.GONE);
					if(!isImgsClicked){
						// Photos count as missing when the list is null or empty. As with the
						// detail tab, hdh is replaced by an empty handler, so any info it held for
						// the other tabs is dropped until the cache or the download fills it
						// again.
						if(hdh==null||hdh.hi==null||hdh.hi.imgs==null||hdh.hi.imgs.size()==0){
							HotelInfo hi = new HotelInfo();
							hdh = new HotelDetailXMLHandler(hi);
							File file = FileUtils.getFile("hotel_xml_"+hotel.id+".xml");
							if(file.exists()&&!FileUtils.isExpired(file, 7, "day")){
								try {
									SysUtil.readFile_XML(file, hdh);
									updateImgsUI();
									// The flag is set only after a grid was built, so a repeat
									// visit does not add a second grid, since updateImgsUI appends
									// a new one on every call.
									isImgsClicked = true;
								} catch (SAXException e) {
									GetHotelDetailTask ghdt = new GetHotelDetailTask();
									lats.add(ghdt);
									ghdt.execute("img");
									e.printStackTrace();
								} catch (ParserConfigurationException e) {
									GetHotelDetailTask ghdt = new GetHotelDetailTask();
									lats.add(ghdt);
									ghdt.execute("img");
									e.printStackTrace();
								} catch (IOException e) {
									GetHotelDetailTask ghdt = new GetHotelDetailTask();
									lats.add(ghdt);
									ghdt.execute("img");
									e.printStackTrace();
								}
							}else{
								GetHotelDetailTask ghdt = new GetHotelDetailTask();
								lats.add(ghdt);
								ghdt.execute("img");
							}
						}else{
							updateImgsUI();
							isImgsClicked = true;
						}
					}
				}
			}
		});
		
		ditu_tab = (TButton) findViewById(R.id.ditu_tab);
		params = ditu_tab.getLayoutParams();
		if(dm.heightPixels>1000){
			params.height = 100;
			ditu_tab.invalidate();
		}
		ditu_tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flag!=4){
					if(isLoading){
						Toast.makeText(HotelDetailActivity.this, R.string.loading, Toast.LENGTH_SHORT).show();
						return;
					}
					
					flag = 4;
					room_tab.setStyle(resid, tc);
					room_span.setVisibility(View.GONE);
					detail_tab.setStyle(resid, tc);
					hotel_detail_span.setVisibility(View.GONE);
					imgs_tab.setStyle(resid, tc);
					hotel_imgs_span.setVisibility(View.GONE);
					ditu_tab.setStyle(resid_select, tc_select);
					hotel_map_span.setVisibility(View.VISIBLE);
					if(!isMapClicked){
						// The map needs coordinates: an x that is null, empty or "0" counts as
						// missing and runs the same seven-day cache check and download fallback as
						// the other tabs.
						if(hdh==null||hdh.hi==null||hdh.hi.x==null||"".equals(hdh.hi.x)||"0".equals(hdh.hi.x)){
							HotelInfo hi = new HotelInfo();
							hdh = new HotelDetailXMLHandler(hi);
							File file = FileUtils.getFile("hotel_xml_"+hotel.id+".xml");
							if(file.exists()&&!FileUtils.isExpired(file, 7, "day")){
								try {
									SysUtil.readFile_XML(file, hdh);
									updateMapUI();
								} catch (SAXException e) {
									GetHotelDetailTask ghdt = new GetHotelDetailTask();
									lats.add(ghdt);
									ghdt.execute("map");
									e.printStackTrace();
								} catch (ParserConfigurationException e) {
									GetHotelDetailTask ghdt = new GetHotelDetailTask();
									lats.add(ghdt);
									ghdt.execute("map");
									e.printStackTrace();
								} catch (IOException e) {
									GetHotelDetailTask ghdt = new GetHotelDetailTask();
									lats.add(ghdt);
									ghdt.execute("map");
									e.printStackTrace();
								}
							}else{
								GetHotelDetailTask ghdt = new GetHotelDetailTask();
								lats.add(ghdt);
								ghdt.execute("map");
							}
						}else{
							// updateMapUI does nothing once mView exists, so revisiting the tab
							// does not fetch the map again.
							updateMapUI();
						}
					}
				}
			}
		});
		
		room_tab.setStyle(resid_select, tc_select);
		detail_tab.setStyle(resid, tc);
		imgs_tab.setStyle(resid, tc);
		ditu_tab.setStyle(resid, tc);
		
		list_room_layout = (LinearLayout) findViewById(R.id.list_room);
		mInflater = LayoutInflater.from(this);
		final LinearLayout pwv = (LinearLayout) mInflater.inflate(R.layout.list_sys, null);
		// The menu popup fills the screen, and tapping anywhere on its root view closes it; its
		// grid is filled only when the menu is shown.
		final PopupWindow pw = new PopupWindow(pwv, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources()));
		pwv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		// Opened here for the favourite check and the history update and used again by gotoExt;
		// onDestroy closes the helper.
		dbHelper = new DatabaseHelper(HotelDetailActivity.this,
				"loyoyo_hotel.db", null, 2);
		SQLiteDatabase db_reader = dbHelper.getReadableDatabase();
		// A fav row with this hotel id means it is already a favourite, so the menu offers removal
		// instead of adding.
		Cursor cursor = db_reader.query("fav",
				new String[] { "id" }, "id=?", new String[] { hotel.id }, null, null, null);
		if (cursor.moveToNext()) {
			isAdd = false;
		}
		
		cursor.close();
		// History is read newest first, so after a full loop with no match _id holds the id of the
		// oldest entry.
		cursor = db_reader.query("view_history",
				new String[] { "id" }, null, null, null, null,
				"vdate DESC");
		SQLiteDatabase db_writer = dbHelper.getWritableDatabase();
		boolean insert = true;
		int cur_count = cursor.getCount();
		String _id = "";
		while (cursor.moveToNext()) {
			_id = cursor.getString(cursor.getColumnIndex("id"));
			// Revisiting a hotel only refreshes its vdate, which moves it to the front, instead of
			// adding a second row.
			if (_id.equals(hotel.id)) {
				ContentValues values = new ContentValues();
				values.put("vdate", DateUtil.getCurrentTime1());
				db_writer.update("view_history", values,
						"id=?",
						new String[] { hotel.id });
				insert = false;
				break;
			}
		}

		if (insert) {
			// Keeps the history near 30 entries. For example, with 30 rows and no match, the row
			// read last has the earliest vdate; it is deleted, and the insert brings the count
			// back to 30.
			if (cur_count >= 30) {
				db_writer.delete("view_history", "id=?",
						new String[] { _id });
			}

			ContentValues values = new ContentValues();
			values.put("id", hotel.id);
			values.put("city_id", "");
			values.put("name", hotel.name);
			values.put("star", hotel.xingji);
			values.put("url", hotel.imgurl);
			values.put("addr", hotel.address);
			values.put("diqu", hotel.shangyequ);
			values.put("vdate", DateUtil.getCurrentTime1());
			db_writer.insert("view_history", null, values);
		}

		cursor.close();
		db_reader.close();
		db_writer.close();
		
		final GridView gv = (GridView) pwv.findViewById(R.id.list_view_sys);
		pwv.setGravity(Gravity.CENTER);
		View fun_down = findViewById(R.id.fun_down);
		fun_down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter is rebuilt each time the menu opens, so the first item matches the
				// current isAdd after an add or removal.
				if(isLoading){
					Toast.makeText(HotelDetailActivity.this, R.string.loading, Toast.LENGTH_SHORT).show();
					return;
				}
				pw.showAtLocation(pwv, Gravity.CENTER, 0, 0);
		        gv.setAdapter(getAdapter());
		        gv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						pw.dismiss();
						// The clicked position, 0 to 3, goes straight to gotoExt, so the item
						// order in getAdapter must match gotoExt's cases.
						gotoExt(arg2);
					}
				});
			}
		});
		
		sb_url_room = new StringBuilder("http://www.api.zhuna.cn/e/json.php");
		sb_url_room.append("?hid=").append(hotel.id);
		// Prices load at once because the rooms tab is the one shown first; setUpViews then wires
		// the animated shortcut buttons.
		loadPriceData();
		setUpViews();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// The analytics agent gets a resume here and a matching pause in onPause, once per visible
    	// period.
    	MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
    /**
     * Builds the map view once: an ImageView as wide as the rooms span at call time and 490 or 720
     * pixels tall, placed first in the map span. LoadMapImgTask then fetches an image centred on
     * "latitude,longitude", with y taken as latitude and x as longitude; a non-numeric value makes
     * parseDouble throw.
     */
    private void updateMapUI(){
    	if(mView==null){
        	mView = new ImageView(this);
        	int h = 490;
        	if(dm.heightPixels>1000){
        		h = 720;
        	}
        	mView.setLayoutParams(new ViewGroup.LayoutParams(room_span.getWidth(), h));
        	mView.setBackgroundResource(R.color.image_bg);
        	hotel_map_span.addView(mView,0);
        	Double latitude = Double.parseDouble(hdh.hi.y);
        	Double longitude = Double.parseDouble(hdh.hi.x);
        	
        	LoadMapImgTask lmit = new LoadMapImgTask();
        	lats.add(lmit);
        	lmit.execute(latitude+","+longitude);
        }
    }
    
    /**
     * Fills the five description views from hdh.hi, turning each null field into an empty string
     * before HTML conversion; the traffic view shows traffic followed by traffic_zhinan.
     */
    private void updateDetailUI(){
		TextView hotel_js_content = (TextView) findViewById(R.id.hotel_js_content);
		TextView hotel_service_content = (TextView) findViewById(R.id.hotel_service_content);
		TextView hotel_traffic_content = (TextView) findViewById(R.id.hotel_traffic_content);
		TextView hotel_pay_content = (TextView) findViewById(R.id.hotel_pay_content);
		TextView hotel_canyin_content = (TextView) findViewById(R.id.hotel_canyin_content);
		HotelInfo hotel_info = hdh.hi;
		String c = hotel_info.content;
		if(c==null)c = "";
		hotel_js_content.setText(Html.fromHtml(c));
		String s = hotel_info.service;
		if(s==null)s = "";
		hotel_service_content.setText(Html.fromHtml(s));
		String t = hotel_info.traffic;
		if(t==null)t = "";
		String tz = hotel_info.traffic_zhinan;
		if(tz==null)tz = "";
		hotel_traffic_content.setText(Html.fromHtml(t+tz));
		String ca = hotel_info.card;
		if(ca==null)ca = "";
		hotel_pay_content.setText(Html.fromHtml(ca));
		String cy = hotel_info.canyin;
		if(cy==null)cy = "";
		hotel_canyin_content.setText(Html.fromHtml(cy));
    }
    
    /**
     * Builds a three-column photo grid with a fixed height that fits every row, then adds it to
     * the photo span; each call adds another grid.
     */
    private void updateImgsUI(){
    	int cols=3;
    	gimg = new GridView(this);
    	int len = hdh.hi.imgs.size();
    	// Rows are the photo count divided by three, rounded up: 7 photos give 3 rows, and with
    	// 140-pixel cells the height is (140+5)*3+5 = 440.
    	int i = (len%cols==0)?(len/cols):(len/cols+1);
    	int height = (imgs_item_height+5)*i+5;
    	gimg.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, height));
    	gimg.setNumColumns(cols);
    	gimg.setVerticalSpacing(6);
    	gimg.setHorizontalSpacing(5);
    	gimg.setGravity(Gravity.CENTER); 
    	gimg.setPadding(8, 0, 8, 0);
    	gimg.setAdapter(new ImageAdapter());
    	
    	gimg.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position indexes the same imgs list the adapter reads, so the clicked cell
				// and the big image refer to the same entry.
				HotelInfo.ImgInfo img_info = hdh.hi.imgs.get(arg2);
				// The big image view is inflated once and reused on every click, and each click
				// wraps it in a new full-screen popup that closes on a tap.
				if (big_img_view == null) {
			        	if(mInflater==null){
							mInflater = LayoutInflater.from(HotelDetailActivity.this);
						}
						big_img_view = mInflater.inflate(R.layout.hotel_img_bg, null);
		        }
				final ImageView hotel_item_image = (ImageView) big_img_view.findViewById(R.id.cvv_image);
				// A placeholder at 160 by 120 shows until the big image arrives; the tag lets the
				// loader callback find this view by big_url.
				hotel_item_image.setImageResource(R.drawable.deloading);
				hotel_item_image.setTag(img_info.big_url);
				ViewGroup.LayoutParams para = hotel_item_image.getLayoutParams();
				para.width = 160;
				para.height = 120;
				Drawable cachedImage = asyncImageLoader.loadDrawable(img_info.big_url,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) big_img_view
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									int w = imageDrawable.getIntrinsicWidth();
									int h = imageDrawable.getIntrinsicHeight();
									ViewGroup.LayoutParams para = imageViewByTag.getLayoutParams();
									// Loaded images are shown at 1.5 times their intrinsic size,
									// or 2.5 times on tall screens: a 200 by 150 image becomes 300
									// by 225, or 500 by 375.
									para.width = (int) (w*1.5);
									para.height = (int) (h*1.5);
									if(dm.heightPixels>1000){
										para.width = (int) (w*2.5);
										para.height = (int) (h*2.5);
									}
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						});
				// A non-null return means the loader already held this image, so it is applied at
				// once with the same scaling instead of waiting for the callback.
				if (cachedImage != null) {
					int w = cachedImage.getIntrinsicWidth();
					int h = cachedImage.getIntrinsicHeight();
					para.width = (int) (w*1.5);
					para.height = (int) (h*1.5);
					if(dm.heightPixels>1000){
						para.width = (int) (w*2.5);
						para.height = (int) (h*2.5);
					}
					hotel_item_image.setImageDrawable(cachedImage);
				}
				
				final PopupWindow pw = new PopupWindow(big_img_view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				pw.setFocusable(true);
				pw.setBackgroundDrawable(new BitmapDrawable(getResources()));
				big_img_view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pw.dismiss();
					}
				});
				pw.showAtLocation(big_img_view, Gravity.CENTER, 0, 0);
			}
		});
    	
    	hotel_imgs_span.addView(gimg);
    }
    
    /**
     * Opens the room detail screen; a result whose action is not "0" sends the returned room and
     * plan on to booking.
     */
    private void toShow(Room r,Room.Plan plan){
    	Intent intent = new Intent(this, RoomDetailActivity.class);
		intent.putExtra("room", r);
		intent.putExtra("plan", plan);
		startActivityForResult(intent, ROOM_DETAIL);
    }
    
    /**
     * Book button: with several plans a plan picker opens and its result, under LIST_PLAN_SUBMIT,
     * goes to booking; a single plan books directly; a room with no plans does nothing.
     */
    private OnClickListener list_plan_submit_onclick_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Room r = (Room) v.getTag();
			if(r.plans.size()>1){
				Intent intent = new Intent(HotelDetailActivity.this, ListPlanActivity.class);
				intent.putExtra("room", r);
				startActivityForResult(intent, LIST_PLAN_SUBMIT);
			}else if(r.plans.size()==1){
				Room.Plan plan = r.plans.get(0);
				toBook(r, plan);
			}
		}
	};
	
	/**
	 * See button: the same split, but a picked plan, under LIST_PLAN_SHOW, or the single plan,
	 * opens the room detail screen.
	 */
	private OnClickListener list_plan_show_onclick_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Room r = (Room) v.getTag();
			if(r.plans.size()>1){
				Intent intent = new Intent(HotelDetailActivity.this, ListPlanActivity.class);
				intent.putExtra("room", r);
				startActivityForResult(intent, LIST_PLAN_SHOW);
			}else if(r.plans.size()==1){
				toShow(r, r.plans.get(0));
			}
		}
	};
	
	/**
	 * Booking gets the room, the plan and this hotel, and no result is expected back.
	 */
	private void toBook(Room r,Room.Plan plan){
		Intent toBook = new Intent();
		toBook.setClass(this, BookActivity.class);
		toBook.putExtra("room", r);
		toBook.putExtra("plan", plan);
		toBook.putExtra("hotel", hotel);
		startActivity(toBook);
	}
	
	@Override  
    protected void onActivityResult(int requestCode,int resultCode, Intent data) { 
		// A result with no data intent is ignored whatever its request code.
		if(data != null){
			if(requestCode==UPDATE_DATE){
				// An action of "0" from the date screen means no change; otherwise the new dates
				// are shown and prices reload for them.
				if(!"0".equals(data.getAction())){
					tm1 = data.getStringExtra("tm1");
					tm2 = data.getStringExtra("tm2");
					date_tv.setText(tm1);
					out_date_tv.setText(tm2);
					loadPriceData();
				}
			}else if(requestCode == ROOM_DETAIL){
				if(!"0".equals(data.getAction())){
					Room r = (Room) data.getSerializableExtra("room");
					Room.Plan plan = (Room.Plan) data.getSerializableExtra("plan");
					toBook(r, plan);
				}
			}else if(requestCode==NEAR_HOTEL){
				// The nearby hotel screen returns a hotel id that is handed to HotelService to
				// load that hotel's details.
				String hid = data.getStringExtra("hotel_id");
				HotelService hs = new HotelService(HotelDetailActivity.this, hid);
				hs.loadHotelDetail();
			}else if(requestCode==LIST_PLAN_SHOW){
				Room r = (Room) data.getSerializableExtra("room");
				Room.Plan plan = (Room.Plan) data.getSerializableExtra("plan");
				toShow(r, plan);
			}else if(requestCode==LIST_PLAN_SUBMIT){
				Room r = (Room) data.getSerializableExtra("room");
				Room.Plan plan = (Room.Plan) data.getSerializableExtra("plan");
				toBook(r, plan);
			}
		}
	 } 
    
    @Override
    protected void onDestroy() {
    	// cancel(true) asks each task to stop and interrupts its background thread; the null
    	// checks cover the image loader, which is created only once a photo grid is built.
    	super.onDestroy();
    	if(lats!=null){
    		for(AsyncTask at:lats){
    			if(at!=null){
    				at.cancel(true);
    			}
    		}
    	}
    	if(asyncImageLoader!=null){
    		asyncImageLoader.shutdown();
    	}
    	
    	if(dbHelper!=null){
    		dbHelper.close();
    	}
    }
    
    /**
     * Prices are cached per hotel and date pair: hotel 42 with dates A and B reads "price_42_A_B",
     * which counts as fresh for 2 minutes. Old room rows are removed first so a reload does not
     * stack views.
     */
    private void loadPriceData(){
    	list_room_layout.removeAllViews();
		lrj = new ListRoomJson();
		sb_date = new StringBuilder();
		sb_date.append("&tm1=").append(tm1).append("&tm2=").append(tm2);
		File file = FileUtils.getFile("price_"+hotel.id+"_"+tm1+"_"+tm2);
		// On a cache hit no task runs, so the spinner and isLoading are reset here; a read or
		// parse failure falls back to a download.
		if(file.exists()&&!FileUtils.isExpired(file, 2, "min")){
			pbar.setVisibility(View.INVISIBLE);
			isLoading = false;
			try {
				String content = FileUtils.readFile2String(file);
				lrj.parseRoomJson(content);
				putPriceToView();
			} catch (FileNotFoundException e) {
				GetRoomsTask grt = new GetRoomsTask();
				lats.add(grt);
				grt.execute();
				e.printStackTrace();
			}catch (IndexOutOfBoundsException e) {
				GetRoomsTask grt = new GetRoomsTask();
				lats.add(grt);
				grt.execute();
				e.printStackTrace();
			} catch (JSONException e) {
				GetRoomsTask grt = new GetRoomsTask();
				lats.add(grt);
				grt.execute();
				e.printStackTrace();
			}
		}else{
			GetRoomsTask grt = new GetRoomsTask();
			lats.add(grt);
        	grt.execute();
		}
    }
    
    private void putPriceToView(){
    	ArrayList<Room> rooms = lrj.rooms;
		if(rooms.size()>0){
			for(Room r:rooms){
				View view;
				if(listVs.size()>0){
					    view=listVs.get(0);
				}else{
					view = mInflater.inflate(R.layout.item_room, null);
				}
				TextView title_tv = (TextView) view.findViewById(R.id.room_name);
				title_tv.setText(r.title);
				TextView price_tv = (TextView) view.findViewById(R.id.price);
				Button btn_book = (Button) view.findViewById(R.id.book);
				boolean isFull = true;
				// The first plan whose status is "0" sets the price and enables booking; if no
				// plan has that status the room shows as full, and its book button is disabled and
				// loses its listener.
				for(Room.Plan plan:r.plans){
					if(!"0".equals(plan.status)){
    					continue;
    				}
					isFull = false;
					price_tv.setText("￥"+plan.price);
					btn_book.setEnabled(true);
					// The room travels on the button's tag, so the shared listener knows which
					// room was pressed.
					btn_book.setTag(r);
					btn_book.setOnClickListener(list_plan_submit_onclick_listener);
					break;
				}
				if(isFull){
					price_tv.setText("(满房)");
					btn_book.setOnClickListener(null);
					btn_book.setEnabled(false);
				}
				
				Button btn_see = (Button) view.findViewById(R.id.see);
				btn_see.setTag(r);
				btn_see.setOnClickListener(list_plan_show_onclick_listener);
				list_room_layout.addView(view);
			}
			// Restores the title after the loading text; with no rooms a toast and the title
			// report that none are free.
			title_tv.setText("酒店详情");
		}else{
			Toast.makeText(HotelDetailActivity.this, "暂无空房", Toast.LENGTH_SHORT).show();
			title_tv.setText("暂无空房");
		}
    }
    
    /**
     * Runs one of four menu actions by index, in the order used by getAdapter and by the composer
     * buttons: 0 favourite toggle, 1 reviews, 2 nearby hotels, 3 nearby landmarks.
     */
    private void gotoExt(int t) {
		switch (t) {
		case 0:// 收藏
			SQLiteDatabase db_writer = dbHelper.getWritableDatabase();
			if (isAdd) {
				ContentValues values = new ContentValues();
				values.put("id", hotel.id);
				values.put("city_id", "");
				values.put("name", hotel.name);
				values.put("star", hotel.xingji);
				values.put("url", hotel.imgurl);
				values.put("addr", hotel.address);
				values.put("diqu", hotel.shangyequ);
				// isAdd flips only when the insert returns a row id, so the menu keeps offering
				// "add" after a failed insert.
				if (db_writer.insert("fav", null, values) != -1) {
					isAdd = false;
					Toast.makeText(HotelDetailActivity.this, "收藏成功！", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				if (db_writer.delete("fav", "id=?",
						new String[] { hotel.id }) != -1) {
					isAdd = true;
					Toast.makeText(HotelDetailActivity.this, "成功删除！", Toast.LENGTH_SHORT).show();
				}
			}
			db_writer.close();
			break;
		case 1:// 点评
			Intent intent = new Intent(HotelDetailActivity.this,ReviewActivity.class);
			intent.putExtra("hotel_id", hotel.id);
			intent.putExtra("zhuna_city_id", hotel.zhuna_city_id);
			startActivity(intent);
			break;
		case 2:// 周边酒店
			intent = new Intent(HotelDetailActivity.this,NearHotelActivity.class);
			intent.putExtra("hotel_id", hotel.id);
			// Only the nearby hotel screen is started for a result; its pick comes back under
			// NEAR_HOTEL.
			startActivityForResult(intent, NEAR_HOTEL);
			break;
		case 3:// 附近地标
			intent = new Intent(HotelDetailActivity.this,NearLabelActivity.class);
			intent.putExtra("hotel_id", hotel.id);
			intent.putExtra("zhuna_city_id", hotel.zhuna_city_id);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the four menu entries, each with an icon and a label bound to R.id.ico and R.id.txt;
	 * their list position is the index gotoExt receives.
	 */
	private ListAdapter getAdapter() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map0 = new HashMap<String, Object>();
		if (isAdd) {
			map0.put("ico", R.drawable.fav);
			map0.put("txt", "加入收藏");
		} else {
			map0.put("ico", R.drawable.fav_);
			map0.put("txt", "删除收藏");
		}
		listItem.add(map0);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ico", R.drawable.feedback);
		map1.put("txt", "查看点评");
		listItem.add(map1);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ico", R.drawable.near_hotel);
		map2.put("txt", "周边酒店");
		listItem.add(map2);

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ico", R.drawable.label);
		map3.put("txt", "附近地标");
		listItem.add(map3);

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.item_sys, new String[] { "ico", "txt" }, new int[] {
						R.id.ico, R.id.txt });
		return listItemAdapter;
	}
	
	private ViewGroup composerButtonsWrapper;
	private View composerButtonsShowHideButton;
	private View composerButtonsShowHideButtonIcon;
	private InOutImageButton composer_button_fav;
	private InOutImageButton composer_button_comment;
	private InOutImageButton composer_button_near;
	private InOutImageButton composer_button_label;
	private Animation rotateStoryAddButtonIn;
	private Animation rotateStoryAddButtonOut;
	private boolean areButtonsShowing;
	
	/**
	 * Loads the two rotation animations for the toggle icon and finds the composer views; it
	 * relies on setContentView having run, which onCreate does first.
	 */
	private void setUpViews() {
		rotateStoryAddButtonIn = AnimationUtils.loadAnimation(this, R.anim.rotate_story_add_button_in);
		rotateStoryAddButtonOut = AnimationUtils.loadAnimation(this, R.anim.rotate_story_add_button_out);
		composerButtonsWrapper = (ViewGroup) findViewById(R.id.composer_buttons_wrapper);
		composerButtonsShowHideButton = findViewById(R.id.composer_buttons_show_hide_button);
		composerButtonsShowHideButtonIcon = findViewById(R.id.composer_buttons_show_hide_button_icon);
		composer_button_fav = (InOutImageButton) findViewById(R.id.composer_button_fav);
		composer_button_comment = (InOutImageButton) findViewById(R.id.composer_button_comment);
		composer_button_near = (InOutImageButton) findViewById(R.id.composer_button_near);
		composer_button_label = (InOutImageButton) findViewById(R.id.composer_button_label);
		
		registerComposerButtonListeners();
	}
	
	private void registerComposerButtonListeners() {
		composerButtonsShowHideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleComposerButtons();
			}
		});
		composer_button_fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoExt(0);
			}
		});
		composer_button_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoExt(1);
			}
		});
		composer_button_near.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoExt(2);
			}
		});
		composer_button_label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoExt(3);
			}
		});
	}

	/**
	 * areButtonsShowing starts false, so the first press slides the buttons in; the flag flips
	 * after the animations start, keeping the next press the opposite direction.
	 */
	private void toggleComposerButtons() {
		if (areButtonsShowing) {
			ComposerButtonAnimation.startAnimations(composerButtonsWrapper, InOutAnimation.Direction.OUT);
			composerButtonsShowHideButtonIcon.startAnimation(rotateStoryAddButtonOut);
		} else {
			ComposerButtonAnimation.startAnimations(composerButtonsWrapper, InOutAnimation.Direction.IN);
			composerButtonsShowHideButtonIcon.startAnimation(rotateStoryAddButtonIn);
		}
		areButtonsShowing = !areButtonsShowing;
	}
	
	/**
	 * Downloads the main photo on a background thread and saves it only when it decoded and
	 * external storage is mounted. Any exception leaves the result null, and onPostExecute applies
	 * whatever came back.
	 */
	private class LoadImgTask extends AsyncTask<Void, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap b = null;
			InputStream is = null;
			try {
				URL imgUrl = new URL(hotel.imgurl);
				is = imgUrl.openStream();
				b = BitmapFactory.decodeStream(is);
				if(b!=null&&Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					FileUtils.saveBitmap(b, "hotel_"+SysUtil.getFileNameFromURL(hotel.imgurl));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return b;
		}
	
		@Override
		protected void onPostExecute(Bitmap result) {
			hotel_img.setImageBitmap(result);
		}
	}
	
	/**
	 * Fetches a static map image for the "latitude,longitude" passed in, showing a loading label
	 * and hiding the zoom icon meanwhile.
	 */
	private class LoadMapImgTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			map_loading.setVisibility(View.VISIBLE);
			map_zoom.setVisibility(View.GONE);
			title_tv.setText("正在加载地图...");
		}
	
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap b = null;
			InputStream is = null;
			try {
				int w = 240;
				int h = 490;
				int z = 16;
				if(dm.heightPixels>1000){
					w = 360;
					h = 720;
					z = 18;
				}
				// The rooms span's current width replaces the default width, so the map matches
				// the view built in updateMapUI; height and zoom keep their screen-based values.
				if(room_span!=null){
					w = room_span.getWidth();
				}
				// The centre and a single blue marker share the same coordinates; on a regular
				// screen this asks for a span-wide, 490-pixel-tall image at zoom 16.
				String url = "http://maps.googleapis.com/maps/api/staticmap?center="+params[0]+"&zoom="+z+"&size="+w+"x"+h+"&sensor=true&language=zh&markers=color:blue|"+params[0];
				URL imgUrl = new URL(url);
				is = imgUrl.openStream();
				b = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return b;
		}
	
		@Override
		protected void onPostExecute(Bitmap result) {
			map_zoom.setVisibility(View.VISIBLE);
			map_loading.setVisibility(View.GONE);
			title_tv.setText("酒店详情");
			// Once the image is set, tapping the map span opens the full map screen with the
			// coordinates and the hotel name.
			mView.setImageBitmap(result);
			hotel_map_span.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HotelDetailActivity.this, HotelMapActivity.class);
					Double latitude = Double.parseDouble(hdh.hi.y);
		        	Double longitude = Double.parseDouble(hdh.hi.x);
					intent.putExtra("xy", latitude+","+longitude);
					intent.putExtra("name", hdh.hi.name);
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Downloads and parses room prices for the current dates, showing the spinner and hiding the
	 * date button while it runs.
	 */
	private class GetRoomsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			pbar.setVisibility(View.VISIBLE);
			re_update_btn.setVisibility(View.INVISIBLE);
			title_tv.setText("正在加载价格...");
			isLoading = true;
		}
	
		@Override
		protected Void doInBackground(Void... params) {
			try {
				String content = SysUtil.readURL2String(sb_url_room.toString()+sb_date.toString());
				lrj.parseRoomJson(content);
				// The cache is written only after parsing succeeded, so a response that fails to
				// parse is never saved for loadPriceData to reuse.
				FileUtils.write2SDFromInput("price_"+hotel.id+"_"+tm1+"_"+tm2, new ByteArrayInputStream(content.getBytes()));
				net_work_status = 1;
			} catch (IOException e) {
				net_work_status = -1;
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				net_work_status = -1;
				e.printStackTrace();
			} catch (JSONException e) {
				net_work_status = -1;
				e.printStackTrace();
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			pbar.setVisibility(View.INVISIBLE);
			re_update_btn.setVisibility(View.VISIBLE);
			isLoading = false;
			if(net_work_status==1){
				putPriceToView();
			}else if(net_work_status==-1){
				// On a network failure a confirm popup offers a retry, which starts a new task
				// because an AsyncTask runs only once; cancel just closes the popup.
				final View pwv = mInflater.inflate(R.layout.confirm, null);
				final PopupWindow pw = new PopupWindow(pwv, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				pw.setFocusable(true);
				pw.setBackgroundDrawable(new BitmapDrawable(getResources()));
				TextView content = (TextView) pwv.findViewById(R.id.content);
				content.setText(app.res.getString(R.string.net_work_error_recheck));
				Button b = (Button) pwv.findViewById(R.id.sure_btn);
				b.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pw.dismiss();
						GetRoomsTask grt = new GetRoomsTask();
						lats.add(grt);
						grt.execute();
					}
				});
				Button b1 = (Button) pwv.findViewById(R.id.cancel_btn);
				b1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pw.dismiss();
					}
				});
				pw.showAtLocation(pwv, Gravity.CENTER, 0, 0);
			}else{
				Toast.makeText(HotelDetailActivity.this, R.string.net_data_error, Toast.LENGTH_SHORT).show();	
			}
		}
	}
	
	/**
	 * Downloads the hotel XML for whichever tab asked, named by the single parameter, which
	 * doInBackground returns unchanged so onPostExecute knows which tab to fill.
	 */
	private class GetHotelDetailTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			pbar.setVisibility(View.VISIBLE);
			title_tv.setText("正在加载信息...");
			isLoading = true;
		}
	
		@Override
		protected String doInBackground(String... params) {
			try {
				// Fetches the document, saves it as the file the tabs read from cache, and parses
				// it into the current hdh.
				SysUtil.readURL_saveFile_XML("http://m.api.zhuna.cn/utf-8/hotelinfo.asp?hid="+hotel.id, "hotel_xml_"+hotel.id+".xml", hdh, HotelDetailActivity.this);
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
			return params[0];
		}
	
		@Override
		protected void onPostExecute(String type) {
			pbar.setVisibility(View.INVISIBLE);
			isLoading = false;
			// Only a successful load marks its tab done; after an error the tab's flag stays
			// false, so the next visit to that tab tries again.
			if(net_work_status==1){
				if("detail".equalsIgnoreCase(type)){
					updateDetailUI();
					isDetailClicked = true;
				}else if("img".equalsIgnoreCase(type)){
					updateImgsUI();
					isImgsClicked = true;
				}else if("map".equalsIgnoreCase(type)){
					updateMapUI();
					isMapClicked = true;
				}
			}else if(net_work_status==-1){
				Toast.makeText(HotelDetailActivity.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();	
			}else{
				Toast.makeText(HotelDetailActivity.this, R.string.net_data_error, Toast.LENGTH_SHORT).show();	
			}
			title_tv.setText("酒店详情");
		}
	}
	
	/**
	 * Constructing the adapter creates the image loader that both the grid cells and the big image
	 * popup use, so asyncImageLoader stays null until a photo grid exists. Its count follows
	 * hdh.hi.imgs, and items are identified by position.
	 */
	public class ImageAdapter extends BaseAdapter {
        public ImageAdapter() {
        	asyncImageLoader = new AsyncImageLoader("",HotelDetailActivity.this);
        }

        public int getCount() {
            return hdh.hi.imgs.size();
        }
        
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        
        public View getView(final int position, View convertView,
                ViewGroup parent) {
        	String url = hdh.hi.imgs.get(position).url;
        	RelativeLayout rl_view = (RelativeLayout) convertView;
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					 RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 4;
			params.topMargin = 4;
        	// A new cell is a relative layout with the thumbnail first, holding a placeholder and
        	// its URL as tag, then a zoom badge 4 pixels in from the top left.
        	if(rl_view==null){
        		rl_view = new RelativeLayout(HotelDetailActivity.this);
        		rl_view.setLayoutParams(new AbsListView.LayoutParams(
                        imgs_item_height, imgs_item_height-14));
        		ImageView hotel_img_small = new ImageView(HotelDetailActivity.this);
                hotel_img_small.setLayoutParams(new AbsListView.LayoutParams(
                		imgs_item_height, imgs_item_height-14));
                hotel_img_small.setImageResource(R.drawable.deloading);
                hotel_img_small.setTag(url);
        		rl_view.addView(hotel_img_small);
        		ImageView zoom_img = new ImageView(HotelDetailActivity.this);
        		zoom_img.setImageResource(R.drawable.add_g);
        		rl_view.addView(zoom_img,params);
        	}
        	// The tag set on the small image lets the callback find it by URL; a cached picture goes
        	// straight on this cell's own small image, which is not in the grid yet.
        	Drawable cachedImage = asyncImageLoader.loadDrawable(url,
    				new AsyncImageLoader.ImageCallback() {
    					@Override
    					public void imageLoaded(Drawable imageDrawable,
    							String imageUrl) {
    						// The callback searches the whole grid by URL tag, so it reaches the
    						// cell once it is attached; a null result means no visible cell
    						// carries that URL.
    						ImageView imageViewByTag = (ImageView) gimg
    								.findViewWithTag(imageUrl);
    						if (imageViewByTag != null) {
    							imageViewByTag.setImageDrawable(imageDrawable);
    						}
    					}
    				});
    		if (cachedImage != null) {
    			((ImageView) rl_view.getChildAt(0)).setImageDrawable(cachedImage);
    		}
            return rl_view;
        }
    }
}
