/*
 * Runs the booking screen for one room plan of one hotel, from the Hotel, Room and Plan passed in
 * the starting Intent. onCreate lists each night's price, lets the guest change the room count
 * from 1 to 20 and rescales the prices, and prefills the guest's name and mobile from shared
 * preferences, which onStop writes back. Submitting checks the form, asks for confirmation in a
 * popup, then runs ValidateTask. ValidateTask posts the stay to a validation endpoint and, on an
 * "OK" result code, opens PostOrderActivity with a PostOrder built from the same fields. Every
 * task it starts is kept in lats so onDestroy can cancel it.
 */
package com.hotel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.hotel.util.DateUtil;
import com.hotel.util.StringUtil;
import com.hotel.vo.Hotel;
import com.hotel.vo.PostOrder;
import com.hotel.vo.Room;
import com.hotel.vo.Room.DP;
import com.hotel.vo.Room.Plan;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class BookActivity extends Activity {

	/**
	 * Number of rooms booked; the minus and plus buttons keep it within 1..room_count_limit.
	 */
	private int room_count = 1;
	private int room_count_limit = 20;
	private TextView count_tv = null;
	private LinearLayout ll = null;
	private TextView total_price = null;
	/**
	 * Order total as last shown on screen, sum of nightly price times room_count; the confirm
	 * popup, the validation request and the PostOrder all read it.
	 */
	private int totalPrice = 0;

	private Hotel hotel = null;
	private Room r = null;
	private Plan plan = null;

	private EditText customer_name_et = null;
	private EditText customer_mobile_et = null;
	private EditText cc_user_id_et = null;
	private Spinner in_hotel_sp = null;
	private TextView day_room_count = null;

	/**
	 * Day count between check-out (tm2) and check-in (tm1), set once in onCreate; the room-nights
	 * label shows dc * room_count.
	 */
	private int dc = 0;
	/**
	 * Check-in date, the first nightly entry of the plan; tm2 is check-out, one day after the last
	 * entry.
	 */
	private String tm1 = null;
	private String tm2 = null;
	
	/**
	 * Shake animation, loaded on first failed check and reused by every later one.
	 */
	private Animation anim = null;
	/**
	 * Substrings that reject a guest name when any appears in it.
	 */
	private String[] filters = {"操你", "靠你", "我靠", "我操", "fuck", "草泥马", "日你", "狗日"};
	/**
	 * Invisible prefix for every night row after the first, so the dates line up under the
	 * coloured check-in label.
	 */
	private String _blank = "<font color='#BAE5FE'>(入住)</font>&nbsp;";
	
	
	private ProgressDialog pd = null;
	/**
	 * Outcome of the last ValidateTask: 1 when a response was read, -1 on an IOException, 0 on a
	 * parse or index error.
	 */
	private int net_work_status = 0;
	/**
	 * ResultCode read from the "Result" object of the validation response; stays null if no
	 * response was parsed.
	 */
	private String resultCode = null;
	
	// for destory
	ArrayList<AsyncTask> lats = new ArrayList<AsyncTask>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Intent intent = getIntent();
		hotel = (Hotel) intent.getSerializableExtra("hotel");

		// Hotels whose name contains this chain marker get a layout that also holds the ID-number
		// field; the same test later decides whether that field is required and sent.
		if (hotel.name.contains("7天连锁")) {
			setContentView(R.layout.day7book);
		} else {
			setContentView(R.layout.book);
		}
		
		DisplayMetrics dm = getResources().getDisplayMetrics();

		r = (Room) intent.getSerializableExtra("room");
		plan = (Plan) intent.getSerializableExtra("plan");

		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("提交酒店订单");

		ProgressBar pbar = (ProgressBar) findViewById(R.id.pbar);
		pbar.setVisibility(View.GONE);

		ImageButton fh_btn = (ImageButton) findViewById(R.id.left_btn);
		fh_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton home = (ImageButton) findViewById(R.id.right_btn);
		home.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent main_intent = new Intent(BookActivity.this, ActivityMain.class);
				main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(main_intent);
			}
		});

		// Needs at least one nightly entry in plan.dps. The last date is moved one day forward
		// with DateUtil.getDay to form the check-out date.
		tm1 = plan.dps.get(0).date;
		tm2 = DateUtil.getDay(plan.dps.get(plan.dps.size() - 1).date, 1);

		TextView book_hotel_content = (TextView) findViewById(R.id.book_hotel_content);
		book_hotel_content.setText(hotel.name);

		TextView room_type_content = (TextView) findViewById(R.id.room_type_content);
		room_type_content.setText(r.title + ", " + r.bed);

		int total = 0;
		ll = (LinearLayout) findViewById(R.id.list_price);
		int i = 0;
		// Each night row is tagged with its date so the room-count handlers can find it again with
		// findViewWithTag and redraw it.
		for (DP dp : plan.dps) {
			TextView tv = new TextView(this);
			tv.setTag(dp.date);
			tv.setTextSize(17);
			tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			String ps;
			// A price of 0 shows the full marker instead of an amount and adds nothing to the
			// total.
			if (dp.price == 0)
				ps = "(满房)";
			else 
				ps = "￥" + dp.price;
			
			String qz;
			// Only the first row, the check-in night, gets the coloured check-in label.
			if (i == 0)
				qz = "<font color='#FF9538'>(入住)</font>&nbsp;";
			else 
				qz = _blank;
			tv.setText(Html.fromHtml(qz + dp.date + ": " + "<font color='#FF9538'>" + ps + "</font>"));
			ll.addView(tv);
			
			total += dp.price;
			i++;
		}

		// Extra check-out row tagged with tm2; it always shows ￥0 and is never rescaled.
		TextView tv = new TextView(this);
		tv.setTag(tm2);
		tv.setTextSize(17);
		tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tv.setText(Html.fromHtml("<font color='#FF9538'>(离店)</font>&nbsp;" + tm2 + ": " + "<font color='#FF9538'>￥0</font>"));
		ll.addView(tv);

		total_price = (TextView) findViewById(R.id.total_price);
		total_price.setText("￥" + total);
		totalPrice = total;

		TextView day_count = (TextView) findViewById(R.id.day_count);
		dc = DateUtil.distanceDays(tm2, tm1);
		day_count.setText(dc + "");

		day_room_count = (TextView) findViewById(R.id.day_room_count);
		day_room_count.setText(dc + "");

		in_hotel_sp = (Spinner) findViewById(R.id.in_hotel_sp);
		ArrayAdapter<CharSequence> adp = ArrayAdapter.createFromResource(this, R.array.times, android.R.layout.simple_spinner_item);
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		in_hotel_sp.setAdapter(adp);
		// Preselects the fourth arrival-time entry; ValidateTask reads this position to build the
		// arrival window.
		in_hotel_sp.setSelection(3, true);

		count_tv = (TextView) findViewById(R.id.count_tv);

		Button j_btn = (Button) findViewById(R.id.j_btn);
		Button add_btn = (Button) findViewById(R.id.add_btn);

		j_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Below two rooms the click does nothing. Otherwise every night row and the total
				// are rebuilt from the base prices times the new count, e.g. prices 300, 0, 320
				// with 2 rooms show ￥600, the full marker, ￥640 and a total of ￥1240.
				if (room_count > 1) {
					room_count--;
					count_tv.setText(room_count + "");
					
					day_room_count.setText(dc * room_count + "");

					int total = 0;
					int i = 0;
					// Prices are recomputed from dp.price each time, not scaled from the shown
					// text, so repeated clicks never compound rounding or earlier totals.
					for (DP dp : plan.dps) {
						TextView tv = ((TextView) ll.findViewWithTag(dp.date));
						int p = dp.price * room_count;
						total += p;
						String ps;
						if (p == 0)
							ps = "(满房)";
						else 
							ps = "￥" + p;
						String qz;
						if (i == 0)
							qz = "<font color='#FF9538'>(入住)</font>&nbsp;";
						else 
							qz = _blank;
						tv.setText(Html.fromHtml(qz + dp.date + ": " + "<font color='#FF9538'>" + ps + "</font>"));
						i++;
					}
					total_price.setText("￥" + total);
					totalPrice = total;
				}
			}

		});

		add_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same rebuild as the minus button, but only while room_count is below
				// room_count_limit (20).
				if (room_count < room_count_limit) {
					room_count++;
					count_tv.setText(room_count + "");
					
					day_room_count.setText(dc * room_count + "");

					int total = 0;
					int i = 0;
					for (DP dp : plan.dps) {
						TextView tv = ((TextView) ll.findViewWithTag(dp.date));
						int p = dp.price * room_count;
						total += p;
						String ps;
						if (p == 0)
							ps = "(满房)";
						else 
							ps = "￥" + p;
						String qz;
						if (i== 0)
							qz = "<font color='#FF9538'>(入住)</font>&nbsp;";
						else 
							qz = _blank;
						tv.setText(Html.fromHtml(qz + dp.date + ": " + "<font color='#FF9538'>" + ps + "</font>"));
						i++;
					}
					total_price.setText("￥" + total);
					totalPrice = total;
				}
			}

		});

		customer_name_et = (EditText) findViewById(R.id.customer_name_et);
		LayoutParams params = customer_name_et.getLayoutParams();
		// On screens taller than 1000 pixels the existing layout params are widened in place to a
		// fixed 440 pixels; the same rule is applied to each input below.
		if (dm.heightPixels > 1000) {
			params.width = 440;
			customer_name_et.invalidate();
		}
		
		customer_mobile_et = (EditText) findViewById(R.id.customer_mobile_et);
		params = customer_mobile_et.getLayoutParams();
		if (dm.heightPixels > 1000) {
			params.width = 440;
			customer_mobile_et.invalidate();
		}
		
		// Prefills name and mobile from the preferences that onStop saves, so the last entered
		// values reappear on the next booking.
		SharedPreferences data = getSharedPreferences("search_order_if", Context.MODE_PRIVATE);
		customer_name_et.setText(data.getString("client_name", ""));
		customer_mobile_et.setText(data.getString("mobile", ""));
		
		cc_user_id_et = (EditText) findViewById(R.id.cc_user_id_et);
		// Only the chain layout is expected to contain this field, so it may be null.
		if (cc_user_id_et != null) {
			params = cc_user_id_et.getLayoutParams();
			if (dm.heightPixels > 1000) {
				params.width = 440;
				cc_user_id_et.invalidate();
			}
		}
		
		Spinner in_hotel_time = (Spinner) findViewById(R.id.in_hotel_sp);
		params = in_hotel_time.getLayoutParams();
		if (dm.heightPixels > 1000) {
			params.width = 440;
			in_hotel_time.invalidate();
		}
		
		Button submit_order = (Button) findViewById(R.id.submit_order);
		params = submit_order.getLayoutParams();
		if (dm.heightPixels > 1000) {
			params.width = 280;
			params.height = 112;
			submit_order.invalidate();
		}
		
		submit_order.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Checks run in order (name, mobile, then ID number for the chain) and stop at the
				// first failure with a shake and a toast.
				String cus_name = customer_name_et.getText().toString().trim();
				if ("".equals(cus_name)) {
					if (anim == null) {
						anim = AnimationUtils.loadAnimation(BookActivity.this, R.anim.shake);
					}
					customer_name_et.startAnimation(anim);
					Toast.makeText(BookActivity.this, "入住人名不能为空!", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// A one-character name is rejected. Longer names fail if they contain a
					// filtered substring or any digit.
					if (cus_name.length() > 1) {
						for (String f : filters) {
							if (cus_name.contains(f)) {
								if (anim == null) {
									anim = AnimationUtils.loadAnimation(BookActivity.this, R.anim.shake);
								}
								customer_name_et.startAnimation(anim);
								Toast.makeText(BookActivity.this, "非法入住人名，请文明用语!", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						for (int j = 0; j < cus_name.length(); j ++) {
							char c = cus_name.charAt(j);
							if (Character.isDigit(c)) {
								if (anim == null) {
									anim = AnimationUtils.loadAnimation(BookActivity.this, R.anim.shake);
								}
								customer_name_et.startAnimation(anim);
								Toast.makeText(BookActivity.this, "非法入住人名，请勿测试!", Toast.LENGTH_SHORT).show();
								return;
							}
						}
					} else {
						if (anim == null) {
							anim = AnimationUtils.loadAnimation(BookActivity.this, R.anim.shake);
						}
						customer_name_et.startAnimation(anim);
						Toast.makeText(BookActivity.this, "非法入住人名，请勿测试!", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				String cus_mobi = customer_mobile_et.getText().toString().trim();
				if ("".equals(cus_mobi)) {
					if (anim == null) {
						anim = AnimationUtils.loadAnimation(BookActivity.this, R.anim.shake);
					}
					customer_mobile_et.startAnimation(anim);
					Toast.makeText(BookActivity.this, "手机号码不能为空!", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// After the empty check the mobile must be exactly 11 characters long and must
					// not be one of the listed numbers.
					if (cus_mobi.length() != 11) {
						if (anim == null) {
							anim = AnimationUtils.loadAnimation(BookActivity.this, R.anim.shake);
						}
						customer_mobile_et.startAnimation(anim);
						Toast.makeText(BookActivity.this, "手机号码必须11位!", Toast.LENGTH_SHORT).show();
						return;
					} else {
						String[] inv = {"00000000000", "11111111111", "22222222222", "33333333333", "44444444444", "55555555555", "66666666666", "77777777777", "88888888888", "99999999999", "13800138000"};
						for (String invalid : inv) {
							if (invalid.equals(cus_mobi)) {
								if (anim == null) {
									anim = AnimationUtils.loadAnimation(BookActivity.this, R.anim.shake);
								}
								customer_mobile_et.startAnimation(anim);
								Toast.makeText(BookActivity.this, "手机号码无效，请勿测试!", Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
				}
				// 7天连锁的订单需要身份证号
				if (hotel.name.contains("7天连锁")) {
					// Only emptiness is checked for the ID number.
					String cc_user_id = cc_user_id_et.getText().toString().trim();
					if ("".equals(cc_user_id)) {
						if (anim == null) {
							anim = AnimationUtils.loadAnimation(BookActivity.this, R.anim.shake);
						}
						cc_user_id_et.startAnimation(anim);
						Toast.makeText(BookActivity.this, "身份证号不能为空!", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// pop window
				View pwv = LayoutInflater.from(BookActivity.this).inflate(R.layout.confirm, null);
				// Full-screen focusable popup; the background drawable is set so the popup handles
				// outside touches and the back key.
				final PopupWindow pw = new PopupWindow(pwv, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				pw.setFocusable(true);
				pw.setBackgroundDrawable(new BitmapDrawable(getResources()));
				TextView content = (TextView) pwv.findViewById(R.id.content);
				content.setText("订单总价 " + totalPrice + " 元, 您确定要提交订单吗？");

				Button b = (Button) pwv.findViewById(R.id.sure_btn);
				b.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						pw.dismiss();

						// Indeterminate, non-cancelable dialog; it is dismissed by onPostExecute
						// or, if the task is cancelled, by onDestroy.
						pd = ProgressDialog.show(BookActivity.this, null, "正在验证订单", true, false);
						ValidateTask vt = new ValidateTask();
						// Registered before execute so onDestroy can cancel it even while it runs.
						lats.add(vt);
						vt.execute();
					}

				});

				Button b1 = (Button) pwv.findViewById(R.id.cancel_btn);
				b1.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						pw.dismiss();
					}

				});

				pw.showAtLocation(pwv, Gravity.CENTER, 0, 0);

			}

		});

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves whatever is in the two fields, valid or not, each time the screen stops, for the
		// prefill in onCreate.
		SharedPreferences data = getSharedPreferences("search_order_if", Context.MODE_PRIVATE);
		data.edit().putString("mobile", customer_mobile_et.getText().toString()).putString("client_name", customer_name_et.getText().toString()).commit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause for MobclickAgent session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) also interrupts a running doInBackground; onPostExecute then never runs for
		// that task.
		if (lats != null) {
			for(AsyncTask at : lats) {
				if(at != null) {
					at.cancel(true);
				}
			}
		}
		// A cancelled validation never reaches onPostExecute, which dismisses it.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	private class ValidateTask extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
		};

		@Override
		protected Void doInBackground(Void... params) {
			// The arrival window runs from the entry before the selected one to the selected one.
			// With the default position 3 it is item 2 to item 3; when position 0 is chosen the
			// start falls back to "09:00".
			int latestIndex = in_hotel_sp.getSelectedItemPosition();
			int earliestIndex = latestIndex - 1;
			String earliestArrive = "09:00";
			if (earliestIndex >= 0) {
				earliestArrive = (String) in_hotel_sp.getItemAtPosition(earliestIndex);
			}
			String latestArrive = (String) in_hotel_sp.getItemAtPosition(latestIndex);
			
			ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
	        data.add(new BasicNameValuePair("hid", hotel.id));
	        data.add(new BasicNameValuePair("tm1", tm1));
	        data.add(new BasicNameValuePair("tm2", tm2));
	        data.add(new BasicNameValuePair("rid", r.rid));
	        data.add(new BasicNameValuePair("pid", plan.planid));
	        data.add(new BasicNameValuePair("agent_id", "YOUR_AGENT_ID"));
	        data.add(new BasicNameValuePair("rm", count_tv.getText().toString().trim()));
	        data.add(new BasicNameValuePair("TotalJiangjin", "0"));
	        data.add(new BasicNameValuePair("ArriveTime", earliestArrive + "-" + latestArrive));
	        data.add(new BasicNameValuePair("TotalPrice", totalPrice + ""));
			
			HttpPost httpost = new HttpPost("http://www.api.zhuna.cn/e/hotel.data.validate.php");
			HttpClient httpclient = new DefaultHttpClient();
			// Socket read timeout of 15 seconds; an expired wait raises an IOException and so sets
			// status -1.
			httpclient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 15 * 1000);
			InputStream is = null;
			try {
				httpost.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));
				HttpResponse http_resp = httpclient.execute(httpost);
				HttpEntity entity = http_resp.getEntity();
				is = entity.getContent();
				String content = StringUtil.inputStream2String(is);
				JSONObject jsonObject = new JSONObject(content);
				if (jsonObject != null) {
					JSONObject rHeader = jsonObject.getJSONObject("Result");
					resultCode = rHeader.getString("ResultCode");
				}
				// Set to 1 as soon as the response parses and holds a "Result" object, whatever
				// its ResultCode says; onPostExecute judges the code itself.
				net_work_status = 1;
			} catch (IOException e) {
				net_work_status = -1;
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				net_work_status = 0;
				e.printStackTrace();
			} catch (JSONException e) {
				net_work_status = 0;
				e.printStackTrace();
			} finally {
				// Aborts the request and shuts down this client's connection manager whether or
				// not the call succeeded; a new client is made per validation.
				httpost.abort();
				httpclient.getConnectionManager().shutdown();
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			// Runs on the main thread after doInBackground, so dismissing the dialog and starting
			// the next activity happen here.
			pd.dismiss();
			
			if (net_work_status == 1) {
				if (resultCode != null) {
					// ResultCode is matched case-insensitively. "OK" moves on to the order screen;
					// Product, Inventory, Rate and Jiangjin each show their own failure toast; any
					// other code, or a null code, shows nothing.
					if ("OK".equalsIgnoreCase(resultCode)) {
						Intent intent = new Intent();
						intent.setClass(BookActivity.this, PostOrderActivity.class);
						PostOrder po = new PostOrder();
						po.hid = hotel.id;
						po.tm1 = tm1;
						po.tm2 = tm2;
						po.rid = r.rid;
						po.pid = plan.planid;
						po.rm = count_tv.getText().toString().trim();
						po.guest= customer_name_et.getText().toString().trim();
						po.mobile = customer_mobile_et.getText().toString().trim();
						// Only the latest time of the selected window goes into the order, unlike
						// the range sent for validation.
						String arrive = (String) in_hotel_sp.getItemAtPosition(in_hotel_sp.getSelectedItemPosition());
						po.latetime = arrive;
						po.price = totalPrice;
						if (hotel.name.contains("7天连锁")) {
							po.cc_user_id = cc_user_id_et.getText().toString().trim();
						}
						intent.putExtra("po", po);
						startActivity(intent);
					} else if ("Product".equalsIgnoreCase(resultCode)) {
						Toast.makeText(BookActivity.this, "预订失败: 产品问题", Toast.LENGTH_SHORT).show();
					} else if ("Inventory".equalsIgnoreCase(resultCode)) {
						Toast.makeText(BookActivity.this, "预订失败: 房量不够", Toast.LENGTH_SHORT).show();
					} else if ("Rate".equalsIgnoreCase(resultCode)) {
						Toast.makeText(BookActivity.this, "预订失败: 价格变动", Toast.LENGTH_SHORT).show();
					} else if ("Jiangjin".equalsIgnoreCase(resultCode)) {
						Toast.makeText(BookActivity.this, "预订失败: 奖金出错", Toast.LENGTH_SHORT).show();
					}
				}
			} else if (net_work_status == -1) {
				Toast.makeText(BookActivity.this, "网络不能链接", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BookActivity.this, "预订失败: 解析数据出错", Toast.LENGTH_SHORT).show();
			}
		};
	}

}
