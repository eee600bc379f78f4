/*
 * Submits a hotel booking as a form POST on a background task and shows the outcome on this
 * screen. onCreate builds po_data from the PostOrder extra and starts the first PostOrderTask.
 * When CCActivity returns with a card, onActivityResult moves puidno from po_data into a fresh
 * cc_data list and posts again with both lists merged. doInBackground stores its outcome in
 * net_work_status, and onPostExecute reads that on the UI thread to pick the success panel, the
 * error panel with card buttons, a retry popup or a toast. Every task started is kept in lats so
 * onDestroy can cancel it.
 */
package com.hotel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hotel.util.StringUtil;
import com.hotel.vo.CreditCard;
import com.hotel.vo.PostOrder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

public class PostOrderActivity extends Activity {

    private ProgressBar pbar = null;
    private TextView loading_text = null;
    private static final int CC_POST = 0;
    private HotelApplication app = null;
    private Button cc_btn = null;
    private Button cc_help_btn = null;
    private Button err_btn  =null;
    private ImageView show_result_img = null;
    private TextView err_text = null;
    private TextView order_no_content = null;

    /**
     * Written by doInBackground and read by onPostExecute of the same task; it is not reset
     * between runs, but each catch path and the success path overwrite it.
     */
    private int net_work_status = 0;  // 0 web error ;1 success ; -1  connection error;

    /**
     * Stays "0" until a response with a first field longer than 6 characters arrives, which is the
     * only case the order-status button accepts.
     */
    private String orderNO = "0";     // order no;

    private PostOrder po = null;

    private String str_url = null;


    private CreditCard cc = null;

    /**
     * Sent to CCActivity as the card button label; it is replaced with a different label after an
     * attempt that already carried a card fails.
     */
    private String cc_btn_text = " 追加信用卡";

    private View image_wait = null;
    private View err_pal = null;
    private View succ_pal = null;


    /**
     * po_data is built once in onCreate; cc_data stays null until a card is submitted, and each
     * request sends po_data followed by cc_data.
     */
    ArrayList<BasicNameValuePair> po_data = null;
    ArrayList<BasicNameValuePair> cc_data = null;

    /**
     * Time of the last back press that showed the toast, used for the 2000 ms double-press check.
     */
    private long exitTime = 0;


    /**
     * Every task started is appended here and never removed, so onDestroy can cancel whichever
     * ones are still running.
     */
    ArrayList<AsyncTask> lats = new ArrayList<AsyncTask>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_order);


        // The PostOrder extra must be present, since the click handlers and the po_data build
        // below read its fields without a null check.
        po = (PostOrder) getIntent().getSerializableExtra("po");

        app = (HotelApplication) getApplicationContext();

        pbar = (ProgressBar) findViewById(R.id.pbar);
        loading_text = (TextView) findViewById(R.id.loading_text);

        err_pal = findViewById(R.id.err);
        succ_pal = findViewById(R.id.succ);


        image_wait = findViewById(R.id.image_wait);

        err_text = (TextView) findViewById(R.id.err_text);

        order_no_content = (TextView) findViewById(R.id.order_no_content);

        show_result_img = (ImageView) findViewById(R.id.show_result_img);
        cc_btn = (Button) findViewById(R.id.cc_btn);
        cc_btn.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                Intent cc_intent = new Intent();
                cc_intent.setClass(PostOrderActivity.this, CCActivity.class);
                // With a cc_user_id on the order, a new card holding only puidno is sent, so any
                // earlier card is replaced. Otherwise cc is passed as it stands, which is null
                // before the first card result.
                if (po.cc_user_id != null) {
                    cc = new CreditCard();
                    cc.puidno = po.cc_user_id;
                }
                cc_intent.putExtra("CreditCard", cc);
                cc_intent.putExtra("cc_btn_text", cc_btn_text);
                cc_intent.putExtra("price", po.price);
                // The reply comes back to onActivityResult under CC_POST.
                startActivityForResult(cc_intent, CC_POST);

            }
        });

        cc_help_btn = (Button) findViewById(R.id.cc_help_btn);
        cc_help_btn.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                Intent cc_help = new Intent();
                cc_help.setClass(PostOrderActivity.this, CCHelpActivity.class);
                startActivity(cc_help);
            }
        });

        TextView phone_info = (TextView) findViewById(R.id.info4);
        phone_info.setText(R.string.order_text);


        str_url = "https://api.booking.example/ZhuNaPostData";

        po_data = new ArrayList<BasicNameValuePair>();
        po_data.add(new BasicNameValuePair("hid", po.hid));
        po_data.add(new BasicNameValuePair("tm1", po.tm1));
        po_data.add(new BasicNameValuePair("tm2", po.tm2));
        po_data.add(new BasicNameValuePair("rid", po.rid));
        po_data.add(new BasicNameValuePair("pid", po.pid));
        po_data.add(new BasicNameValuePair("rm", po.rm));
        po_data.add(new BasicNameValuePair("mobile", po.mobile));
        po_data.add(new BasicNameValuePair("guest", po.guest));
        po_data.add(new BasicNameValuePair("latetime", po.latetime));
        po_data.add(new BasicNameValuePair("client", "android"));
        po_data.add(new BasicNameValuePair("price", po.price + ""));
        // Added only when the order already carries a card user id; onActivityResult removes it
        // before a card is sent, because cc_data brings its own puidno.
        if (po.cc_user_id != null) {
            po_data.add(new BasicNameValuePair("puidno", po.cc_user_id));
        }

        Button look_order_status_btn = (Button) this.findViewById(R.id.look_order_status_btn);
        look_order_status_btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Blocks the "0" placeholder and short values. For example, "1234567" passes,
                // while "0" and "12345" do nothing.
                if (!"0".equals(orderNO) && !"".equals(orderNO) && orderNO.length() >= 6) {
                    Intent toDetail = new Intent();
                    toDetail.setAction("book");
                    toDetail.putExtra("formid", orderNO);
                    toDetail.setClass(PostOrderActivity.this, OrderDetailActivity.class);
                    startActivity(toDetail);
                    // Closes this screen so back from the detail view does not return to a
                    // finished submission.
                    finish();
                }
            }
        });

        err_btn = (Button) findViewById(R.id.err_btn);
        err_btn.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                finish();
            }

        });


        // The first submission starts right away, without a card.
        PostOrderTask pot = new PostOrderTask();
        lats.add(pot);
        pot.execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent_data) {
        // A result without data, such as a plain cancel, is ignored. cc is updated for any other
        // action, but only the submit action posts again.
        if (intent_data != null && requestCode == CC_POST) {
            this.cc = (CreditCard) intent_data
                    .getSerializableExtra("CreditCard");
            if ("click_cc_submit_btn".equals(intent_data.getAction())) {
                if (cc_data != null) {
                    cc_data.clear();
                }
                // remove duplicated para.
                boolean found = false;
                int ind = 0;
                for (; ind < po_data.size(); ind++) {
                    BasicNameValuePair bnvp = po_data.get(ind);
                    if (bnvp.getName().equals("puidno")) {
                        found = true;
                        break;
                    }

                }

                if (found) {
                    po_data.remove(ind);
                }


                // A new list is built on each submission, so fields from an earlier card never
                // pile up.
                cc_data = new ArrayList<BasicNameValuePair>();
                cc_data
                        .add(new BasicNameValuePair("pucardno", cc.pucardno));
                cc_data.add(new BasicNameValuePair("puyear", cc.year));
                cc_data.add(new BasicNameValuePair("pumonth", cc.month));
                cc_data.add(new BasicNameValuePair("puidtype",
                        cc.puidtype));
                cc_data.add(new BasicNameValuePair("puidno", cc.puidno));
                cc_data.add(new BasicNameValuePair("pucode", cc.pucode));
                cc_data.add(new BasicNameValuePair("puname", cc.puname));

                // Resubmits the whole order with the merged order and card fields.
                PostOrderTask pot = new PostOrderTask();
                lats.add(pot);
                pot.execute();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Double-press exit: a press at t shows the toast and records t. A second press at
            // t+1500 finishes the activity, but one at t+2500 shows the toast again and resets the
            // timer.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次可返回", Toast.LENGTH_SHORT).show();

                exitTime = System.currentTimeMillis();

            } else {
                this.finish();
            }
            // Returning true consumes the first press, so the default back handling does not close
            // the screen.
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }


    private class PostOrderTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Hides the error panel before each attempt, including retries. The success panel is
            // left as it is.
            pbar.setVisibility(View.VISIBLE);
            image_wait.setVisibility(View.VISIBLE);
            err_pal.setVisibility(View.GONE);
            loading_text.setText("订单正在提交中，不要按返回键，请欣赏美图等待结果...");
            show_result_img.setImageResource(R.drawable.clock);
        }


        @Override
        protected String doInBackground(Void... params) {

            InputStream is = null;
            // If the request fails, this default is returned, but onPostExecute only parses the
            // result when the status is 1.
            String result = "0#error";

            HttpPost httpost = new HttpPost(str_url);
            HttpClient httpclient = new DefaultHttpClient();
            // Sets a 15-second read timeout; the connect timeout keeps the client default.
            httpclient.getParams().setIntParameter(
                    HttpConnectionParams.SO_TIMEOUT, 15000);
            ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
            // Merges into a new list so po_data and cc_data are not changed by the request.
            data.addAll(po_data);
            if (cc_data != null) {
                data.addAll(cc_data);
            }

            try {
                httpost.setEntity(new UrlEncodedFormEntity(data,
                        HTTP.UTF_8));
                HttpResponse http_resp = httpclient.execute(httpost);
                HttpEntity entity = http_resp.getEntity();
                is = entity.getContent();
                result = StringUtil.inputStream2String(is);

                // Status 1 means a body was read, whatever the HTTP status code was. Success or
                // failure is decided later from the body text.
                net_work_status = 1;

            } catch (ConnectTimeoutException ce) {
                ce.printStackTrace();
                net_work_status = -1;
            } catch (IOException ce) {
                ce.printStackTrace();
                net_work_status = -1;
            } catch (Exception e) {
                e.printStackTrace();
                net_work_status = 0;
            } finally {
                // A new client is created for each task, so it is shut down here on every path
                // along with the request and stream.
                httpost.abort();
                httpclient.getConnectionManager().shutdown();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // 0#error  or   orderNo#成功
            pbar.setVisibility(View.GONE);
            image_wait.setVisibility(View.GONE);

            if (net_work_status == 1) {
                // The body is read as "orderNo#message". A first field of 6 characters or fewer
                // counts as a failure. The default "0#error" gives "0", which takes the error
                // branch, and so does a body with no "#", whose whole text is the reason.
                String rs[] = result.split("#");
                if (rs.length < 2) {
                    rs = new String[] {"0", result};
                }
                // Example: "12345678#ok" splits into "12345678" and "ok". The first field has 8
                // characters, so the success branch shows 12345678 as the order number.
                if (rs[0].length() <= 6) {
                    show_result_img.setImageResource(R.drawable.warning);
                    loading_text.setText("订单提交出现错误！");
                    err_pal.setVisibility(View.VISIBLE);
                    // Html.fromHtml does not keep plain newlines, so they become <br/> to keep the
                    // reason's line breaks.
                    rs[1] = StringUtil.replace(rs[1], "\n", "<br/>");
                    err_text.setText(Html.fromHtml("原因: " + rs[1]));
                    // A non-null cc means a card was already attached or prepared, so the user is
                    // offered to edit it instead of closing.
                    if (cc != null) { // change cc info
                        cc_btn_text = " 修改信用卡";
                        cc_btn.setText(cc_btn_text);
                        cc_btn.setVisibility(View.VISIBLE);
                        cc_help_btn.setVisibility(View.VISIBLE);
                        err_btn.setVisibility(View.GONE);
                    } else {
                        // Without a card, the card buttons appear only when the reason contains
                        // both keywords. Otherwise only the close button is shown.
                        if (rs[1].contains("担保") && rs[1].contains("信用卡")) { // 担保卡
                            cc_btn.setVisibility(View.VISIBLE);
                            cc_help_btn.setVisibility(View.VISIBLE);
                            err_btn.setVisibility(View.GONE);

                        } else {
                            err_btn.setVisibility(View.VISIBLE);
                            cc_btn.setVisibility(View.GONE);
                            cc_help_btn.setVisibility(View.GONE);

                        }
                    }

                } else {
                    show_result_img.setImageResource(R.drawable.ok);
                    loading_text.setText("订单提交成功！");
                    succ_pal.setVisibility(View.VISIBLE);
                    // Storing the order number here is what enables the order-status button.
                    orderNO = rs[0];
                    order_no_content.setText(orderNO);

                }
            } else if (net_work_status == -1) {
                // Full-screen confirm popup: confirm starts a new task with the same data, and
                // cancel only dismisses it, leaving neither result panel shown.
                final View pwv = LayoutInflater.from(PostOrderActivity.this).inflate(R.layout.confirm, null);
                final PopupWindow pw = new PopupWindow(pwv, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                pw.setFocusable(true);
                pw.setBackgroundDrawable(new BitmapDrawable(getResources()));
                TextView content = (TextView) pwv.findViewById(R.id.content);
                content.setText(app.res.getString(R.string.net_work_error_recheck));
                Button b = (Button) pwv.findViewById(R.id.sure_btn);
                b.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        pw.dismiss();

                        PostOrderTask pot = new PostOrderTask();
                        lats.add(pot);
                        pot.execute();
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
                // Status 0 covers failures other than I/O, such as an error while building the
                // request.
                Toast.makeText(PostOrderActivity.this, R.string.net_data_error, Toast.LENGTH_SHORT).show();
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lats != null) {
            for (AsyncTask at : lats) {
                if (at != null) {
                    // cancel(true) interrupts tasks still running; AsyncTask does not call
                    // onPostExecute for a cancelled task, so no views are touched after
                    // destruction.
                    at.cancel(true);
                }
            }
        }
    }


}
