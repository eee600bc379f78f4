/*
 * Small dialog-sized activity for changing check-in and check-out dates before a new search. It
 * reads tm1/tm2 extras, shows them in two TextViews and mirrors them in two HotelDay objects that
 * seed the date pickers. Cancel and re-query both return RESULT_OK, so callers tell them apart by
 * the intent action ("0" or "1"). Picking a check-in date can also move check-out to the following
 * day.
 */
package com.hotel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.hotel.util.DateUtil;
import com.hotel.util.SysUtil;
import com.hotel.vo.HotelDay;

import java.util.Calendar;

public class Update_dateActivity extends Activity {
    /**
     * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    static final int DATE_DIALOG_ID = 1;
    static final int OUT_DATE_DIALOG_ID = 2;
    
    private TextView date_tv = null;
    private TextView out_date_tv = null;
    
    /**
     * Check-in date; the picker listener changes it and the dialog callbacks read it.
     */
    private HotelDay mDay;
	/**
	 * Check-out date; it may be replaced with a new object when check-in moves forward.
	 */
	private HotelDay dDay;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //获取Dispaly信息
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		//根据屏幕高度动态调整UI
		int height = (int) (dm.heightPixels*0.58);
		// Window height is 58% of the screen, or 52% above 1000 px, e.g. 800 gives 464 and 1280
		// gives 665; width is always 95%.
		if(dm.heightPixels>1000){
			//HD
			height = (int) (dm.heightPixels*0.52);
		}
		
		LayoutInflater mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.update_date, null);
		this.setContentView(view, new ViewGroup.LayoutParams((int)(dm.widthPixels*0.95), height));
		
		date_tv = (TextView) this.findViewById(R.id.date_tv);
        out_date_tv = (TextView) this.findViewById(R.id.out_date_tv);
        
        Intent intent = this.getIntent();
        String tm1 = intent.getStringExtra("tm1");
        String tm2 = intent.getStringExtra("tm2");
        date_tv.setText(tm1);
        out_date_tv.setText(tm2);
        
        // The pickers start from the dates passed in, not from today.
        mDay = new HotelDay(tm1);
        dDay = new HotelDay(tm2);
        
        Button cancel_btn = (Button) this.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Action "0" marks a cancel; no dates are sent back.
				intent.setAction("0");
				Update_dateActivity.this.setResult(Activity.RESULT_OK, intent);
	        	Update_dateActivity.this.finish();
			}
		});
        
        Button date_btn = (Button) this.findViewById(R.id.date_btn);
        date_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Update_dateActivity.this.showDialog(DATE_DIALOG_ID);
			}
		});
        
        Button out_date_btn = (Button) this.findViewById(R.id.out_date_btn);
        out_date_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Update_dateActivity.this.showDialog(OUT_DATE_DIALOG_ID);
			}
		});
        
        Button re_query_btn = (Button) this.findViewById(R.id.re_query_btn);
        re_query_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On failed validation the activity stays open so the user can correct the dates.
				boolean validate = SysUtil.validateDates(date_tv, out_date_tv, Update_dateActivity.this);
				if(!validate) return;//校验参数
				
				Intent intent = new Intent();
				
				String tm1 = date_tv.getText().toString();
				String tm2 = out_date_tv.getText().toString();
				
				intent.putExtra("tm1", tm1);
				intent.putExtra("tm2", tm2);
				
				// Action "1" marks a confirmed change, with the new dates in the extras.
				intent.setAction("1");
				Update_dateActivity.this.setResult(Activity.RESULT_OK, intent);
	        	Update_dateActivity.this.finish();
			}
		});
    }
    
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mDay.year = year;
                // DatePicker months are zero-based; the Calendar.MONTH value used below is also
                // zero-based, so HotelDay gets the same range from both.
                mDay.month = monthOfYear;
                mDay.day = dayOfMonth;
                //需要格式化
                String mText = mDay.toHotelDateString();
                date_tv.setText(mText);
                
                //必要时将离店日期改为入住日期的次日
                int countDay = DateUtil.distanceDays(dDay.toHotelDateString(), mText);
            	// When distanceDays of (check-out, new check-in) is zero or less, check-out
            	// becomes the day after check-in.
            	if(countDay<=0){
            		Calendar c = DateUtil.getTomorrow(mText);
            		// A new HotelDay replaces dDay; onPrepareDialog then syncs the check-out
            		// picker to it.
            		dDay = new HotelDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            		
            		out_date_tv.setText(dDay.toHotelDateString());
            	}
            }
        };
        
    private DatePickerDialog.OnDateSetListener dDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Changing check-out never adjusts check-in. Their order is checked only by
                // validateDates on re-query.
                dDay.year = year;
                dDay.month = monthOfYear;
                dDay.day = dayOfMonth;
                //需要格式化
                out_date_tv.setText(dDay.toHotelDateString());
            }
        };
        
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        DatePickerDialog dpd = null;
        // Unknown ids fall through and return null.
        switch (id) {
        case DATE_DIALOG_ID:
        	dpd = new DatePickerDialog(this,mDateSetListener,mDay.year, mDay.month, mDay.day);
        	dialog = dpd;
            break;
        case OUT_DATE_DIALOG_ID:
        	dpd = new DatePickerDialog(this,dDateSetListener,dDay.year, dDay.month, dDay.day);
        	dialog = dpd;
            break;
        }
        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // showDialog reuses a dialog once it has been created, so this resets the picker to the
        // current HotelDay each time; otherwise the picker would show the date from its first
        // opening.
        switch (id) {
        case DATE_DIALOG_ID:
            ((DatePickerDialog) dialog).updateDate(mDay.year, mDay.month, mDay.day);
            break;
        case OUT_DATE_DIALOG_ID:
            ((DatePickerDialog) dialog).updateDate(dDay.year, dDay.month, dDay.day);
            break;
        }
    }
}
