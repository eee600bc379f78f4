/*
 * Finds the device's location through the AMap location proxy, reverse-geocodes the fix to a city
 * from the bundled Citys.xml asset, and hosts three tabs (a clear placeholder, a hotel list and a
 * hotel map) that a radio group switches between. onResume calls toLocation, which registers the
 * listener on the first enabled gps or lbs provider; if there is none, a timer and handler show a
 * prompt. Each fix goes to loadLocationData, which starts at most one GetLocationTask per five
 * seconds. The task fills city_id, city_txt, latitude and longitude in the background, then ends
 * locating, checks the list tab and removes updates. The isLocationing and isLoading flags gate
 * tab switches and the relocate button.
 */
package com.hotel;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.geocoder.Geocoder;
import com.amap.mapapi.location.LocationManagerProxy;
import com.hotel.util.SysUtil;
import com.hotel.util.xmlhandler.CityXMLHandler;
import com.hotel.util.xmlhandler.WhereListHotelXMLHandler;
import com.hotel.vo.City;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class WhereAmIActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * These tags tie each TabSpec added in onCreate to the setCurrentTabByTag calls below.
	 */
	private static final String TAB_TAG_CLEAR = "tab_tag_clear";
	private static final String TAB_TAG_LIST = "tab_tag_list";
	private static final String TAB_TAG_MAP = "tab_tag_map";
	private ImageButton rightBtn = null;
	private CityXMLHandler cityXmlHandler = null;
	/**
	 * Set by GetLocationTask to the matched City's zhuna_id and name; both stay null when no city
	 * matches.
	 */
	public String city_id = null;
	public String city_txt = null;

	private LocationListener locationListener = null;
	private LocationManagerProxy locationManager = null;
	/**
	 * These are the chosen geocoded address's coordinates, not the raw fix; onCheckedChanged
	 * ignores tab picks while either is null.
	 */
	public Double latitude = null, longitude = null;
	public WhereListHotelXMLHandler lhx = null;
	private LayoutInflater mInflater = null;
	public ProgressBar pbar = null;
	public TextView title_tv = null;
	/**
	 * Set true only when a city matched; while true, the map tab refuses to open.
	 */
	public boolean isLoading = false;
	private RadioGroup mainTab;
	private TabHost mTabHost;
	private Intent mClearIntent;
	private Intent mMapIntent;
	private Intent mListIntent;
	private RadioButton rb_list;
	/**
	 * Stays true from creation until the first GetLocationTask finishes, blocking tab switches and
	 * the relocate button.
	 */
	private boolean isLocationing = true;
	/**
	 * Starting at -1 lets the first fix always pass the five-second throttle in loadLocationData.
	 */
	long lastTime = -1;

	/**
	 * Every started task is kept here so onDestroy can cancel it.
	 */
	ArrayList<AsyncTask> lats = new ArrayList<AsyncTask>();

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			final View pwv = mInflater.inflate(R.layout.confirm, null);
			final PopupWindow pw = new PopupWindow(pwv, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			pw.setFocusable(true);
			pw.setBackgroundDrawable(new BitmapDrawable(getResources()));
			((TextView) pwv.findViewById(R.id.content))
					.setText("检测到您没有开启定位功能，请开启！");
			Button b = (Button) pwv.findViewById(R.id.sure_btn);
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
					Intent setting = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(setting);
					WhereAmIActivity.this.finish();
				}
			});
			// Cancel only dismisses, leaving the activity without location updates until the next
			// onResume.
			Button b1 = (Button) pwv.findViewById(R.id.cancel_btn);
			b1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
				}
			});
			pw.showAtLocation(pwv, Gravity.CENTER, 0, 0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.where_am_i);

		ImageButton fh_btn = (ImageButton) findViewById(R.id.left_btn);

		fh_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WhereAmIActivity.this.finish();
			}
		});

		mainTab = (RadioGroup) this.findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);
		rb_list = (RadioButton) findViewById(R.id.radio_list);

		mClearIntent = new Intent(this, ClearActivity.class);
		mListIntent = new Intent(this, WhereListHotelActivity.class);
		mMapIntent = new Intent(this, WhereMapHotelActivity.class);
		mInflater = LayoutInflater.from(this);
		this.title_tv = (TextView) findViewById(R.id.title_tv);
		this.pbar = (ProgressBar) findViewById(R.id.pbar);
		rightBtn = (ImageButton) findViewById(R.id.right_btn);
		mTabHost = this.getTabHost();
		// The clear tab is added first, so it is the tab shown before any location result.
		mTabHost.addTab(buildTabSpec(TAB_TAG_CLEAR, "", mClearIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_LIST, "", mListIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_MAP, "", mMapIntent));
		rightBtn.setImageResource(R.drawable.bxwx);
		// Relocate restarts this activity with no transition in either direction, so onCreate and
		// onResume run again and locating starts over; it is refused while a fix is still pending.
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLocationing) {
					Intent intent = new Intent();
					intent.setClass(WhereAmIActivity.this, WhereAmIActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					WhereAmIActivity.this.finish();
					WhereAmIActivity.this.overridePendingTransition(0, 0);
				} else {
					Toast.makeText(WhereAmIActivity.this,
							"定位中, 请稍候...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// A parse or open failure is only printed, so city matching may later find nothing.
		cityXmlHandler = new CityXMLHandler();
		InputStream inputStream = null;
		try {
			inputStream = this.getAssets().open("Citys.xml");
			SysUtil.parseXML(inputStream, cityXmlHandler);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		locationManager = LocationManagerProxy.getInstance(this);

		locationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {
				// Null fixes are dropped; the other callbacks do nothing.
				if (location != null) {
					loadLocationData(location);
				}
			}
		};
	}

	private TabSpec buildTabSpec(String tag, String resLabel,
			final Intent content) {
		return mTabHost.newTabSpec(tag).setIndicator(resLabel)
				.setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A pick of the clear tab, or any pick before coordinates exist, changes nothing.
		if (checkedId != R.id.radio_clear && longitude != null
				&& latitude != null) {
			if (isLocationing) {
				Toast.makeText(this, "定位中, 请稍候...", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			switch (checkedId) {
			case R.id.radio_list:
				this.mTabHost.setCurrentTabByTag(TAB_TAG_LIST);
				break;
			case R.id.radio_map:
				if (isLoading) {
					Toast.makeText(this, "数据载入中, 请稍候...", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				this.mTabHost.setCurrentTabByTag(TAB_TAG_MAP);
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		// Updates are removed in both onPause and onStop, and the prompt's timer is cancelled.
		// toLocation in onResume registers them again.
		locationManager.removeUpdates(locationListener);
		// The timer exists only when toLocation found no usable provider.
		if (timer != null) {
			timer.cancel();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		locationManager.removeUpdates(locationListener);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		toLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(locationListener);
		if(lats != null){
			// cancel(true) also interrupts a task still in doInBackground; finished tasks are
			// unaffected.
			for (AsyncTask at : lats) {
				if (at != null) {
					at.cancel(true);
				}
			}
		}
	}

	private void loadLocationData(Location location) {
		long currTime=Calendar.getInstance().getTimeInMillis();
		// Whole seconds are compared: with lastTime 4000 and currTime 10000, 6 > 5 and a task
		// starts; with a gap of 5999 ms the division gives 5 and the fix is skipped.
		if((currTime-lastTime)/1000>5){
			GetLocationTask glt = new GetLocationTask();
			lats.add(glt);
			glt.execute(location);
			lastTime=currTime;
		}
	}

	private class GetLocationTask extends AsyncTask<Location, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// Each run resets the screen to the clear tab with no radio checked; the -1 id from
			// clearCheck matches no case in onCheckedChanged.
			WhereAmIActivity.this.mTabHost.setCurrentTabByTag(TAB_TAG_CLEAR);
			mainTab.clearCheck();
			title_tv.setText("准备处理定位...");
			pbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Location... params) {
			Geocoder coder = new Geocoder(WhereAmIActivity.this);
			List<Address> lstAddress = null;
			boolean is_matched = false;
			Address adsLocation = null;
			try {
				// Up to three candidate addresses are requested for the fix.
				lstAddress = coder.getFromLocation(params[0].getLatitude(),
						params[0].getLongitude(), 3);
			} catch (AMapException e) {
				e.printStackTrace();
				// No answer at all, which onPostExecute tells apart from no city matched.
				return null;
			}
			if (lstAddress != null) {
				for (int i = 0; i < lstAddress.size(); i++) { // 取第一个带坐标的 POI 地址，没有则取最后一个
					adsLocation = lstAddress.get(i);
					String pr = adsLocation.getPremises();
					if (pr != null && pr.equals("POI") && adsLocation.hasLatitude()) {
						break;
					}

				}
				if (adsLocation != null) {
					String result = adsLocation.getLocality();// 得到城市名
					if (result != null && !"".equals(result)) {
						// A city matches when the locality contains its name, e.g. locality
						// "Hangzhou City" contains "Hangzhou". The break leaves only the current
						// list; later lists are still scanned.
						Iterator<Map.Entry<String, ArrayList<City>>> iterator = WhereAmIActivity.this.cityXmlHandler.hm_citys
								.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, ArrayList<City>> entry = iterator.next();
							ArrayList<City> citys = entry.getValue();
							for (City city : citys) {
								if (result.contains(city.name)) {
									is_matched = true;
									WhereAmIActivity.this.city_id = city.zhuna_id;
									WhereAmIActivity.this.city_txt = city.name;
									break;
								}
							}
						}
					}
					// Coordinates are stored even when no city matched, which is enough to unlock
					// the list tab.
					latitude = adsLocation.getLatitude();
					longitude = adsLocation.getLongitude();
				}
			}
			// False covers a null address list, an empty locality and no matching city.
			return is_matched;
		}

		@Override
		protected void onPostExecute(Boolean is_matched) {
			super.onPostExecute(is_matched);
			// isLocationing is cleared before rb_list is checked, so the onCheckedChanged call
			// that the check fires is not rejected and opens the list tab.
			isLocationing = false;
			rb_list.setChecked(true);
			mTabHost.setCurrentTabByTag(TAB_TAG_LIST);
			// A null result came from a geocoder exception and gets the network-error text; false
			// gets the no-hotels message.
			if (Boolean.TRUE.equals(is_matched)) {
				isLoading = true;
			} else {
				Toast.makeText(WhereAmIActivity.this, is_matched == null ? getString(R.string.net_work_error)
						: "您所在的区域没有找到酒店", Toast.LENGTH_SHORT).show();
				pbar.setVisibility(View.GONE);
				title_tv.setText("定位结束");
			}
			// Updates stop after the first answer; locating again needs onResume or the relocate
			// button.
			locationManager.removeUpdates(locationListener);
		}
	}

	private void toLocation() {
		// Only enabled providers are returned, and the first one named gps or lbs is used.
		List<String> providers = locationManager.getProviders(true);
		boolean is_has_provider = false;
		for (String provider : providers) {
			if ("gps".equals(provider)
					|| "lbs".equals(provider)) {
				is_has_provider = true;
				title_tv.setText("正在定位...");
				// Updates are asked for at most every 6000 ms or every 100 m of movement.
				locationManager.requestLocationUpdates(provider, 6000, 100,
						locationListener);
				break;
			}
		}
		if (!is_has_provider) {
			// The TimerTask runs on the timer's own thread after 100 ms, so it only posts a
			// message and leaves the popup work to mHandler.
			timer = new Timer();
			timer.schedule(new InitPopupWindow(), 100);
		}
	}
	private Timer timer = null;

	private class InitPopupWindow extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			mHandler.sendMessage(message);
		}
	}
}
