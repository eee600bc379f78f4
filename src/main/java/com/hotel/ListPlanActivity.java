/*
 * Dialog-sized screen that lists the plans of the Room passed in the "room" extra and returns the
 * tapped plan, together with that room, as the activity result. The content size is chosen from
 * the screen height before the layout is set. Each row shows the plan name and its total price
 * divided by its number of dps, truncated to a whole number.
 */
package com.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hotel.vo.Room;

import java.util.ArrayList;
import java.util.List;

public class ListPlanActivity extends Activity {
  private LayoutInflater mInflater = null;
  private Room r = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DisplayMetrics dm = getResources().getDisplayMetrics();
    int screenHeight = dm.heightPixels;

    int width;
    int height;

    // Fixed dialog sizes by screen-height bucket; e.g. a height of 480 gives 300 by 340, and the
    // width then becomes 316 after the 16 added below.
    if (screenHeight <= 330) {// 240
      width = 210;
      height = 260;
    } else if (screenHeight > 330 && screenHeight <= 410) {// 320
      width = 210;
      height = 260;
    } else if (screenHeight > 410 && screenHeight <= 490) {// 480
      width = 300;
      height = 340;
    } else if (screenHeight > 490 && screenHeight <= 810) {// 800
      width = 440;
      height = 510;
    } else {// 854 1280+
      height = 520;
      width = 440;
    }
    width += 16;

    mInflater = LayoutInflater.from(this);
    View view = mInflater.inflate(R.layout.list_or, null);
    // The explicit LayoutParams size the content to the chosen width and height instead of the
    // layout's own.
    setContentView(view, new ViewGroup.LayoutParams(width, height));

    r = (Room) getIntent().getSerializableExtra("room");

    TextView title = (TextView) findViewById(R.id.dialog_title);
    title.setText(" 请选择套餐类型");
    View header_lv = findViewById(R.id.dialog_header);
    header_lv.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });

    List<String> names = new ArrayList<String>();
    for (Room.Plan p : r.plans) {
      // Example: a price of "300.0" over 2 dps shows ", ￥150"; the int cast drops any fraction.
      names.add(p.name + ", ￥" + (int) (Double.parseDouble(p.price) / p.dps.size()));
    }

    ListView list = (ListView) findViewById(R.id.ors);
    list.setAdapter(new ArrayAdapter(this, R.layout.item_or, names));
    list.setItemsCanFocus(false);
    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Intent intent = new Intent();
        // The row position indexes r.plans directly because names was built in the same order.
        Room.Plan plan = r.plans.get(arg2);

        intent.putExtra("plan", plan);
        intent.putExtra("room", r);
        setResult(RESULT_OK, intent);
        finish();
      }
    });
  }
}
