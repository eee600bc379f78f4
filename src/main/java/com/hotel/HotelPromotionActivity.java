/*
 * Shows one hotel's promotion in a window sized from the screen. It reads the city's promotion XML
 * file and fills the views from the first promotion whose hotel id equals the intent's hotel_id.
 * Tapping the header closes the activity.
 */
package com.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hotel.util.FileUtils;
import com.hotel.util.SysUtil;
import com.hotel.util.xmlhandler.ListPromotionXMLHandler;
import com.hotel.vo.Promotion;

import java.io.File;

public class HotelPromotionActivity extends Activity{

	private ListPromotionXMLHandler lpx = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display d = getWindowManager().getDefaultDisplay();
		final int screenWidth = d.getWidth();
		final int screenHeight = d.getHeight();
		int height = 0;
		// Picks a fixed height for each band of screen height; a height of 480 gives 420.
		if (screenHeight <= 330) {
			height = 270;
		} else if (screenHeight > 330 && screenHeight <= 410) {
			height = 370;
		} else if (screenHeight > 410 && screenHeight <= 490) {
			height = 420;
		} else if (screenHeight > 490 && screenHeight <= 810) {
			height = 730;
		} else {
			height = 750;
		}

		LayoutInflater mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.detail_hotel_promotion, null);
		// The width leaves a 20-pixel margin.
		setContentView(view, new ViewGroup.LayoutParams(screenWidth - 20, height));
		
		final Intent intent = getIntent();
		String hotel_id = intent.getStringExtra("hotel_id");
		String city_id = intent.getStringExtra("city_id");
		
		final TextView dialog_title = (TextView) findViewById(R.id.dialog_title);
		dialog_title.setText(" 促销信息");

		this.findViewById(R.id.dialog_header).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
		});
		
		lpx = new ListPromotionXMLHandler();
		File file = FileUtils.getFile("promotion_" + city_id + ".xml", 7);
		// The file is parsed only when getFile returns one. When no promotion matches, the views
		// keep the layout's own text.
		if (file != null) {
			SysUtil.readFile(file, lpx);
		}
		
		if (lpx.pros.size() >= 0) {
			for (Promotion p : lpx.pros) {
				// A missing hotel_id extra is null, and equals(null) is false, so nothing matches.
				if (p.hotelid.equals(hotel_id)) {
					
					TextView hotel_name_content = (TextView)findViewById(R.id.hotel_name_content);
					hotel_name_content.setText(p.hotelname);
					TextView pro_date_content = (TextView)findViewById(R.id.pro_date_content);
					pro_date_content.setText(Html.fromHtml("开始: " 
							+p.kaishi+"<br />"+"结束: "+p.jieshu));
					TextView and_rooms = (TextView)findViewById(R.id.and_rooms);
					String art = "所有房型";
					// An empty roomid shows "所有房型" in its place.
					if (!"".equals(p.roomid)) {
						art = p.roomid;
					}
					and_rooms.setText(art);
					TextView content = (TextView)findViewById(R.id.content);
					content.setText(Html.fromHtml(p.content));
					// Stops at the first match, so later promotions for the same hotel are
					// ignored.
					return;
				}
			}
		}
	}
}
