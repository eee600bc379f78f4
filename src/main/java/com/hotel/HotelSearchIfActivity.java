/*
 * A dialog-sized search form that edits the HotelIf passed in the "hif" extra and hands it back.
 * Its content is sized to 95% of screen width and 78% of height. Screens taller than 1000 pixels
 * use 68% instead. Cancel returns RESULT_OK with action "0" and no data. Query copies the keyword,
 * the near text and the chosen price range into the same HotelIf, sets the page to 1 and returns
 * it with action "1". Both buttons return RESULT_OK, so the caller can tell them apart only by the
 * intent action.
 */
package com.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.hotel.vo.HotelIf;

public class HotelSearchIfActivity extends Activity {
    /**
     * items and values are parallel arrays: label i pairs with range "min,max" i, and "任意" pairs
     * with "0".
     */
    public String[] items = new String[]{"任意","120元以下","120-200元","200-300元" ,"300-500元","500元以上"};
    public String[] values = new String[]{"0","10,120","121,200","201,300","301,500","501,99999"};
    private LayoutInflater mInflater = null;
    private HotelIf hif = null;
    private TextView hotel_key_et = null;
    private TextView hotel_near_et = null; 
    private Spinner price_list_fw = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // An 800-pixel-tall screen gets 624 pixels; a 1280-pixel one takes the other branch and
        // gets 870.
        int height = (int)(dm.heightPixels*0.78);
        if(dm.heightPixels>1000){
        	height = (int)(dm.heightPixels*0.68);
        }
        mInflater = LayoutInflater.from(HotelSearchIfActivity.this);
        View view = mInflater.inflate(R.layout.search_hotel,null);
        setContentView(view,new ViewGroup.LayoutParams((int)(dm.widthPixels*0.95),height));
        Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("0");
                setResult(RESULT_OK , intent);
                HotelSearchIfActivity.this.finish();
            }
        });
        Button query_btn = (Button) findViewById(R.id.query_btn);
        query_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("1");
                hif.key = hotel_key_et.getText().toString().trim();
                hif.near = hotel_near_et.getText().toString().trim();
                // getSelectedItemId returns the row position (FwAdapter.getItemId), so it indexes
                // values directly: row 3 gives "201,300".
                hif.price_fw = values[(int)price_list_fw.getSelectedItemId()];
                hif.pg=1;
                // A non-empty near field also forces px to "0"; otherwise px keeps what the caller
                // sent.
                if(!"".equals(hif.near)){
                    hif.px="0";
                }
                intent.putExtra("hif", hif);
                setResult(RESULT_OK , intent);
                HotelSearchIfActivity.this.finish();
            }
        });
        // The incoming intent must hold a HotelIf under "hif". It is read after the listeners are
        // attached, but the listeners only run on clicks, which come after onCreate returns.
        hif = (HotelIf) getIntent().getSerializableExtra("hif");
        hotel_key_et = (TextView) findViewById(R.id.hotel_key_et);
        hotel_key_et.setText(hif.key);
        
        hotel_near_et = (TextView) findViewById(R.id.hotel_near_et);
        hotel_near_et.setText(hif.near);
        
        price_list_fw = (Spinner) findViewById(R.id.price_list_fw);
        ArrayAdapter<CharSequence> adp = new FwAdapter(this,android.R.layout.simple_spinner_item  );
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        price_list_fw.setAdapter(adp);
        // Pre-selects the row whose value equals the saved price_fw. If none matches, the spinner
        // stays on its default first row.
        for(int i=0;i<values.length;i++){
            if(values[i].equals(hif.price_fw)){
                price_list_fw.setSelection(i, true);
                break;
            }
        }
    }
    
    /**
     * Built with no backing list: the row count comes from values and the labels come from items,
     * so both arrays must keep the same length (six each). getItemId returns the position, which
     * the query handler relies on.
     */
    public class FwAdapter extends ArrayAdapter<CharSequence> {
        public FwAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }
        public int getCount() {
            return values.length;
        }
        public CharSequence getItem(int position) {
            return items[position];
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }
    }
}
