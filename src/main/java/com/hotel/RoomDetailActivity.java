/*
 * Shows a room's details and, when given, one plan's per-day prices, then returns the user's
 * choice to the caller. The Room and optional Room.Plan come from intent extras. A summary string
 * is built from the room fields and, with a plan, the plan name; one price row is added per DP,
 * plus a final checkout row for the day after the last date. Booking is possible only when the
 * plan's status is "0". Both buttons finish with RESULT_OK, carrying the choice in the intent
 * action.
 */
package com.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hotel.util.DateUtil;
import com.hotel.vo.Room;

import java.util.List;

public class RoomDetailActivity extends Activity {

	private Room r = null;
	private Room.Plan plan = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		LayoutInflater mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.detail_room, null);
		// Takes 95% of the screen each way; on 720x1280 that is 684x1216.
		setContentView(view, new ViewGroup.LayoutParams((int) (dm.widthPixels * 0.95),
				(int) (dm.heightPixels * 0.95)));
		ScrollView sv = (ScrollView) findViewById(R.id.sview);
		ViewGroup.LayoutParams lp_sv = sv.getLayoutParams();
		// ltop pixels are taken off the window height for the scroll view: 235 normally, 320 on
		// screens taller than 1000 pixels, so 1216 - 320 = 896 on a 1280-pixel-high screen.
		int ltop = 235;
		if( dm.heightPixels > 1000) ltop = 320;
		lp_sv.height = ((int) (dm.heightPixels * 0.95)) - ltop;
		Intent intent = getIntent();
		// r is dereferenced below, so the "room" extra must be present; "plan" may be absent,
		// which disables booking.
		r = (Room)intent.getSerializableExtra("room");
		plan = (Room.Plan)intent.getSerializableExtra("plan");
		LinearLayout list_price = (LinearLayout)findViewById(R.id.list_price);
		Button dia_room_book = (Button)findViewById(R.id.dia_room_book);
		TextView room_content_content = (TextView)findViewById(R.id.room_content_content);
		StringBuilder sb = new StringBuilder();
		sb.append(r.title).append(", ")
		.append("带宽: ").append(r.adsl).append(", ")
		.append("面积: ").append(r.area).append("平方").append(", ")
		.append("楼层: ").append(r.floor).append(", ")
		.append("床位: ").append(r.bed).append(", ")
		.append(r.notes).append("".equals(r.notes)?"":". ");
		if(plan != null){
			List<Room.DP> dps = plan.dps;
			String ps = null;
			for(Room.DP dp: dps){	
				TextView tv = new TextView(this);
				tv.setPadding(5, 1, 5, 1);
				tv.setTextSize(17f);
				tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// A price of 0 marks the day as full and shows (满房) in place of an amount.
				if(dp.price!=0) ps = "￥"+dp.price;
				else ps = "(满房)";
				tv.setText(Html.fromHtml(new StringBuilder("<font color='#125BD5'>")
				.append(dp.date).append(":</font> ").append("<font color='#F85D00'>").append(ps)
				.append("</font>").toString()));
				list_price.addView(tv);
			}
			TextView tv = new TextView(this);
			tv.setPadding(5, 1, 5, 1);
			tv.setTextSize(17f);
			tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ps = "(离店)";
			// Takes the last entry of dps, so a plan must hold at least one DP.
			tv.setText(Html.fromHtml(new StringBuilder("<font color='#125BD5'>")
			.append(DateUtil.getTomorrowReturnString(plan.dps.get(plan.dps.size()-1).date)).append(":</font> ").append("<font color='#F85D00'>").append(ps)
			.append("</font>").toString()));
			list_price.addView(tv);
			// Any status other than "0" leaves the book button disabled.
			if("0".equals(plan.status)){
	            dia_room_book.setOnClickListener(new View.OnClickListener(){
	    			@Override
	    			public void onClick(View v) {
	    				Intent intent = new Intent();
	    				// The result code is RESULT_OK for both book and cancel. The caller tells them
	    				// apart by the action: "1" means book, "0" means cancel.
	    				intent.setAction("1");
	    				intent.putExtra("room", r);
	    				intent.putExtra("plan", plan);
	    				setResult(Activity.RESULT_OK, intent);
	    				finish();
	    			}
	            });
			}else dia_room_book.setEnabled(false);
			// The plan name and add_value follow the room summary, after the notes.
			sb.append(plan.name).append(", ").append(plan.add_value);
		}else dia_room_book.setEnabled(false);
		room_content_content.setText(sb.toString());
		Button cdia_room_ancel_btn = (Button) findViewById(R.id.cdia_room_ancel_btn);
		cdia_room_ancel_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Cancel returns no extras.
				intent.setAction("0");
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
        });
	}

}
