/*
 * Shows a paged list of hotels for one city and date range, with the current search conditions
 * held in hif (city, dates, keyword, nearby place, price range, sort code, page). onCreate wires
 * the buttons and the list, builds the base URL and starts the first GetHotelsTask. Each later
 * search comes from the filter screen, the sort screen, a voice result or the more button; it
 * changes hif, and a new search also empties hotels_for_show and replaces lhj, before another
 * GetHotelsTask runs. The task fetches and parses one page into lhj in the background, then on the
 * UI thread appends it to hotels_for_show and decides whether the footer's more button shows.
 * isLoading, set in onPreExecute and cleared in onPostExecute, makes every button and row tap show
 * a toast instead of acting while a request runs.
 */
package com.hotel;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hotel.cui.ItemHotelViewCache;
import com.hotel.util.AsyncImageLoader;
import com.hotel.util.AsyncImageLoader.ImageCallback;
import com.hotel.util.SysUtil;
import com.hotel.util.json.ListHotelJson;
import com.hotel.vo.Hotel;
import com.hotel.vo.HotelIf;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 酒店列表
 * 
 */
public class ListHotelActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the filter
     * screen's result from the sort screen's.
     */
    private static final int SEARCH_IF = 0, ORDER = 1;
    private RecognizerDialog iatDialog;
    /**
     * Fixed part of the query, set once in onCreate; each task appends filter, page and sort
     * parameters to its own copy.
     */
    private String url = null;
    private SlowAdapter sAdapter = null;
    private AsyncImageLoader asyncImageLoader = null;

    /**
     * Current search conditions, shared by the click handlers, the task and the adapter; replaced
     * as a whole when the filter screen returns a new one.
     */
    private HotelIf hif = null;
    // 城市名字
    private String cityName = null;
    /**
     * Parse result of the most recent page only; onPostExecute copies its hotels into
     * hotels_for_show.
     */
    private ListHotelJson lhj = null;

    private ProgressBar pbar = null;
    /**
     * True from onPreExecute until onPostExecute. The click handlers check it so that the UI
     * starts no second task while one runs.
     */
    private boolean isLoading = false;
    // 记录最后的网络状态, 1为成功, -1为网络错误, 0 为数据错误
    private int net_work_status = 0;
    private TextView title_tv = null;
    private LayoutInflater mInflater = null;
    private HotelApplication app = null;
    // 已加载并显示的酒店
    public ArrayList<Hotel> hotels_for_show = null;
    // 每页多少个, 用于计算分页
    private int perPageCount = 10;
    private Button more_button = null;
    private RelativeLayout footer_layout = null;
    private LinearLayout loadingLayout = null;
    /**
     * Each started GetHotelsTask is added here so onDestroy can cancel it; entries are not removed
     * when a task ends.
     */
    ArrayList<AsyncTask> lats = new ArrayList<AsyncTask>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_hotel);
        app = (HotelApplication) getApplicationContext();
        // 分辨率适应
        DisplayMetrics dm = getResources().getDisplayMetrics();

        Intent intent = getIntent();
        // hif must be in the starting intent, since the title below reads it at once.
        hif = (HotelIf) intent.getSerializableExtra("hif");
        cityName = intent.getStringExtra("cityName");
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setLineSpacing(2f, 1.0f);
        title_tv.setTextSize(15);
        title_tv.setGravity(Gravity.CENTER);
        // Title shows a loading line and then the check-in→check-out dates; onPostExecute replaces
        // the first line with the result count.
        title_tv.setText("数据载入中...\n" + hif.tm1 + "→" + hif.tm2);
        pbar = (ProgressBar) findViewById(R.id.pbar);

        ImageButton left_btn = (ImageButton) findViewById(R.id.left_btn);
        left_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mInflater = LayoutInflater.from(this);

        // The right header button is used as back-to-top; its listener is set further down, once
        // listhotel exists.
        ImageButton top_btn = (ImageButton) findViewById(R.id.right_btn);
        top_btn.setImageResource(R.drawable.go_top);

        Button hotel_x_srh = (Button) findViewById(R.id.hotel_x_srh);
        hotel_x_srh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLoading) {
                    Toast.makeText(ListHotelActivity.this, R.string.loading,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 打开筛选面板
                    Intent intent = new Intent(ListHotelActivity.this,
                            HotelSearchIfActivity.class);
                    intent.putExtra("hif", hif);
                    // The filter screen gets the current hif; its answer is handled in
                    // onActivityResult under SEARCH_IF.
                    startActivityForResult(intent, SEARCH_IF);
                }
            }
        });

        Button hotel_order = (Button) findViewById(R.id.hotel_order);
        hotel_order.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLoading) {
                    Toast.makeText(ListHotelActivity.this, R.string.loading,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Sorting is offered only when neither a nearby place nor a keyword is set;
                    // otherwise a popup alert is shown. px is a 1-based sort code and the sort
                    // list is 0-based, so px "3" becomes selected 2. px must parse as an integer
                    // here.
                    if ("".equals(hif.near) && "".equals(hif.key)) {
                        int selected = Integer.parseInt(hif.px) - 1;
                        Intent in = new Intent(ListHotelActivity.this,
                                ListORActivity.class);
                        in.putExtra("selected", selected);
                        startActivityForResult(in, ORDER);
                    } else {
                        View pwv = mInflater.inflate(R.layout.alert, null);
                        final PopupWindow pw = new PopupWindow(pwv,
                                LayoutParams.FILL_PARENT,
                                LayoutParams.FILL_PARENT);
                        pw.setFocusable(true);
                        // A background drawable is set so the focusable popup reacts to the back
                        // key and outside touches.
                        pw.setBackgroundDrawable(new BitmapDrawable(
                                getResources()));
                        TextView content = (TextView) pwv
                                .findViewById(R.id.content);
                        content.setText(app.res.getString(R.string.order_alert));
                        Button b = (Button) pwv.findViewById(R.id.sure_btn);
                        b.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                pw.dismiss();
                            }
                        });
                        pw.showAtLocation(pwv, Gravity.CENTER, 0, 0);
                    }
                }
            }
        });

        // 语音输入, 识别结果作为附近地点搜索
        iatDialog = new RecognizerDialog(this, "appid=YOUR_APP_ID");
        iatDialog.setListener(new RecognizerDialogListener() {
            @Override
            public void onEnd(SpeechError arg0) {

            }

            @Override
            public void onResults(ArrayList<RecognizerResult> results,
                    boolean arg1) {
                // Joins all recognised fragments into one place name.
                StringBuilder builder = new StringBuilder();
                for (RecognizerResult recognizerResult : results) {
                    builder.append(recognizerResult.text);
                }
                // 清空关键字、价格范围和排序
                hif.key = "";
                // Starts a new nearby search: page goes back to 1 and both the shown list and lhj
                // are replaced before the task runs, so the results do not append to the previous
                // search.
                hif.near = builder.toString();
                hif.price_fw = "0";
                hif.px = "0";
                hif.pg = 1;
                hotels_for_show.clear();
                lhj = new ListHotelJson();
                GetHotelsTask ght = new GetHotelsTask();
                lats.add(ght);
                ght.execute();
            }
        });

        Button xf_voice_btn = (Button) findViewById(R.id.xf_voice);
        xf_voice_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Like every other button: a voice search may not start while a load runs.
                if (isLoading) {
                    Toast.makeText(ListHotelActivity.this, R.string.loading,
                            Toast.LENGTH_SHORT).show();
                } else {
                    showIatDialog();
                }
            }
        });

        // Must exist before the adapter and any task use it.
        hotels_for_show = new ArrayList<Hotel>();
        lhj = new ListHotelJson();
        // 加载更多
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams flayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        final ListView listhotel = (ListView) findViewById(R.id.listhotel);

        // 加载更多, 高分辨率屏幕加大边距
        footer_layout = new RelativeLayout(this);
        // Footer padding is 4px, or 10px on screens taller than 1000px; the bottom gets 2px more.
        int pd = 4;
        if (dm.heightPixels > 1000) {
            pd = 10;
        }
        footer_layout.setPadding(pd, pd, pd, pd + 2);
        footer_layout.setGravity(Gravity.CENTER);
        more_button = new Button(this);
        more_button.setText("点击加载下10条...");
        if (dm.heightPixels > 1000) {
            more_button.setHeight(85);
        }
        more_button.setGravity(Gravity.CENTER);
        more_button.setWidth(LayoutParams.FILL_PARENT);
        // Button and footer start hidden; onPreExecute shows the footer with the loading layout,
        // and onPostExecute decides what stays visible.
        more_button.setVisibility(View.GONE);
        more_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLoading) {
                    Toast.makeText(ListHotelActivity.this, R.string.loading,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Next page: pg goes up and lhj.hotels is emptied, but hotels_for_show is
                    // kept, so onPostExecute appends the new page below the old ones.
                    hif.pg++;
                    if (lhj != null) {
                        lhj.hotels.clear();
                    }
                    GetHotelsTask ght = new GetHotelsTask();
                    lats.add(ght);
                    ght.execute();
                }
            }
        });
        footer_layout.addView(more_button, flayoutParams);
        loadingLayout = (LinearLayout) mInflater
                .inflate(R.layout.loading, null);
        loadingLayout.setVisibility(View.GONE);
        footer_layout.addView(loadingLayout, mLayoutParams);
        footer_layout.setVisibility(View.GONE);
        // The footer is added before setAdapter, which older Android versions require for
        // addFooterView.
        listhotel.addFooterView(footer_layout);

        sAdapter = new SlowAdapter(listhotel);
        listhotel.setAdapter(sAdapter);
        listhotel.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long rowId) {
                if (isLoading) {
                    Toast.makeText(ListHotelActivity.this, R.string.loading,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The footer row sits at position hotels_for_show.size(), so this bound check
                    // ignores taps on it.
                    if (position < hotels_for_show.size()) {
                        Hotel h = hotels_for_show.get(position);
                        // Only hotels with a non-empty id open the detail screen, which gets the
                        // stay dates and the hotel itself.
                        if (h != null && h.id != null && !"".equals(h.id)) {
                            Intent toDetail = new Intent();
                            // 跳转至酒店详细页面
                            toDetail.setClass(ListHotelActivity.this,
                                    HotelDetailActivity.class);
                            toDetail.putExtra("tm1", hif.tm1);
                            toDetail.putExtra("tm2", hif.tm2);
                            toDetail.putExtra("hotel", h);
                            startActivity(toDetail);
                        }
                    }
                }
            }
        });

        top_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLoading) {
                    Toast.makeText(ListHotelActivity.this, R.string.loading,
                            Toast.LENGTH_SHORT).show();
                } else {
                    listhotel.setSelection(0);
                }
            }
        });
        // Shut down in onDestroy; rows fetch their images through it.
        asyncImageLoader = new AsyncImageLoader("hotel_", this);

        // Query with the requested fields, city id and dates; the task adds the rest for each
        // request.
        url = "http://w.api.zhuna.cn/utf-8/search.php?field=ID,HotelName,Picture,lng,lat,cbd,min_jiage,xingji,Address,cityid&cid="
                + hif.city_id + "&tm1=" + hif.tm1 + "&tm2=" + hif.tm2;

        // First load for the incoming search conditions.
        GetHotelsTask ght = new GetHotelsTask();
        lats.add(ght);
        ght.execute();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void showIatDialog() {
        // The recogniser uses the "poi" engine limited to the current city name, at 16 kHz.
        iatDialog.setEngine("poi", "area=" + cityName + ",ptt=0",
                null);
        iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
        iatDialog.show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closing either screen without a result gives null data, which leaves the list untouched.
        if (data != null) {
            if (requestCode == SEARCH_IF) {
                // An action of "0" leaves the current search as it is; any other action takes the
                // returned hif and reloads from an empty list.
                if (!"0".equals(data.getAction())) {
                    hif = (HotelIf) data.getSerializableExtra("hif");
                    hotels_for_show.clear();
                    lhj = new ListHotelJson();
                    GetHotelsTask ght = new GetHotelsTask();
                    lats.add(ght);
                    ght.execute();
                }
            } else if (requestCode == ORDER) {
                int selected = data.getIntExtra("selected", 0);
                // Reloads only when the sort changed, e.g. selected 1 gives px "2"; if px is
                // already "2" nothing happens. The page returns to 1.
                if (selected + 1 != Integer.parseInt(hif.px)) {
                    hif.px = (selected + 1) + "";
                    hif.pg = 1;
                    hotels_for_show.clear();
                    lhj = new ListHotelJson();
                    GetHotelsTask ght = new GetHotelsTask();
                    lats.add(ght);
                    ght.execute();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lats != null) {
            // cancel(true) interrupts a running background step; a cancelled AsyncTask does not
            // call onPostExecute, so no views are touched afterwards.
            for (AsyncTask at : lats) {
                if (at != null) {
                    at.cancel(true);// 中断正在执行的任务
                }
            }
        }
        if (asyncImageLoader != null) {
            asyncImageLoader.shutdown();
        }
    }

    /**
     * 获取酒店数据.
     * 
     */
    private class GetHotelsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on the UI thread before the background step: spinner on, more button hidden, footer
         * showing the loading layout.
         */
        protected void onPreExecute() {
            pbar.setVisibility(View.VISIBLE);
            title_tv.setText("数据载入中...\n" + hif.tm1 + "→" + hif.tm2);
            more_button.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            footer_layout.setVisibility(View.VISIBLE);
            isLoading = true;
        }

        /**
         * Builds the full URL. For example with bid "12", empty key and near, price_fw "100,300",
         * pg 2 and px "1" it appends "&bid=12&minprice=100&maxprice=300&pg=2&pagesize=10&px=1".
         */
        protected Void doInBackground(Void... params) {
            StringBuilder sb_url = new StringBuilder(url);
            // An empty string marks bid, key and near as unset; for price_fw the unset value is
            // "0".
            if (!"".equals(hif.bid)) {
                sb_url.append("&bid=").append(hif.bid);
            }
            if (!"".equals(hif.key)) {
                try {
                    String hn = URLEncoder.encode(hif.key, "utf-8");
                    sb_url.append("&hn=").append(hn);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (!"".equals(hif.near)) {
                try {
                    String near = URLEncoder.encode(hif.near, "utf-8");
                    // A nearby search sends a 3000 radius with the place name as key, while a
                    // keyword search sends the name as hn.
                    sb_url.append("&juli=3000").append("&key=").append(near);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (!"0".equals(hif.price_fw)) {
                // price_fw is expected as "min,max", e.g. "100,300".
                String[] ps = hif.price_fw.split(",");
                sb_url.append("&minprice=").append(ps[0]);
                sb_url.append("&maxprice=").append(ps[1]);
            }
            sb_url.append("&pg=").append(hif.pg);
            sb_url.append("&pagesize=").append(perPageCount);
            sb_url.append("&px=").append(hif.px);

            // Outcome goes into the shared net_work_status field for onPostExecute: 1 after a
            // successful parse, -1 on IOException, 0 on JSON or index errors.
            try {
                String content = SysUtil.readURL2String(sb_url.toString());
                // 解释酒店数据
                lhj.parseHotelJson(content);
                net_work_status = 1;
            } catch (IOException e) {
                net_work_status = -1;
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                net_work_status = 0;
                e.printStackTrace();
            } catch (JSONException e) {
                net_work_status = 0;
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after the background step and clears isLoading first, so every
         * error path also unblocks the buttons.
         */
        protected void onPostExecute(Void result) {
            pbar.setVisibility(View.INVISIBLE);
            isLoading = false;
            if (net_work_status == 1) {
                title_tv.setText("查找结果: " + lhj.totalput + "家" + "\n" + hif.tm1
                        + "→" + hif.tm2);
                // Appends, so a more-button load extends the list; a new search emptied
                // hotels_for_show before the task started.
                hotels_for_show.addAll(lhj.hotels);
                loadingLayout.setVisibility(View.GONE);
                if (lhj.hotels.size() < perPageCount) {// 本页不足一页, 没有更多
                    more_button.setVisibility(View.GONE);
                    footer_layout.setVisibility(View.GONE);
                } else {
                    // 计算总页面数
                    int pageCount;
                    // Ceiling division: totalput 25 gives 25/10 + 1 = 3 pages, totalput 30 gives
                    // 3. When lhj.pageIdx equals it, this was the last page and the footer is
                    // hidden.
                    if (lhj.totalput % perPageCount == 0) {
                        pageCount = lhj.totalput / perPageCount;
                    } else {
                        pageCount = ((lhj.totalput / perPageCount) + 1);
                    }
                    if (lhj.pageIdx == pageCount) {
                        more_button.setVisibility(View.GONE);
                        footer_layout.setVisibility(View.GONE);
                    } else {
                        more_button.setVisibility(View.VISIBLE);
                        footer_layout.setVisibility(View.VISIBLE);
                    }
                }
                sAdapter.notifyDataSetChanged();
            } else if (net_work_status == -1) {
                // With no hotels in lhj a popup offers a retry; otherwise only a toast is shown
                // and the list stays as it was.
                if (lhj.hotels.size() == 0) {
                    View pwv = mInflater.inflate(R.layout.confirm, null);
                    final PopupWindow pw = new PopupWindow(pwv,
                            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                    pw.setFocusable(true);
                    pw.setBackgroundDrawable(new BitmapDrawable(getResources()));
                    TextView content = (TextView) pwv
                            .findViewById(R.id.content);
                    content.setText(app.res
                            .getString(R.string.net_work_error_recheck));
                    Button b = (Button) pwv.findViewById(R.id.sure_btn);
                    b.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            pw.dismiss();
                            // Retries with hif unchanged, so the same page and filters are
                            // requested again.
                            GetHotelsTask ght = new GetHotelsTask();
                            lats.add(ght);
                            ght.execute();
                        }
                    });
                    Button b1 = (Button) pwv.findViewById(R.id.cancel_btn);
                    b1.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            pw.dismiss();
                        }
                    });
                    pw.showAtLocation(pwv, Gravity.CENTER, 0, 0);
                } else {
                    Toast.makeText(ListHotelActivity.this,
                            R.string.net_work_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Status 0 (bad data) only shows a toast; list and footer keep their state.
                Toast.makeText(ListHotelActivity.this, R.string.net_data_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads hotels_for_show directly; onPostExecute calls notifyDataSetChanged after appending.
     * The footer is not counted here.
     */
    private class SlowAdapter extends BaseAdapter {

        private ListView listView;

        public SlowAdapter(ListView listView) {
            this.listView = listView;
        }

        @Override
        public int getCount() {
            return hotels_for_show.size();
        }

        @Override
        public Object getItem(int position) {
            return hotels_for_show.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Hotel h = hotels_for_show.get(position);
            // Recycles rows, keeping the looked-up child views in the row's tag.
            View rowView = convertView;
            ItemHotelViewCache viewCache = null;
            if (rowView == null) {
                rowView = mInflater.inflate(R.layout.item_hotel, null);
                viewCache = new ItemHotelViewCache(rowView);
                rowView.setTag(viewCache);
            } else {
                viewCache = (ItemHotelViewCache) rowView.getTag();
            }

            TextView title_tv = viewCache.title_tv;
            title_tv.setText(h.name == null ? "" : h.name);

            TextView diqu_tv = viewCache.diqu_tv;
            // Without a nearby search the row shows the business area; with one it shows the
            // distance to the place, e.g. "距离 'place' 1.2 公里" with the place name coloured.
            if ("".equals(hif.near)) {
                diqu_tv.setText(h.shangyequ == null ? "" : h.shangyequ);
            } else {
                String juli = h.juli;
                if (juli == null) {
                    diqu_tv.setText("");
                } else {
                    diqu_tv.setText(Html.fromHtml("距离 '<font color='#FF9538'>"
                            + hif.near + "</font>' " + juli + " 公里"));
                }
            }

            ImageView xingji_iv = viewCache.xingji_iv;
            // xingji "1" to "5" picks the matching star image; any other value, null included,
            // shows star0.
            if ("1".equals(h.xingji)) {
                xingji_iv.setImageResource(R.drawable.star1);
            } else if ("2".equals(h.xingji)) {
                xingji_iv.setImageResource(R.drawable.star2);
            } else if ("3".equals(h.xingji)) {
                xingji_iv.setImageResource(R.drawable.star3);
            } else if ("4".equals(h.xingji)) {
                xingji_iv.setImageResource(R.drawable.star4);
            } else if ("5".equals(h.xingji)) {
                xingji_iv.setImageResource(R.drawable.star5);
            } else {
                xingji_iv.setImageResource(R.drawable.star0);
            }

            TextView priceText_tv = viewCache.priceText_tv;
            String mp = h.mjiage;
            if (mp == null) {
                priceText_tv.setText("");
            } else {
                // Price "0" shows the nohas string; otherwise e.g. "199" becomes "￥199 起" with a
                // larger currency sign.
                if (!("0".equals(mp))) {
                    mp = "<big>￥</big>" + mp + " 起";
                } else {
                    mp = app.res.getString(R.string.nohas);
                }
                priceText_tv.setText(Html.fromHtml(mp));
            }

            final ImageView hotel_img = viewCache.hotel_img;
            // Placeholder first so a recycled row never shows the previous hotel's picture. The
            // tag holds the url, so the callback finds the view by tag and skips a row that has
            // since been bound to another hotel.
            hotel_img.setImageResource(R.drawable.deloading);
            hotel_img.setTag(h.imgurl);
            if (h.imgurl != null && !"".equals(h.imgurl.trim())) {
                Drawable cachedImage = asyncImageLoader.loadDrawable(h.imgurl,
                        new ImageCallback() {

                            public void imageLoaded(Drawable imageDrawable,
                                    String imageUrl) {
                                ImageView imageViewByTag = (ImageView) listView
                                        .findViewWithTag(imageUrl);
                                if (imageViewByTag != null) {
                                    imageViewByTag
                                            .setImageDrawable(imageDrawable);
                                }
                            }
                        });
                // A drawable the loader already holds is returned directly and shown at once.
                if (cachedImage != null) {
                    hotel_img.setImageDrawable(cachedImage);
                }
            } else {
                // No url, or a blank one, shows the no-picture image.
                hotel_img.setImageResource(R.drawable.nohaspic);
            }
            return rowView;
        }
    }

}
