/*
 * Shows the details of one order, identified by the "formid" intent extra. onCreate binds the
 * views, builds the request URL and starts a GetOrderDetailTask right away; the f_c_o_s button
 * starts another unless one is running. Each task clears every field, parses the response into the
 * shared handler odh in the background, then fills the views from odh.oi. On an I/O failure it
 * shows a retry popup instead; on other errors it shows a toast. Started tasks are kept in lats
 * and cancelled in onDestroy.
 */
package com.hotel;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hotel.util.HotelService;
import com.hotel.util.SysUtil;
import com.hotel.util.xmlhandler.OrderDetailXMLHandler;
import com.hotel.vo.OrderInfo;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class OrderDetailActivity extends BaseActivity {

	private TextView book_no_content = null;
	private TextView order_status_content = null;
	private TextView hotel_name_content = null;
	private TextView room_type = null;
	private TextView in_hotel = null;
	private TextView out_hotel = null;
	private TextView room_price_content = null;
	private TextView price_detail_content = null;
	private TextView in_hotel_pp_name = null;
	private TextView in_hotel_pp_mobile = null;
	private TextView cancel_so_content = null;

	private TextView hotel_phone_content = null;
	private TextView hotel_addr_content = null;

	private TextView sr_tv = null;
	private ProgressBar pbar = null;

	/**
	 * True from onPreExecute until onPostExecute; the refresh button checks it so a second fetch
	 * is not started while one is running.
	 */
	private boolean isLoading = false;
	/**
	 * 1 success, -1 I/O failure (retry popup), 0 parse error (toast); set in doInBackground and
	 * read in onPostExecute.
	 */
	private int net_work_status = 0;
	/**
	 * A single handler lives as long as the activity; every fetch, including retries, parses into
	 * this same object.
	 */
	private OrderDetailXMLHandler odh = null;
	private StringBuilder sb_url = null;
	private HotelApplication app = null;
	
	/**
	 * Every task that is started is added here, and all of them are cancelled in onDestroy;
	 * entries are never removed.
	 */
	ArrayList<AsyncTask> lats = new ArrayList<AsyncTask>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_order);
		app = (HotelApplication) getApplicationContext();

		book_no_content = (TextView) findViewById(R.id.book_no_content);
		order_status_content = (TextView) findViewById(R.id.order_status_content);
		hotel_name_content = (TextView) findViewById(R.id.hotel_name_content);
		hotel_phone_content = (TextView) findViewById(R.id.hotel_phone_content);
		hotel_addr_content = (TextView) findViewById(R.id.hotel_addr_content);

		room_type = (TextView) findViewById(R.id.room_type);
		in_hotel = (TextView) findViewById(R.id.in_hotel);
		out_hotel = (TextView) findViewById(R.id.out_hotel);
		room_price_content = (TextView) findViewById(R.id.room_price_content);
		price_detail_content = (TextView) findViewById(R.id.price_detail_content);
		in_hotel_pp_name = (TextView) findViewById(R.id.in_hotel_pp_name);
		in_hotel_pp_mobile = (TextView) findViewById(R.id.in_hotel_pp_mobile);
		cancel_so_content = (TextView) findViewById(R.id.cancel_so_content);
		

		sr_tv = (TextView) findViewById(R.id.sr_tv);
		pbar = (ProgressBar) findViewById(R.id.pbar);
		Button f_c_o_s = (Button) findViewById(R.id.f_c_o_s);
		f_c_o_s.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While a fetch is running, a tap only shows the loading message.
				if (isLoading)
					Toast.makeText(OrderDetailActivity.this, R.string.loading,
							Toast.LENGTH_SHORT).show();
				else {
					GetOrderDetailTask godt = new GetOrderDetailTask();
					lats.add(godt);
					godt.execute();
				}
			}
		});
		
		Intent intent = this.getIntent();
		String formid = intent.getStringExtra("formid");

		// 返回按钮
		Button fh_btn = (Button) findViewById(R.id.fh_btn);
		// When started with the action "book" there is no back button; otherwise the back button
		// just finishes this screen.
		if ("book".equals(intent.getAction())) {
			fh_btn.setVisibility(View.GONE);
		} else {
			fh_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		// The handler starts from an OrderInfo seeded with the requested formid; onPostExecute
		// treats a null OrderInfo or an empty formid as "no such order".
		OrderInfo oi = new OrderInfo();
		oi.formid = formid;
		odh = new OrderDetailXMLHandler(oi);
		Button index_btn = (Button) findViewById(R.id.index_btn);
		index_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent main_intent = new Intent(OrderDetailActivity.this,
						ActivityMain.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings back an existing ActivityMain in this task and
				// finishes the activities above it, this one included.
				main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				OrderDetailActivity.this.startActivity(main_intent);
			}
		});

		// Built once and reused by every fetch of this order.
		sb_url = new StringBuilder("http://union.zhuna.cn/api/utf-8/");
		sb_url.append("orderinfo.asp")
				.append("?u=" + "YOUR_UNION_ID")
				.append("&m=" + "YOUR_API_KEY")
				.append("&fid=" + formid);

		// The first fetch starts as soon as the screen is created.
		GetOrderDetailTask godt = new GetOrderDetailTask();
		lats.add(godt);
		godt.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(lats!=null){
			for(AsyncTask at : lats){
				if(at!=null)
					at.cancel(true);
			}
		}
		
	}

	/**
	 * 下载订单详细异步任务
	 */
	private class GetOrderDetailTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Every field is cleared before loading, so values from an earlier fetch do not stay
			// on screen during loading or after a failure.
			pbar.setVisibility(View.VISIBLE);
			sr_tv.setText(R.string.loading);
			isLoading = true;

			book_no_content.setText("");
			order_status_content.setText("");
			hotel_name_content.setText("");
			room_type.setText("");
			in_hotel.setText("");
			out_hotel.setText("");
			room_price_content.setText("");
			price_detail_content.setText("");
			in_hotel_pp_name.setText("");
			in_hotel_pp_mobile.setText("");
			cancel_so_content.setText("");
			hotel_phone_content.setText("");
			hotel_addr_content.setText("");
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				SysUtil.readURL_XML(sb_url.toString(), odh);
				net_work_status = 1;
			} catch (SAXException e) {
				net_work_status = 0;
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				net_work_status = 0;
				e.printStackTrace();
			} catch (IOException e) {
				// Only an I/O failure leads to the retry popup; parse errors get a toast.
				net_work_status = -1;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pbar.setVisibility(View.INVISIBLE);
			isLoading = false;
			if (net_work_status == 1) {
				sr_tv.setText("订单详细信息");
				if (odh.oi == null || odh.oi.formid == null
						|| "".equals(odh.oi.formid)) {
					// The server answered, but no order came back for this formid.
					Toast.makeText(
							OrderDetailActivity.this,
							"没有该订单，请在帮助里面找客服电话",
							Toast.LENGTH_LONG).show();
				} else {

					book_no_content.setText(odh.oi.formid);
					order_status_content.setText(odh.oi.zhuangtai);
					hotel_name_content.setText(Html.fromHtml("<u>"+odh.oi.hotelName+"</u>"));
					// Tapping the underlined hotel name loads that hotel's details through
					// HotelService, using the hotel_id from the parsed order.
					hotel_name_content.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HotelService hs = new HotelService(OrderDetailActivity.this, odh.oi.hotel_id);
							hs.loadHotelDetail();
						}
					});
					
					// A non-empty phone number becomes a tel: link that LinkMovementMethod makes
					// clickable. An empty one shows a grey placeholder, and the movement method is
					// removed so no link handling is left over from an earlier fetch.
					String tel = odh.oi.telphone.trim();
					if (!"".equals(tel)){
						hotel_phone_content.setText(Html.fromHtml("<a href='tel:"+tel+"'>"+tel+"</a>"));
						hotel_phone_content.setMovementMethod(LinkMovementMethod.getInstance());
					}
					else{
						hotel_phone_content.setText(Html.fromHtml("<font color='#AAAAAA'>(暂无)</font>"));
						hotel_phone_content.setMovementMethod(null);
					}
					
					String addr = odh.oi.address.trim();
					if (!"".equals(addr))
						hotel_addr_content.setText(addr);
					else
						hotel_addr_content.setText(Html.fromHtml("<font color='#AAAAAA'>(暂无)</font>"));
					
					// The room count is appended only when present, e.g. count "2" gives " ( 2间 )"
					// after the room type.
					String er = "";
					if (!"".equals(odh.oi.count))
						er = " ( "+odh.oi.count+"间 )";
					
					room_type.setText("房型: " + odh.oi.fangxing + er);
					in_hotel.setText("入店: " + odh.oi.daodian);
					out_hotel.setText("离店: " + odh.oi.lidian);
					// The total price is shown in orange, followed by a fixed note about payment
					// at the hotel.
					String rpc = "<font color='#FF5A04'>" + odh.oi.zongjia
							+ "元</font> (酒店前台再支付)";
					room_price_content.setText(Html.fromHtml(rpc));

					price_detail_content.setText(odh.oi.daily_price);

					in_hotel_pp_name.setText("姓名: " + odh.oi.ruzhuren);
					in_hotel_pp_mobile.setText("手机: " + odh.oi.mobile);

					// The reason is shown in parentheses only when bak is non-empty; otherwise the
					// field is cleared so text from an earlier fetch does not remain.
					if (!"".equals(odh.oi.bak))
						cancel_so_content.setText("(原因: " + odh.oi.bak + ")");
					else
						cancel_so_content.setText("");
				}
			} else if (net_work_status == -1) {
				// Full-screen confirm popup: the sure button retries, the cancel button only
				// dismisses it.
				View pwv = LayoutInflater.from(OrderDetailActivity.this)
						.inflate(R.layout.confirm, null);
				final PopupWindow pw = new PopupWindow(pwv, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				pw.setFocusable(true);
				pw.setBackgroundDrawable(new BitmapDrawable(
						OrderDetailActivity.this.getResources()));
				TextView content = (TextView) pwv.findViewById(R.id.content);
				content.setText(app.res.getString(R.string.net_work_error_recheck));

				Button b = (Button) pwv.findViewById(R.id.sure_btn);
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pw.dismiss();
						// The retry is registered in lats so it is cancelled with the activity.
						GetOrderDetailTask godt = new GetOrderDetailTask();
						lats.add(godt);
						godt.execute();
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
				// Status 0: the response could not be parsed, and no retry is offered.
				Toast.makeText(OrderDetailActivity.this, R.string.net_data_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
