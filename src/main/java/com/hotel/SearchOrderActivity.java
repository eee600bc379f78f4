/*
 * Collects a guest name and an 11-character mobile number for an order lookup and returns them to
 * the caller. The mobile field is prefilled from the "search_order_if" preferences and saved back
 * there on a successful submit. Checks run in order (name present, mobile present, mobile length
 * 11); the first failure shakes that field and shows a toast.
 */
package com.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class SearchOrderActivity extends Activity{

	private EditText guest_et = null;
	private EditText mobile_et = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 72% of the screen height, or 62% above 1000 pixels; on a 1280-pixel screen that is 793.
		int height = (int)(dm.heightPixels * 0.72);
		if( dm.heightPixels > 1000) height = (int)(dm.heightPixels * 0.62);
		View view = LayoutInflater.from(this).inflate(R.layout.order_search, null);
		setContentView(view, new ViewGroup.LayoutParams((int)(dm.widthPixels * 0.95), height));
		guest_et = (EditText)findViewById(R.id.guest_et);
		mobile_et = (EditText)findViewById(R.id.mobile_et);
		SharedPreferences data = getSharedPreferences("search_order_if", Context.MODE_PRIVATE);
		// The last submitted number, or empty before any submit.
		mobile_et.setText(data.getString("mobile", ""));
		Button query_btn = (Button)findViewById(R.id.query_btn);
		query_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cus_name = guest_et.getText().toString().trim();
				// i stays 0, so each check below is true and the shake animation is loaded every
				// time.
				int i = 0;
				Animation anim = null;
				if("".equals(cus_name)){
					if(i==0) anim = AnimationUtils.loadAnimation(SearchOrderActivity.this, R.anim.shake);
					guest_et.startAnimation(anim);
					Toast.makeText(SearchOrderActivity.this, "入住人名不能为空!", Toast.LENGTH_SHORT).show();
				}else{
					String cus_mobi = mobile_et.getText().toString().trim();
					if("".equals(cus_mobi)){
						if(i==0) anim = AnimationUtils.loadAnimation(SearchOrderActivity.this, R.anim.shake);
						mobile_et.startAnimation(anim);
						Toast.makeText(SearchOrderActivity.this, "手机号码不能为空!", Toast.LENGTH_SHORT).show();
					}else{
						// Only the length of the trimmed text is checked, not whether it is all
						// digits.
						if(cus_mobi.length() != 11){
							if(i==0) anim = AnimationUtils.loadAnimation(SearchOrderActivity.this, R.anim.shake);
							mobile_et.startAnimation(anim);
							Toast.makeText(SearchOrderActivity.this, "手机号码必须11位!", Toast.LENGTH_SHORT).show();
						}else{
							SharedPreferences data = getSharedPreferences("search_order_if", Context.MODE_PRIVATE);
							// commit writes synchronously before finish, so the next open shows
							// this number.
							data.edit().putString("mobile", cus_mobi).commit();
							Intent intent = new Intent();
							// Action "1" carries guest and mobile. Cancel returns action "0" with
							// the same result code, RESULT_OK.
							intent.setAction("1");
							intent.putExtra("guest", cus_name);
							intent.putExtra("mobile", cus_mobi);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
				}
			}
		});
		Button cancel_btn = (Button)findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent();
				// Cancel returns no extras and does not save the entered number.
				intent.setAction("0");
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}
