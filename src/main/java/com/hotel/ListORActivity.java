/*
 * Shows the four sort options as a single-choice list in a window sized to part of the screen,
 * with the row passed as "selected" checked. Tapping a row returns its index as "selected" with
 * RESULT_OK; tapping the header closes with no data. ListHotelActivity turns that index into its
 * sort code as index + 1.
 */
package com.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 选择排序
 * 
 */
public class ListORActivity extends Activity {
    /**
     * Order matters: the caller uses position + 1 as the sort code.
     */
    private static final String[] GENRES = { "最新上线酒店", "价格由低到高", "星级由低到高",
            "客户评价由高到低" };

    private LayoutInflater mInflater = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Height is 64% of the screen, 58% above 1000px; width is 90%. An 800px screen gives a
        // 512px window.
        int height = (int) (dm.heightPixels * 0.64);
        if (dm.heightPixels > 1000) {
            height = (int) (dm.heightPixels * 0.58);
        }
        mInflater = LayoutInflater.from(this);
        View view = mInflater.inflate(R.layout.list_or, null);
        setContentView(view, new ViewGroup.LayoutParams(
                (int) (dm.widthPixels * 0.9), height));

        // get selected
        Intent getInt = getIntent();
        int selected = getInt.getIntExtra("selected", 0);

        TextView dialog_title = (TextView) findViewById(R.id.dialog_title);
        dialog_title.setText(" 酒店排序");

        // header关闭按钮
        View layout = findViewById(R.id.dialog_header);
        layout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        ListView list = (ListView) findViewById(R.id.ors);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_or, GENRES));
        list.setItemsCanFocus(false);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checks the current sort, defaulting to the first row when the extra is missing.
        list.setItemChecked(selected, true);
        list.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {

                Intent intent = new Intent();
                // arg2 is the tapped position, 0 to 3.
                intent.putExtra("selected", arg2);
                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }

}
