/*
 * Shows one promotion passed in the intent under "pro" and lets the user go on to its hotel.
 * Pressing search compares the promotion's end date with the current time. An expired promotion
 * first gets a confirm popup, and otherwise the hotel detail loads at once through a HotelService
 * built from the promotion's hotel id.
 */
package com.hotel;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hotel.util.DateUtil;
import com.hotel.util.HotelService;
import com.hotel.vo.Promotion;

/**
 * 返 回: 促销详细界面
 */
public class PromotionDetailActivity extends BaseActivity {
	
	private Promotion pro = null;
	
	private HotelService hs = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.detail_promotion);
		TextView title_tv = (TextView)this.findViewById(R.id.title_tv);
		title_tv.setText("促销详情");
		
		ProgressBar pbar = (ProgressBar) this.findViewById(R.id.pbar);
		pbar.setVisibility(View.GONE);
		
		ImageButton fh_btn = (ImageButton) this.findViewById(R.id.left_btn);
		fh_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PromotionDetailActivity.this.finish();
			}
		});
		
		ImageButton home = (ImageButton) this.findViewById(R.id.right_btn);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent main_intent = new Intent(PromotionDetailActivity.this, ActivityMain.class);
				main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PromotionDetailActivity.this.startActivity(main_intent);
			}
		});
		
		Intent intent = this.getIntent();
		// The promotion must be present in the intent, because every view below reads its fields.
		pro = (Promotion) intent.getSerializableExtra("pro");
		
		TextView hotel_name_content = (TextView) this.findViewById(R.id.hotel_name_content);
		hotel_name_content.setText(pro.hotelname);
		TextView pro_date_content = (TextView) this.findViewById(R.id.pro_date_content);
		// The start and end dates are rendered as HTML so the break puts them on separate lines.
		pro_date_content.setText(Html.fromHtml("开始: " + pro.kaishi + "<br />结束: " + pro.jieshu));
		TextView and_rooms = (TextView) this.findViewById(R.id.and_rooms);
		String art = "所有房型";
		// An empty roomid shows the text for all room types; any other value is shown as it is.
		if (!"".equals(pro.roomid)) art = pro.roomid;
		and_rooms.setText(art);
		TextView content = (TextView) this.findViewById(R.id.content);
		// The promotion body is rendered as HTML rather than as plain text.
		content.setText(Html.fromHtml(pro.content));
		
		// Built once from the promotion's hotel; both booking paths below reuse it.
		hs = new HotelService(this, pro.hotelid);
		Button search_btn = (Button) this.findViewById(R.id.search_btn);
		search_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A negative distance between the end date and now takes the expired path; zero or
				// more loads the hotel directly.
				int c = DateUtil.distanceDays(pro.jieshu, DateUtil.getCurrentTime());
				if (c < 0) {
					LayoutInflater mInflater = LayoutInflater.from(PromotionDetailActivity.this);
					View pwv = mInflater.inflate(R.layout.confirm, null);
					final PopupWindow pw = new PopupWindow(pwv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					pw.setFocusable(true);
					// 非常重要
					pw.setBackgroundDrawable(new BitmapDrawable());
					
					TextView content = (TextView) pwv.findViewById(R.id.content);
					content.setText("该促销已经过期，您仍然要查看该酒店吗？");
					
					Button b = (Button) pwv.findViewById(R.id.sure_btn);
					b.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							pw.dismiss();
							// Confirming the expired promotion still opens the hotel through the
							// same service.
							hs.loadHotelDetail();
						}
					});
					Button b1 = (Button) pwv.findViewById(R.id.cancel_btn);
					b1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							pw.dismiss();
						}
					});
					// The popup fills the screen and is focusable, so it takes input until one of
					// its buttons dismisses it.
					pw.showAtLocation(pwv, Gravity.CENTER, 0, 0);
				} else {
					hs.loadHotelDetail();
				}
			}
			
		});
		
	}
}
