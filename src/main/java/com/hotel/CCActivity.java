/*
 * Collects credit-card guarantee details for a booking, prefilling the form from a CreditCard
 * passed in the launching Intent and handing the edited object back as the activity result. The
 * caller supplies the title text, the order price and optionally a CreditCard, and the text fields
 * and spinners are filled from it. Every exit copies the current field values into the same
 * CreditCard: the top-left button and the back key return it with an empty action. The submit
 * button first validates the fields and confirms the price in a popup, then returns it with action
 * "click_cc_submit_btn". All exits use RESULT_OK, so the caller can tell a submit from a plain
 * return only by the action.
 */
package com.hotel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.hotel.vo.CreditCard;

public class CCActivity extends Activity {
	private EditText pucardno_et = null;
	private EditText pucode_et = null;
	private EditText puname_et = null;
	private EditText puidno_et = null;
	private Spinner year_sp = null;
	private Spinner month_sp = null;
	private Spinner puidtype_sp = null;
	/**
	 * Shared by every click handler and the back key; it is changed in place and sent back as the
	 * "CreditCard" extra.
	 */
	private CreditCard cc = null;
	/**
	 * Order total from the caller, used only in the confirmation text; it is 0 if the extra is
	 * absent.
	 */
	private int price = 0;
	/**
	 * Created lazily by whichever popup is opened first, then reused.
	 */
	private LayoutInflater mInflater = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cc);
		Intent intent = this.getIntent();
		// trim() is called directly on the extra, so the caller must always put "cc_btn_text" in
		// the Intent.
		String cc_btn_text = intent.getStringExtra("cc_btn_text").trim();
		price = intent.getIntExtra("price", 0);
		cc = (CreditCard)intent.getSerializableExtra("CreditCard");
		// With no CreditCard extra an empty one is used, so the prefill below sees null fields and
		// shows blank inputs.
		if(cc == null) {
			cc = new CreditCard();
		}
		TextView title_tv = (TextView)this.findViewById(R.id.title_tv);
		title_tv.setText(cc_btn_text);
		ProgressBar pbar = (ProgressBar)this.findViewById(R.id.pbar);
		pbar.setVisibility(View.GONE);
		
		// Returns the entered values without any validation, so partial input is kept for the next
		// visit.
		ImageButton fh_btn = (ImageButton)this.findViewById(R.id.left_btn);
		fh_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The EditText fields are assigned later in onCreate, but they are only read here
				// on a click, after onCreate has finished.
				cc.pucardno = pucardno_et.getText().toString().trim();
				cc.pucode = pucode_et.getText().toString().trim();
				cc.puname = puname_et.getText().toString().trim();
				cc.puidno = puidno_et.getText().toString().trim();
				cc.year = (String)year_sp.getItemAtPosition(year_sp.getSelectedItemPosition());
				cc.month = (String)month_sp.getItemAtPosition(month_sp.getSelectedItemPosition());
				// The ID type is stored as its spinner index in text form, e.g. position 2 becomes
				// "2", and is parsed back to an int when the form is prefilled.
				cc.puidtype = "" + puidtype_sp.getSelectedItemPosition();
				
				Intent intent = new Intent();
				// An empty action marks a plain return, as opposed to the submit action.
				intent.setAction("");
				intent.putExtra("CreditCard", cc);
				
				setResult(Activity.RESULT_OK, intent);
				
				finish();
			}
		});
		
		ImageButton home = (ImageButton)this.findViewById(R.id.right_btn);
		home.setVisibility(View.GONE);
		
		// Shows the CVV help layout as a full-screen popup; a tap anywhere on it dismisses it.
		ImageButton help_cvv_btn = (ImageButton)this.findViewById(R.id.help_cvv_btn);
		help_cvv_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mInflater == null) {
					mInflater = LayoutInflater.from(CCActivity.this);
				}
				final View pwv = mInflater.inflate(R.layout.cvv, null);
				final PopupWindow pw = new PopupWindow(pwv, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				pw.setFocusable(true);
				// A non-null background lets the popup be closed by the back key and by outside
				// touches on older platform versions.
				pw.setBackgroundDrawable(new BitmapDrawable(getResources()));
				pwv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pw.dismiss();
					}
				});
				pw.showAtLocation(pwv, Gravity.CENTER, 0, 0);
			}
		});
		
		pucardno_et = (EditText)this.findViewById(R.id.pucardno_et);
		pucode_et = (EditText)this.findViewById(R.id.pucode_et);
		puname_et = (EditText)this.findViewById(R.id.puname_et);
		puidno_et = (EditText)this.findViewById(R.id.puidno_et);
		if(cc.puidno != null) {
			puidno_et.setText(cc.pucardno);
		}
		// The three spinners are filled from string-array resources, so their indexes follow the
		// order of those arrays.
		year_sp = (Spinner)this.findViewById(R.id.year_sp);
		ArrayAdapter<CharSequence> adp_year = ArrayAdapter.createFromResource(this,
				R.array.years, android.R.layout.simple_spinner_item);
		adp_year.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		year_sp.setAdapter(adp_year);
		month_sp = (Spinner)this.findViewById(R.id.month_sp);
		ArrayAdapter<CharSequence> adp_month = ArrayAdapter.createFromResource(this,
				R.array.months, android.R.layout.simple_spinner_item);
		adp_month.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		month_sp.setAdapter(adp_month);
		puidtype_sp = (Spinner)this.findViewById(R.id.puidtype_sp);
		ArrayAdapter<CharSequence> adp_puidtype = ArrayAdapter.createFromResource(this,
				R.array.puidtypes, android.R.layout.simple_spinner_item);
		adp_puidtype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		puidtype_sp.setAdapter(adp_puidtype);
		
		// Null fields are shown as empty text rather than the string "null".
		pucardno_et.setText(cc.pucardno == null ? "" : cc.pucardno);
		pucode_et.setText(cc.pucode == null ? "" : cc.pucode);
		puname_et.setText(cc.puname == null ? "" : cc.puname);
		puidno_et.setText(cc.puidno == null ? "" : cc.puidno);
		// The saved year is restored by comparing its text with each adapter item; with no match
		// the spinner keeps its default first item.
		if(cc.year != null) {
			for(int i = 0; i < adp_year.getCount(); i++) {
				CharSequence sq = adp_year.getItem(i);
				if(sq.equals(cc.year)) {
					year_sp.setSelection(i);
					break;
				}
			}
		}
		if(cc.month != null) {
			for(int i = 0; i < adp_month.getCount(); i++) {
				CharSequence sq = adp_month.getItem(i);
				if(sq.equals(cc.month)) {
					month_sp.setSelection(i);
					break;
				}
			}
		}
		// The stored index is parsed and matched against each position, e.g. "1" selects position
		// 1; an index beyond the array leaves the default selection.
		if(cc.puidtype != null) {
			for(int i = 0; i < adp_puidtype.getCount(); i++) {
				if(Integer.parseInt(cc.puidtype) == i) {
					puidtype_sp.setSelection(i);
					break;
				}
			}
		}
		
		// Checks run in a fixed order and stop at the first failure, which shows a toast, shakes
		// that field and returns. Each value is written into cc before its check, so a failed
		// submit still leaves the earlier fields updated.
		Button submit_cc_btn = (Button)this.findViewById(R.id.submit_cc_btn);
		submit_cc_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Animation anim = null;
				cc.pucardno = pucardno_et.getText().toString().trim();
				if("".equals(cc.pucardno)) {
					Toast.makeText(CCActivity.this, "信用卡号不能为空!", Toast.LENGTH_SHORT).show();
					if(anim == null) {
						anim = AnimationUtils.loadAnimation(CCActivity.this, R.anim.shake);
					}
					pucardno_et.startAnimation(anim);
					return;
				}
				// Only the length is checked here: a trimmed card number of 14 or more characters
				// passes.
				if(cc.pucardno.length() < 14) {
					Toast.makeText(CCActivity.this, "信用卡号长度不够!", Toast.LENGTH_SHORT).show();
					if(anim == null) {
						anim = AnimationUtils.loadAnimation(CCActivity.this, R.anim.shake);
					}
					pucardno_et.startAnimation(anim);
					return;
				}
				
				cc.pucode = pucode_et.getText().toString().trim();
				if("".equals(cc.pucode)) {
					Toast.makeText(CCActivity.this, "CVV2码不能为空!", Toast.LENGTH_SHORT).show();
					if(anim == null) {
						anim = AnimationUtils.loadAnimation(CCActivity.this, R.anim.shake);
					}
					pucode_et.startAnimation(anim);
					return;
				}
				// The CVV passes only with exactly three characters after trimming.
				if(cc.pucode.length() != 3) {
					Toast.makeText(CCActivity.this, "CVV2码必须三位数字!", Toast.LENGTH_SHORT).show();
					if(anim == null) {
						anim = AnimationUtils.loadAnimation(CCActivity.this, R.anim.shake);
					}
					pucode_et.startAnimation(anim);
					return;
				}
				cc.puname = puname_et.getText().toString().trim();
				if("".equals(cc.puname)) {
					Toast.makeText(CCActivity.this, "持卡人姓名不能为空!", Toast.LENGTH_SHORT).show();
					if(anim == null) {
						anim = AnimationUtils.loadAnimation(CCActivity.this, R.anim.shake);
					}
					puname_et.startAnimation(anim);
					return;
				}
				cc.puidno = puidno_et.getText().toString().trim();
				if("".equals(cc.puidno)) {
					Toast.makeText(CCActivity.this, "证件号码不能为空!", Toast.LENGTH_SHORT).show();
					if(anim == null) {
						anim = AnimationUtils.loadAnimation(CCActivity.this, R.anim.shake);
					}
					puidno_et.startAnimation(anim);
					return;
				}
				// The spinners need no check because each always has a selected item.
				cc.year = (String)year_sp.getItemAtPosition(year_sp.getSelectedItemPosition());
				cc.month = (String)month_sp.getItemAtPosition(month_sp.getSelectedItemPosition());
				cc.puidtype = "" + puidtype_sp.getSelectedItemPosition();
				
				if(mInflater == null) {
					mInflater = LayoutInflater.from(CCActivity.this);
				}
				// The confirmation popup states the order total, e.g. a price of 300 gives "订单总价
				// 300 元…".
				final View pwv = mInflater.inflate(R.layout.confirm, null);
				final PopupWindow pw = new PopupWindow(pwv, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				pw.setFocusable(true);
				pw.setBackgroundDrawable(new BitmapDrawable(getResources()));
				TextView content = (TextView)pwv.findViewById(R.id.content);
				content.setText("订单总价 " + price  + " 元，请保证信用卡信息的正确性！如果点击“确定”，那么订单将提交！");
				Button sure_btn = (Button)pwv.findViewById(R.id.sure_btn);
				// Confirming dismisses the popup and returns cc with the submit action.
				sure_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pw.dismiss();
						
						Intent intent = new Intent();
						intent.setAction("click_cc_submit_btn");
						intent.putExtra("CreditCard", cc);
						
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
				Button cancel_btn = (Button)pwv.findViewById(R.id.cancel_btn);
				// Cancelling only closes the popup; the activity stays open and cc keeps the
				// values just validated.
				cancel_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pw.dismiss();
					}
				});
				pw.showAtLocation(pwv, Gravity.CENTER, 0, 0);
			}
		});
	}
	/**
	 * The back key saves the fields like the top-left button and returns true, so the default back
	 * handling does not run; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			cc.pucardno = pucardno_et.getText().toString().trim();
			cc.pucode = pucode_et.getText().toString().trim();
			cc.puname = puname_et.getText().toString().trim();
			cc.puidno = puidno_et.getText().toString().trim();
			cc.year = (String)year_sp.getItemAtPosition(year_sp.getSelectedItemPosition());
			cc.month = (String)month_sp.getItemAtPosition(month_sp.getSelectedItemPosition());
			cc.puidtype = "" + puidtype_sp.getSelectedItemPosition();
			
			Intent intent = new Intent();
			intent.setAction("");
			intent.putExtra("CreditCard", cc);
			
			setResult(Activity.RESULT_OK, intent);
			
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
