/*
 * Shows the orders matching a guest name and mobile number, fetched as XML from a web service and
 * listed one line per order. onCreate builds the request URL from the launching intent's extras
 * and starts a GetOrdersTask; the refresh button and a result from SearchOrderActivity start
 * further tasks. Each task parses into its own ListOrderXMLHandler and, on success, swaps it into
 * loh, which SlowAdapter reads. The isLoading flag, set in onPreExecute and cleared in
 * onPostExecute, stops the buttons from starting an overlapping load. Every task is recorded in
 * lats so onDestroy can cancel it.
 */
package com.hotel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hotel.util.SysUtil;
import com.hotel.util.xmlhandler.ListOrderXMLHandler;
import com.hotel.vo.Order;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ListOrderActivity extends BaseActivity {

	/**
	 * Request code for SearchOrderActivity; onActivityResult reloads only when a result carries
	 * this code.
	 */
	private static final int SEARCH_ORDER = 0;

	/**
	 * Holds the orders the adapter shows; a finished task replaces it with its own handler, and
	 * its list is emptied before each reload so the old rows vanish while loading.
	 */
	private ListOrderXMLHandler loh = null;
	private String url = null;

	private TextView title_tv = null;
	private ProgressBar pbar = null;
	/**
	 * True between a task's onPreExecute and onPostExecute; the refresh and search buttons show a
	 * toast and do nothing while it is set.
	 */
	private boolean isLoading = false;
	/**
	 * Written by doInBackground and read in onPostExecute: 1 means success, 0 a parse failure, -1
	 * an I/O failure.
	 */
	private int net_work_status = 0;
	private SlowAdapter sAdapter = null;
	private TextView alert_text = null;
	private ListView listorder = null;
	/**
	 * Row padding in pixels, chosen from the screen height in onCreate and applied to every row in
	 * getView.
	 */
	private int unit_topB_padding = 10;
	private int unit_left = 10;
	/**
	 * Every started GetOrdersTask, kept so onDestroy can cancel them.
	 */
	ArrayList<AsyncTask> lats = new ArrayList<AsyncTask>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_order);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;
		// The height buckets pick the padding; e.g. an 800-pixel-high screen falls in the 491 to
		// 810 bucket and gets 21, while anything above 810 gets 24 and also a wider left padding
		// of 20.
		if (screenHeight <= 330) {// 240
			unit_topB_padding = 10;
		} else if (screenHeight > 330 && screenHeight <= 410) {// 320
			unit_topB_padding = 13;
		} else if (screenHeight > 410 && screenHeight <= 490) {// 480
			unit_topB_padding = 14;
		} else if (screenHeight > 490 && screenHeight <= 810) {// 800
			unit_topB_padding = 21;
		} else {// 854 1280+
			unit_topB_padding = 24;
			unit_left = 20;
		}

		Intent intent = getIntent();
		// The guest name and mobile number passed by the caller become the query parameters of the
		// first request.
		String guest = intent.getStringExtra("guest");
		String mobile = intent.getStringExtra("mobile");

		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("我的订单列表");
		pbar = (ProgressBar) findViewById(R.id.pbar);
		ImageButton fh_btn = (ImageButton) findViewById(R.id.left_btn);
		fh_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton home = (ImageButton) findViewById(R.id.right_btn);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent main_intent = new Intent(ListOrderActivity.this,
						ActivityMain.class);
				// FLAG_ACTIVITY_CLEAR_TOP returns to an existing ActivityMain and finishes the
				// activities above it, instead of stacking a new one.
				main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(main_intent);
			}
		});

		loh = new ListOrderXMLHandler();

		alert_text = (TextView) findViewById(R.id.alert_text);
		listorder = (ListView) findViewById(R.id.listorder);
		sAdapter = new SlowAdapter();
		listorder.setAdapter(sAdapter);
		listorder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The tapped order's formid is the only data the detail screen receives.
				Order o = (Order) sAdapter.getItem(position);
				Intent toDetail = new Intent();
				toDetail.putExtra("formid", o.formid);
				toDetail.setClass(ListOrderActivity.this,
						OrderDetailActivity.class);
				startActivity(toDetail);
			}
		});

		Button fresh_order = (Button) findViewById(R.id.fresh_order);
		fresh_order.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isLoading) {
					Toast.makeText(ListOrderActivity.this, R.string.loading,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Emptying the list and notifying first clears the old rows before the new request
				// runs.
				loh.orders = new ArrayList<Order>();
				sAdapter.notifyDataSetChanged();
				GetOrdersTask got = new GetOrdersTask();
				lats.add(got);
				got.execute();
			}
		});

		Button order_srh = (Button) findViewById(R.id.order_srh);

		order_srh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isLoading) {
					Toast.makeText(ListOrderActivity.this, R.string.loading,
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(ListOrderActivity.this,
						SearchOrderActivity.class);
				// The search screen's answer arrives in onActivityResult under SEARCH_ORDER.
				startActivityForResult(intent, SEARCH_ORDER);
			}
		});

		// The URL is kept in a field because GetOrdersTask reads it in doInBackground;
		// onActivityResult rebuilds it in the same way from the search result.
		try {
			// The mobile number and the guest name are URL-encoded as UTF-8.
			url = "http://api.hotel.example/" + "ListOrder?mobile=" + URLEncoder.encode(mobile, "utf-8") + "&oname="
					+ URLEncoder.encode(guest, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		GetOrdersTask got = new GetOrdersTask();
		lats.add(got);
		got.execute();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// A result whose action is "0" leaves the current list untouched; any other action
			// starts a new load with the returned name and number.
			if (requestCode == SEARCH_ORDER
					&& !"0".equals(data.getAction())) {
				String guest = data.getStringExtra("guest");
				String mobile = data.getStringExtra("mobile");
				// The mobile number is stored in private preferences under "search_order_if";
				// commit writes it synchronously.
				getSharedPreferences("search_order_if", Context.MODE_PRIVATE).edit()
						.putString("mobile", mobile).commit();

				try {
					url = "http://api.hotel.example/" + "ListOrder?mobile=" + URLEncoder.encode(mobile, "utf-8")
							+ "&oname=" + URLEncoder.encode(guest, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				loh.orders = new ArrayList<Order>();
				sAdapter.notifyDataSetChanged();
				GetOrdersTask got = new GetOrdersTask();
				lats.add(got);
				got.execute();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (lats != null) {
			// cancel(true) may interrupt a running doInBackground, and a cancelled task's
			// onPostExecute does not run.
			for (AsyncTask at : lats) {
				if (at != null) {
					at.cancel(true);
				}
			}
		}
	}

	/* 获取订单列表 异步处理 */
	private class GetOrdersTask extends AsyncTask<Void, Void, Void> {
		// Filled off the UI thread, then handed to the adapter in onPostExecute
		private ListOrderXMLHandler got = new ListOrderXMLHandler();

		/**
		 * Runs on the UI thread before the request: it shows the progress bar and the wait
		 * message, then sets isLoading.
		 */
		protected void onPreExecute() {
			pbar.setVisibility(View.VISIBLE);
			alert_text.setVisibility(View.VISIBLE);
			alert_text.setText("本次操作时间会稍长，请耐心等待...");
			title_tv.setText(R.string.loading);
			isLoading = true;
		};

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Blocking network read whose response is parsed into got, not into loh, so the
				// visible list stays unchanged until onPostExecute.
				SysUtil.readURL_XML(url, got);
				net_work_status = 1;
			} catch (SAXException e) {
				// Parser and parser-setup failures count as bad data (0) and I/O failures as
				// network trouble (-1); onPostExecute reports the two differently.
				net_work_status = 0;
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				net_work_status = 0;
				e.printStackTrace();
			} catch (IOException e) {
				net_work_status = -1;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			title_tv.setText("我的订单列表");
			pbar.setVisibility(View.INVISIBLE);
			isLoading = false;

			if (net_work_status == 1) {
				// Swapping the whole handler publishes the new list in one step on the UI thread.
				loh = got;
				sAdapter.notifyDataSetChanged();
				listorder.setVisibility(View.VISIBLE);
				alert_text.setVisibility(View.INVISIBLE);
				if (loh.orders.size() == 0) {
					Toast.makeText(ListOrderActivity.this, R.string.hasno,
							Toast.LENGTH_SHORT).show();
				}
			} else if (net_work_status == -1) {
				// After a network failure the emptied list stays as it is, and the message asks
				// the user to refresh.
				alert_text
						.setText("读取网络数据出现问题，请点击  '刷新当前订单' 按钮再次尝试");
			} else {
				Toast.makeText(ListOrderActivity.this, R.string.net_data_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Rows are read straight from loh.orders, so any change to loh or its list must be followed by
	 * notifyDataSetChanged.
	 */
	private class SlowAdapter extends BaseAdapter {
		public int getCount() {
			return loh.orders.size();
		}

		public Object getItem(int position) {
			return loh.orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Order order = (Order) getItem(position);
			// Every row is a plain TextView, so a recycled view can be cast and reused directly.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(ListOrderActivity.this);
			}
			// Example: position 0 gives a row that begins with "1." in orange, then the hotel
			// name, then the status in parentheses in blue.
			String text = "<font color='#FF5801'>" + (position + 1) + ".</font>"
					+ " " + order.hotelName + " <font color='#0080D8'>" + "("
					+ order.zhuangtai + ")" + "</font>";
			tv.setText(Html.fromHtml(text));
			tv.setPadding(unit_left, unit_topB_padding, 10, unit_topB_padding);
			tv.setTextSize(15);
			tv.setSingleLine();
			// The marquee only matters for text too long for the single line.
			tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			return tv;
		}
	}
}
