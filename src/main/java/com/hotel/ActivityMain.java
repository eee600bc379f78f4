/*
 * Runs the home search screen. onCreate loads the last city from the "search_hotel_if" preferences
 * and sets the default stay to check-in tomorrow and check-out on the later day. It then wires the
 * city picker, whose result comes back through onActivityResult, the two date pickers and the
 * search button. The search button saves the city and starts ListHotelActivity with a filled
 * HotelIf. The check-in list below is fed by zus_for_show. That list is filled by setShowData from
 * the intent extra, from the cached loading.xml, or from a download in GetLoadingTask, and
 * SlowAdapter reads it. The header button opens a grid popup whose positions gotoSys handles, and
 * the back key asks before exiting the process.
 */
package com.hotel;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.hotel.util.DateUtil;
import com.hotel.util.FileUtils;
import com.hotel.util.HotelParException;
import com.hotel.util.SysUtil;
import com.hotel.util.xmlhandler.LoadingXMLHandler;
import com.hotel.vo.HotelDay;
import com.hotel.vo.HotelIf;
import com.hotel.vo.KV;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ActivityMain extends BaseActivity {

	/**
	 * Request codes that onActivityResult uses to tell the city picker's reply from the order
	 * search's reply.
	 */
	private static final int GET_CITY = 0;

	private static final int SEARCH_ORDER = 1;

	/**
	 * mDay holds the check-in date shown in cid_text, and dDay holds the check-out date shown in
	 * cil_text. Their month field uses Calendar's zero-based month, the same one DatePickerDialog
	 * takes.
	 */
	private HotelDay dDay, mDay;

	private SlowAdapter sAdapter = null;
	private TextView city_tv = null, cid_text = null, cil_text = null;
	private LayoutInflater mInflater = null;
	private ImageView left_header_btn = null;
	private PopupWindow pw_quit = null;

	/**
	 * Caps how many check-in rows are shown.
	 */
	private int count = 5;
	/**
	 * Written by GetLoadingTask on its worker thread and read in onPostExecute. 1 means the
	 * download worked, -1 an IOException, and 0 a parse failure.
	 */
	private int net_work_status = 0;
	private String today = "";
    private LoadingXMLHandler lxh = null;
    private HotelIf hif = null;
    /**
     * The only list SlowAdapter reads. setShowData clears and refills it in place and never
     * replaces it, so the adapter stays bound to it.
     */
    private ArrayList<String[]> zus_for_show = null;
    /**
     * Every task started here is kept so onDestroy can cancel it.
     */
    ArrayList<AsyncTask> lats = new ArrayList<AsyncTask>();

    /**
     * A null argument leaves the current rows alone. Otherwise the first min(count, size) rows are
     * copied: with count 5, a list of 8 gives rows 0 to 4 and a list of 3 gives all three. The
     * loop counts from 1, which is why it reads index i-1.
     */
    private void setShowData(ArrayList<String[]> zus){
    	if(zus != null){
			zus_for_show.clear();
			  for(int i=1;i<=count && i<=zus.size();i++){
				  zus_for_show.add(zus.get(i-1));
			  }
    	}
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// This must exist before the setShowData call below, which clears it.
		zus_for_show = new ArrayList<String[]>();

		  Intent intent = getIntent();
		  if(intent!=null){
		    	@SuppressWarnings("unchecked")
				ArrayList<String[]> zus = (ArrayList<String[]>)intent.getSerializableExtra("data");
                setShowData(zus);
		  }

		mInflater = LayoutInflater.from(this);
		View pwv = mInflater.inflate(R.layout.list_sys, null);
		// MyPopupWindow puts the header icon back to its normal image whenever the popup is
		// closed.
		final MyPopupWindow pw = new MyPopupWindow(pwv);
		pw.setFocusable(true);
		// A PopupWindow needs a background to react to outside touches and the back key. An empty
		// BitmapDrawable gives it one that draws nothing.
		pw.setBackgroundDrawable(new BitmapDrawable(getResources()));
		pwv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		final GridView gv = (GridView) pwv.findViewById(R.id.list_view_sys);
		left_header_btn = (ImageView) findViewById(R.id.main_sys_btn);
		left_header_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				pw.showAsDropDown(v);

				left_header_btn.setImageResource(R.drawable.left_header_btn_p);
				// The adapter is rebuilt on each open. The tapped grid position goes straight to
				// gotoSys, so the item order in getAdapter must match the switch cases there.
				gv.setAdapter(getAdapter());
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						pw.dismiss();

						gotoSys(arg2);
					}
				});

			}
		});
		 lxh = new LoadingXMLHandler();
		 ListView zhuruListView = (ListView) findViewById(R.id.zhuru);
		  sAdapter = new SlowAdapter();
		  zhuruListView.setAdapter(sAdapter);
		hif = new HotelIf();


		// When nothing has been saved yet, the stored city id and city name fall back to the
		// defaults given here.
		SharedPreferences data = getSharedPreferences("search_hotel_if", Context.MODE_PRIVATE);
		hif.city_id = data.getString("city_id","0101");
		city_tv = (TextView) findViewById(R.id.cic_text);
		city_tv.setText(data.getString("city","北京"));

		View v = findViewById(R.id.input_city);
		ViewGroup.LayoutParams params = v.getLayoutParams();
		// On screens taller than 1000 pixels, this row and the rows below are given fixed, larger
		// pixel heights.
		if(dm.heightPixels>1000){
			 params.height = 145;
			 v.invalidate();
		}
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ActivityMain.this, CityActivity.class);
				startActivityForResult(intent,GET_CITY);
			}
		});

		// From the current time, check-in defaults to tomorrow and check-out to
		// DateUtil.getDay(today, 2). Both are converted to a year, a zero-based month and a day.
		today = DateUtil.getCurrentTime();

		Calendar tomorCal = DateUtil.getTomorrow(today);
		mDay = new HotelDay(tomorCal.get(Calendar.YEAR), tomorCal.get(Calendar.MONTH), tomorCal.get(Calendar.DAY_OF_MONTH));
		Calendar alterCal = DateUtil.getCalendar(DateUtil.getDay(today,2));
		dDay = new HotelDay(alterCal.get(Calendar.YEAR), alterCal.get(Calendar.MONTH), alterCal.get(Calendar.DAY_OF_MONTH));

		cid_text = (TextView) findViewById(R.id.cid_text);
		cid_text.setText(mDay.toHotelDateString());
		v = findViewById(R.id.input_cid);
		params = v.getLayoutParams();
		if(dm.heightPixels>1000){
			 params.height = 125;
			 v.invalidate();
		}
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ComeInDatePickerFragment cidpFragment = new ComeInDatePickerFragment();
				cidpFragment.show(getFragmentManager(), "dialog");
			}
		});

		cil_text = (TextView) findViewById(R.id.cil_text);
		cil_text.setText(dDay.toHotelDateString());
		v = findViewById(R.id.input_cil);
		params = v.getLayoutParams();
		if(dm.heightPixels>1000){
			 params.height = 125;
			 v.invalidate();
		}
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ComeOutDatePickerFragment codpFragment = new ComeOutDatePickerFragment();
				codpFragment.show(getFragmentManager(), "dialog");
			}
		});

		v = findViewById(R.id.btm_cil);
		params = v.getLayoutParams();
		if(dm.heightPixels>1000){
			 params.height = 180;
			 v.invalidate();
		}
		Button btn = (Button)findViewById(R.id.search_btn);
		params = btn.getLayoutParams();
		if(dm.heightPixels>1000){
			 params.height = 112;
			 btn.invalidate();
		}
		btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	 // Nothing is saved or launched unless SysUtil.validateDates accepts both dates.
            	 boolean valid_dates = SysUtil.validateDates(cid_text,cil_text, ActivityMain.this);
            	   if(valid_dates){
  					// The city is saved only after the dates pass validation. commit writes it
  					// synchronously before the next screen opens.
  					SharedPreferences.Editor editor = getSharedPreferences("search_hotel_if", Context.MODE_PRIVATE).edit();
  					editor.putString("city_id", hif.city_id)
  					.putString("city", city_tv.getText().toString().trim()).commit();

					Intent intent = new Intent();
					// The dates are taken from the displayed text, in the toHotelDateString
					// format, not from mDay and dDay.
					hif.tm1 = cid_text.getText().toString();
					hif.tm2 = cil_text.getText().toString();

					intent.putExtra("hif", hif);
					intent.putExtra("cityName", city_tv.getText().toString().trim());
					intent.setClass(ActivityMain.this,ListHotelActivity.class);
					 startActivity(intent);
            	   }
            }
        }
        );
		  // Rows passed in the intent are used first, then the cached file, and only then a
		  // download. If the cached file exists but fails to parse, the list stays empty and no
		  // download is started.
		  if(zus_for_show!= null&& zus_for_show.size()>0){
			  sAdapter.notifyDataSetChanged();
		  }else{
			  File file = FileUtils.getFile("loading.xml");
			  if (file.exists()) {
				  try {
					SysUtil.readFile_XML(file, lxh);
					setShowData(lxh.zus);
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				sAdapter.notifyDataSetChanged();
			    }else{

			    	GetLoadingTask glt = new GetLoadingTask();
			    	lats.add(glt);
			    	 glt.execute();
			    }
		     }
	}

	@Override
	protected void onResume() {
		// Cache file name prefixes. When more than 1000 such files exist, a toast asks the user to
		// clear the cache under Menu, software settings.
		String[] qz = {"hotel_xml_","review_","promotion_","price_","hotel_","wel_"};
		if(FileUtils.countCacheFile(qz)>1000){
			Toast.makeText(this, "缓存过大，请在“Menu->软件设置”里面清除", Toast.LENGTH_LONG).show();
		}
		super.onResume();
		 MobclickAgent.setAutoLocation(false);
		 MobclickAgent.onResume(this);
	}
	@Override
	  public void onPause() {
	      super.onPause();
	      MobclickAgent.onPause(this);
	  }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no data is ignored for both request codes.
		if (data != null) {

			  if (requestCode == GET_CITY) {
					// In the KV, v is the name that is shown and k is the city id used for
					// searching.
					KV c = (KV) data.getSerializableExtra("c");
					if (c != null) {
						city_tv.setText(c.v);
						hif.city_id = c.k;
					}
				} else if (requestCode == SEARCH_ORDER) {

					// When the returned action is "0", the order list does not open. Any other
					// action opens ListOrderActivity with the guest and mobile that were returned.
					if(!"0".equals(data.getAction())){
						String guest = data.getStringExtra("guest");
						String mobile = data.getStringExtra("mobile");
						Intent toOrderList = new Intent();
						toOrderList.setClass(ActivityMain.this, ListOrderActivity.class);
						toOrderList.putExtra("guest", guest);
						toOrderList.putExtra("mobile", mobile);
						startActivity(toOrderList);
					}
				  }

		  }
	}

	/**
	 * The fragment is a non-static inner class so it can change mDay, dDay and the text views
	 * directly, which is why the lint warning is suppressed. If the new check-in leaves
	 * DateUtil.distanceDays at zero or less against the current check-out, check-out is moved to
	 * the day after check-in.
	 */
	@SuppressLint("ValidFragment")
	public class ComeInDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        return new DatePickerDialog(getActivity(), this,
	        		mDay.year, mDay.month,mDay.day);
	    }
		public void onDateSet(DatePicker view, int year, int month, int day) {
			mDay.year = year;
			mDay.month = month;
			mDay.day = day;
		String mText = mDay.toHotelDateString();
		cid_text.setText(mText);

		int countDay = DateUtil.distanceDays(dDay.toHotelDateString(),mText);

		if(countDay<=0){
			Calendar c = DateUtil.getTomorrow(mText);
			dDay = new HotelDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			cil_text.setText(dDay.toHotelDateString());

		}
		}
	}
	/**
	 * Changes only the check-out date. Whether it falls after check-in is checked later by
	 * SysUtil.validateDates, when search is pressed.
	 */
	@SuppressLint("ValidFragment")
	public class ComeOutDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        return new DatePickerDialog(getActivity(), this,
	                dDay.year, dDay.month, dDay.day);
	    }
		public void onDateSet(DatePicker view, int year, int month, int day) {
			dDay.year = year;
			dDay.month = month;
			dDay.day = day;
		cil_text.setText(dDay.toHotelDateString());
		}
	}
	/**
	 * cancel(true) also interrupts a task that is still running, so its onPostExecute does not
	 * touch views after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(lats!= null){
		for(AsyncTask at:lats){
			if(at!=null){
				at.cancel(true);
			}
		}
		}

	}
	private Handler quitHandler_to = new Handler();

		/**
		 * Ends the whole process, not only this activity. It is posted 10 ms after the confirm
		 * popup is dismissed.
		 */
		final private Runnable quitRunnable_to = new Runnable() {
			public void run() {
				System.exit(0);
			}
		};
	private void quit() {
		View pwv = mInflater.inflate(R.layout.confirm, null);
		if (pw_quit == null) {
			// 第一次初始化需要初始化宽高
			pw_quit = new PopupWindow(pwv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		TextView c = (TextView) pwv.findViewById(R.id.content);
		c.setText("您确定要退出吗？");
		Button b = (Button) pwv.findViewById(R.id.sure_btn);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pw_quit.dismiss();
				quitHandler_to.postDelayed(quitRunnable_to, 10);
			}
		});
		Button b1 = (Button) pwv.findViewById(R.id.cancel_btn);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pw_quit.dismiss();
			}
		});

		// The window toggles: a back press while it is open closes it, and the next one opens it
		// again.
		if (pw_quit.isShowing()) {
			pw_quit.dismiss();
		} else {
			pw_quit.showAtLocation(pwv, Gravity.CENTER, 0, 0);
		}

	}
		/**
		 * Each row is a String array. Elements 0 and 1 fill the first two text views. Element 2
		 * equal to "2" shows a green checked-out label, and any other value shows a red checked-in
		 * label.
		 */
		private class SlowAdapter extends BaseAdapter {

			  @Override
			  public int getCount() {
			    return zus_for_show.size();
			  }

			  @Override
			  public Object getItem(int position) {
			    return zus_for_show.get(position);
			  }

			  @Override
			  public long getItemId(int position) {
			    return position;
			  }

			  @Override
			  public View getView(int position, View convertView, ViewGroup parent) {
				    String[] zus = (String[]) getItem(position);
				    View view;
				    // A recycled row view is reused, and all three texts and the colour are set
				    // again for each row.
				    if (convertView == null) {
				      view = mInflater.inflate(R.layout.zhuru, null);
				    } else {
				      view = convertView;
				    }
					TextView tr1 = (TextView) view.findViewById(R.id.tr1);
					TextView tr2 = (TextView) view.findViewById(R.id.tr2);
					TextView tr3 = (TextView) view.findViewById(R.id.tr3);
					tr1.setText(zus[0]);
					tr2.setText(zus[1]);
					if("2".equals(zus[2])){
						tr3.setTextColor(0xFF5DC800);
						tr3.setText("已离店");
					}else{
						tr3.setTextColor(0xFFFD808C);
						tr3.setText("已入住");
					}
					return view;
			  }
			}


		  /**
		   * Downloads the loading XML, saves it as loading.xml and parses it into lxh. Each
		   * exception type sets net_work_status to a different value, and onPostExecute then
		   * updates the list on the UI thread. Only a network failure shows a toast, and parse
		   * failures leave the list as it was.
		   */
		  private class GetLoadingTask extends AsyncTask<Void, Void, Void> {
			  @Override
				protected Void doInBackground(Void... params) {

					  try {
						  SysUtil.readURL_saveFile_XML("http://api.hotel.example/the_new_loading.xml","loading.xml", lxh,ActivityMain.this);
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

			        if(net_work_status == 1){
						setShowData(lxh.zus);
						sAdapter.notifyDataSetChanged();
			    	}else if(net_work_status == -1){
			    		Toast.makeText(ActivityMain.this, "网络链接出问题", Toast.LENGTH_SHORT).show();
			    	}
				}
		  }
		/**
		 * Every way of closing the popup goes through dismiss, so the header icon is always
		 * restored here.
		 */
		private class MyPopupWindow extends PopupWindow {
			public MyPopupWindow(View view) {
				super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}

			@Override
			public void dismiss() {
				left_header_btn.setImageResource(R.drawable.left_header);
				super.dismiss();
			}

		};
	/**
	 * Back opens the quit confirmation. super is never called, and the method returns false for
	 * every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/* 按下的如果是BACK */
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			quit();
		}
		return false;
	}

	/**
	 * Each position comes from the grid built by getAdapter: 0 nearby hotels, 1 order search (its
	 * result comes back as SEARCH_ORDER), 2 favourites, 3 subway, 4 browsing history.
	 */
	private void gotoSys(int t) {
		switch (t) {
		case 0:
			Intent intent = new Intent(this, WhereAmIActivity.class);
			startActivity(intent);
			break;
		case 1:

			intent = new Intent(this, SearchOrderActivity.class);
			startActivityForResult(intent, SEARCH_ORDER);

			break;
		case 2:
			Intent fav = new Intent(this, FavActivity.class);
			startActivity(fav);
			break;
		case 3:
			Intent itemLable = new Intent(this, SubwayActivity.class);
			itemLable.putExtra("city_id", hif.city_id);
			String t_city = city_tv.getText().toString().trim();
 			// Only a name with exactly one dash is cut: "A-B" gives "B", while "A" and "A-B-C" are
 			// sent unchanged.
 			String[] tt = t_city.split("-");
			if(tt.length==2){
				t_city=tt[1];
			}
			itemLable.putExtra("city_txt", t_city);
			startActivity(itemLable);
			break;
		case 4:
			Intent vs = new Intent(this, ViewHistoryActivity.class);
		   startActivity(vs);
			break;
		}
	}
		/**
		 * Builds five icon and label entries for the side grid. Their list order sets the
		 * positions that gotoSys switches on.
		 */
		private ListAdapter getAdapter() {
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map4 = new HashMap<String, Object>();
			map4.put("ico", R.drawable.wwx);
			map4.put("txt", "周边酒店");
			listItem.add(map4);
			HashMap<String, Object> map5 = new HashMap<String, Object>();
			map5.put("ico", R.drawable.ddd);
			map5.put("txt", "订单查询");
			listItem.add(map5);
			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("ico", R.drawable.ffav);
			map1.put("txt", "收藏酒店");
			listItem.add(map1);
			HashMap<String, Object> map2 = new HashMap<String, Object>();
			map2.put("ico", R.drawable.train);
			map2.put("txt", "地铁周边");
			listItem.add(map2);
			HashMap<String, Object> map6 = new HashMap<String, Object>();
			map6.put("ico", R.drawable.view_history);
			map6.put("txt", "浏览历史");
			 listItem.add(map6);
			SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
					R.layout.item_sys, new String[] { "ico", "txt" }, new int[] {
							R.id.ico, R.id.txt });

			return listItemAdapter;
		}
}
