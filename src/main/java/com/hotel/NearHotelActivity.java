/*
 * Shows the hotels near the hotel given by the "hotel_id" extra and returns the tapped hotel's id
 * as the result. Data comes from a cached text file named after the id when it exists, otherwise
 * from a web request in GetNearHotelsTask, which also writes the response to that file when
 * external storage is mounted. Both paths end in parseNearHotel, which appends to nhs, the list
 * SlowAdapter reads. A network failure opens a popup whose confirm button starts a new task, and
 * every task is added to lats so onDestroy can cancel it.
 */
package com.hotel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hotel.util.FileUtils;
import com.hotel.util.SysUtil;
import com.hotel.vo.NearHotel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/** 周边酒店对话框上显示的界面 */
public class NearHotelActivity extends Activity {
  private LayoutInflater mInflater = null;
  /**
   * Set in doInBackground and read in onPostExecute: 1 for success, -1 for an I/O failure; any
   * other value leads to the generic data-error toast.
   */
  private int net_work_status = 0;
  private HotelApplication app = null;
  private TextView loading = null;

  private ArrayList<NearHotel> nhs = null;

  private String hotel_id = "";
  private SlowAdapter sAdapter = null;

  /**
   * Built only when no cache file exists; the first task and every retry reuse it.
   */
  private StringBuilder sb_url = null;
  ArrayList<AsyncTask> lats = new ArrayList<AsyncTask>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    DisplayMetrics dm = getResources().getDisplayMetrics();
    int screenHeight = dm.heightPixels;
    int screenWidth = dm.widthPixels;

    mInflater = LayoutInflater.from(this);
    View view = mInflater.inflate(R.layout.list_hotel_ext_dialog, null);
    setContentView(view, new ViewGroup.LayoutParams(screenWidth, screenHeight - 40));

    app = (HotelApplication) getApplicationContext();

    TextView title = (TextView) findViewById(R.id.dialog_title);
    title.setText(" 周边酒店");

    View header_lv = findViewById(R.id.dialog_header);
    header_lv.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
    loading = (TextView) findViewById(R.id.loading);

    ListView list_lv = (ListView) findViewById(R.id.list_vw);

    hotel_id = getIntent().getStringExtra("hotel_id");
    nhs = new ArrayList<NearHotel>();

    // The cache file name includes the hotel id, so each hotel has its own cached list; once that
    // file exists it is used instead of the network.
    File file = FileUtils.getFile("near_hotel_" + hotel_id + ".txt");
    if (file.exists()) {// 使用SDCARD缓存数据
      try {
        String content = FileUtils.readFile2String(file);
        // The cached content is parsed synchronously on the UI thread before the adapter is
        // attached, so the adapter sees the full list from the start.
        parseNearHotel(content);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      if (nhs.size() <= 0) {
        Toast.makeText(NearHotelActivity.this, R.string.hasno, Toast.LENGTH_SHORT).show();
      }
    } else {
      sb_url = new StringBuilder("http://api.hotel.example/");
      sb_url.append("NearHotel?id=").append(hotel_id);
      GetNearHotelsTask gnht = new GetNearHotelsTask();
      lats.add(gnht);
      gnht.execute();
    }

    sAdapter = new SlowAdapter();
    list_lv.setAdapter(sAdapter);

    /* 点击列表项，返回所选酒店的id */
    list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        // pos indexes nhs directly because the adapter shows nhs in the same order.
        NearHotel nh = nhs.get(pos);
        Intent intent = new Intent();
        intent.putExtra("hotel_id", nh.id);
        setResult(RESULT_OK, intent);
        finish();
      }
    });
  }

  private void parseNearHotel(String result) {
    // Null or blank input adds nothing to nhs.
    if (result == null || "".equals(result.trim())) {
      return ;
    }
    // Records are separated by '#' and fields by ','. A record without the five fields id, price,
    // city id, name and a numeric distance is passed over.
    String[] rs = result.split("#");
    for (String r : rs) {
      NearHotel nh = new NearHotel();
      // 1,139.00,北京,极普玛雅假日酒店,29.18096923828125
      String[] unit = r.split(",");
      if (unit.length < 5) {
        continue;
      }
      nh.id = unit[0];
      nh.mjiage = unit[1];
      nh.cityid = unit[2];
      nh.hotel_name = unit[3];
      try {
        // The distance is truncated to a whole number and stored as text; e.g. "29.18096923828125"
        // becomes "29".
        nh.juli = (int) (Float.parseFloat(unit[4])) + "";
      } catch (NumberFormatException e) {
        continue;
      }
      nhs.add(nh);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (lats != null) {
      for (AsyncTask at : lats) {
        if (at != null) {
          at.cancel(true);
        }
      }
    }
  }

  private class GetNearHotelsTask extends AsyncTask<Void, Void, Void> {
    private String content = null;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      loading.setVisibility(View.VISIBLE);
    }

    protected Void doInBackground(Void... params) {
      try {
        // Blocking read of the whole response as one string, which both the cache file and
        // parseNearHotel use.
        content = SysUtil.readURL2String(sb_url.toString());
        String sdCardStatus = Environment.getExternalStorageState();
        // The cache is written only when external storage is mounted; otherwise the next visit
        // fetches the data again.
        if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
          FileUtils.write2SDFromInput("near_hotel_" + hotel_id + ".txt",
              new ByteArrayInputStream(content.getBytes()));
        }
        net_work_status = 1;
      } catch (IOException e) {
        net_work_status = -1;
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      loading.setVisibility(View.GONE);
      if (net_work_status == 1) {
        // nhs, which the adapter reads, is filled here on the UI thread.
        parseNearHotel(content);
        if (nhs.size() > 0) {
          sAdapter.notifyDataSetChanged();
        } else {
          Toast.makeText(NearHotelActivity.this, R.string.hasno, Toast.LENGTH_SHORT).show();
        }
      } else if (net_work_status == -1) {
        // On an I/O error a full-screen confirm popup offers a retry; confirm dismisses it and
        // starts a fresh task with the same sb_url.
        View pwv = mInflater.inflate(R.layout.confirm, null);
        final PopupWindow pw = new PopupWindow(pwv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setFocusable(true);
        pw.setBackgroundDrawable(new BitmapDrawable(getResources()));
        // This local TextView hides the task's content field within this block.
        TextView content = (TextView) pwv.findViewById(R.id.content);
        content.setText(app.res.getString(R.string.net_work_error_recheck));
        Button b = (Button) pwv.findViewById(R.id.sure_btn);
        b.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            pw.dismiss();
            GetNearHotelsTask gnht = new GetNearHotelsTask();
            lats.add(gnht);
            gnht.execute();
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
        Toast.makeText(NearHotelActivity.this, R.string.net_data_error, Toast.LENGTH_SHORT).show();
      }
    }
  }

  private class SlowAdapter extends BaseAdapter {
    public int getCount() {
      return nhs.size();
    }

    public Object getItem(int position) {
      return nhs.get(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      NearHotel nh = (NearHotel) getItem(position);

      if (convertView == null) {
        // A recycled row is reused, and every field below is set again so no stale text remains.
        convertView = mInflater.inflate(R.layout.item_near_hotel, null);
      }

      TextView title = (TextView) convertView.findViewById(R.id.title);
      title.setText(nh.hotel_name);

      TextView price = (TextView) convertView.findViewById(R.id.price);
      // Example: a price of "139.00" shows "￥139.00 起", "0" shows the nohas string, and null
      // leaves the field blank.
      String mp = nh.mjiage;
      if (mp == null) {
        price.setText("");
      } else {
        if (!"0".equals(mp)) {
          mp = "￥" + mp + " " + "起";
        } else {
          mp = app.res.getString(R.string.nohas);
        }
        price.setText(mp);
      }

      TextView juli = (TextView) convertView.findViewById(R.id.juli);
      juli.setText("距离: " + nh.juli + "米");

      return convertView;
    }
  }
}
