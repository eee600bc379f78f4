/*
 * Runs the app's start screen: it checks that external storage is mounted and that a network is
 * active, then starts six loading animations in sequence and downloads and parses a loading XML on
 * a background task. If a check fails, onCreate returns early with alMsg set, and onResume later
 * shows the matching popup through a timer and mHandler. On a successful download, onPostExecute
 * clears cached files, migrates the stored city preference once, and forceTo opens ActivityMain
 * with the parsed data. An IOException on the download is retried, up to three attempts in all,
 * and onDestroy cancels every task in lats.
 */
package com.hotel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hotel.util.FileUtils;
import com.hotel.util.HotelParException;
import com.hotel.util.SysUtil;
import com.hotel.util.xmlhandler.LoadingXMLHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

@SuppressLint("HandlerLeak")
public class SplashActivity extends Activity {
	private AnimationDrawable  draw1 = null;
	private AnimationDrawable  draw2 = null;
	private AnimationDrawable  draw3 = null;
	private AnimationDrawable  draw4 = null;
	private AnimationDrawable  draw5 = null;
	private AnimationDrawable  draw6 = null;
	
	/**
	 * Result of the last download: 1 on success, -1 after an IOException, 0 after a parse failure.
	 * doInBackground writes it on a worker thread and onPostExecute reads it on the main thread.
	 */
	private int net_work_status = 0;
	
	/**
	 * Counts download attempts. It is incremented at the start of each doInBackground, and
	 * onPostExecute retries only while it is below 3.
	 */
	private int try_count = 0;
	
	/**
	 * Filled while the downloaded XML is parsed; forceTo hands its zus to ActivityMain.
	 */
	private LoadingXMLHandler lxh = null;
	
	private LayoutInflater mInflater = null;
	private PopupWindow pw = null;
	
	/**
	 * Chooses the startup alert: 0 means none, 1 means storage is not mounted, 2 means there is no
	 * active network. The value is used as the message code in mHandler.
	 */
	private int alMsg = 0;
	
	/**
	 * Holds every download task started, including retries, so that onDestroy can cancel them.
	 */
	ArrayList<AsyncTask> lats = new ArrayList<AsyncTask> ();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	              WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		
		mInflater = LayoutInflater.from(this);
		
		// When storage is not mounted, returning here skips the animations and the download, so
		// only the alert popup from onResume follows.
		boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(!mounted){
			alMsg = 1;
			return;
		}else{
			FileUtils.del_old_Files();
		}
		
		ConnectivityManager cManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so both null and
		// unavailable lead to alert 2.
		if(info != null && info.isAvailable()){
			;
		}else{
			alMsg = 2;
			return;
		}
		
		TextView ver_no = (TextView)this.findViewById(R.id.ver_no);
		ver_no.setText(this.getVer());
		
		ImageView    iv_pbar1 = (ImageView)findViewById(R.id.iv_pbar1);
		draw1 = (AnimationDrawable)iv_pbar1.getDrawable();
		
		// The delays run from 100 ms to 600 ms in steps of 100, so the six bars start one after
		// another.
		mHandler1.postDelayed(mRunnable1, 100);
		
		ImageView    iv_pbar2 = (ImageView)findViewById(R.id.iv_pbar2);
		draw2 = (AnimationDrawable)iv_pbar2.getDrawable();
		
		mHandler2.postDelayed(mRunnable2, 200);
		
		ImageView    iv_pbar3 = (ImageView)findViewById(R.id.iv_pbar3);
		draw3 = (AnimationDrawable)iv_pbar3.getDrawable();
		
		mHandler3.postDelayed(mRunnable3, 300);
		
		
		ImageView    iv_pbar4 = (ImageView)findViewById(R.id.iv_pbar4);
		draw4 = (AnimationDrawable)iv_pbar4.getDrawable();
		
		mHandler4.postDelayed(mRunnable4, 400);
		
		
		ImageView    iv_pbar5 = (ImageView)findViewById(R.id.iv_pbar5);
		draw5 = (AnimationDrawable)iv_pbar5.getDrawable();
		
		mHandler5.postDelayed(mRunnable5, 500);
		
		ImageView    iv_pbar6 = (ImageView)findViewById(R.id.iv_pbar6);
		draw6 = (AnimationDrawable)iv_pbar6.getDrawable();
		
		mHandler6.postDelayed(mRunnable6, 600);

		// The handler is created before the task starts because the task parses into it and
		// forceTo reads its result.
		lxh = new LoadingXMLHandler();
		GetLoadingTask glt = new GetLoadingTask();
		lats.add(glt);
		glt.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The TimerTask runs off the UI thread, so it only posts alMsg to mHandler, which builds
		// the popup on the main thread.
		// Each resume has a timer of its own, and onStop cancels it.
		if(alMsg != 0){
			timer = new Timer();
			timer.schedule(new InitPopupWindow(alMsg),2000);
		}
	}
	private Timer timer = null;
	
	/** Staggered start of the loading animations. */  
	private Handler mHandler1 = new Handler();  
	private Runnable mRunnable1 = new Runnable(){
		@Override  
		public void run() { 
			startAnimation(draw1); 
		}
	};
	
	private Handler mHandler2 = new Handler();  
	private Runnable mRunnable2 = new Runnable(){
		@Override  
		public void run() { 
			startAnimation(draw2); 
		}
	};
	
	private Handler mHandler3 = new Handler();  
	private Runnable mRunnable3 = new Runnable(){
		@Override  
		public void run() { 
			startAnimation(draw3); 
		}
	};
	
	private Handler mHandler4 = new Handler();  
	private Runnable mRunnable4 = new Runnable(){
		@Override  
		public void run() { 
			startAnimation(draw4); 
		}
	};
	
	private Handler mHandler5 = new Handler();  
	private Runnable mRunnable5 = new Runnable(){
		@Override  
		public void run() { 
			startAnimation(draw5); 
		}
	};
	
	private Handler mHandler6 = new Handler();  
	private Runnable mRunnable6 = new Runnable(){
		@Override  
		public void run() { 
			startAnimation(draw6); 
		}
	
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		 @Override
         public void handleMessage(Message msg) {                      
             switch(msg.what)
             {
                  case 1:
          	  			// Storage alert: the single button dismisses the popup and closes the
          	  			// splash screen.
          	  			View pwv = mInflater.inflate(R.layout.alert, null);

					    pw = new PopupWindow(pwv,
					    		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					    
					    pw.setFocusable(true);
					    // The non-null background drawable lets the focused popup respond to the
					    // back key and to outside touches.
					    pw.setBackgroundDrawable(new BitmapDrawable(getResources()));
					    
					    TextView content = (TextView)pwv.findViewById(R.id.content);
					    content.setText("SD卡写无效，" + 
                                            "请检查您的SD卡能否写数据！");
					    
					    Button b = (Button)pwv.findViewById(R.id.sure_btn);
					    b.setOnClickListener(new OnClickListener() {
					    	@Override
					    	public void onClick(View arg0) {
					    		pw.dismiss();
					    		SplashActivity.this.finish();
					    	}
					    });
					    
					    pw.showAtLocation(pwv, Gravity.CENTER, 0, 0);
                	break;
                  case 2:
    	        	  // Network alert: the confirm button opens the wireless settings and finishes
    	        	  // this activity. Cancel only dismisses the popup, and no download is pending
    	        	  // because onCreate returned before starting one.
    	        	  View pwv2 = mInflater.inflate(R.layout.confirm, null);

  				    pw = new PopupWindow(pwv2,
  				    		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
  				    
  				    pw.setFocusable(true);
  				    pw.setBackgroundDrawable(new BitmapDrawable(getResources()));
  				    
  				    TextView content2 = (TextView)pwv2.findViewById(R.id.content);
  				    content2.setText("没有检测到网络信号，请设置您的网络情况");
  				    
  				    Button b2 = (Button)pwv2.findViewById(R.id.sure_btn);
  				    b2.setOnClickListener(new OnClickListener() {
  				    	@Override
  				    	public void onClick(View arg0) {
  				    		pw.dismiss();
  				    		Intent setting = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
  				    		SplashActivity.this.startActivity(setting);
  				    		SplashActivity.this.finish();
  				    	}
  				    });
  				    
  				    Button b3 = (Button)pwv2.findViewById(R.id.cancel_btn);
  				    b3.setOnClickListener(new OnClickListener() {
  				    	@Override
  				    	public void onClick(View arg0) {
  				    		pw.dismiss();
  				    	}
  				    });
  				    
  				    pw.showAtLocation(pwv2, Gravity.CENTER, 0, 0);
                  	break;
            }

		 }	    
	};
	
	private class InitPopupWindow extends TimerTask{
		/**
		 * Message code sent to mHandler; the constructor always replaces the default of 1.
		 */
		int what = 1;
		public InitPopupWindow(int what){
			this.what = what;
		}

		@Override
		public void run() {
			// The TimerTask runs on the Timer's own thread, so it sends a Message instead of
			// touching views.
			Message message = new Message();
			message.what = what;
            mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Returns the app's versionName, or "" when the package lookup fails. A null versionName
	 * becomes the text "null" through the string concatenation.
	 */
	private String getVer(){
		PackageManager manager = this.getPackageManager(); 		
		PackageInfo info = null;		
		String ver = "";
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);  
			ver = info.versionName + "";
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return ver;
	}
	
	/**
	 * Skips a null drawable, which is the case when onCreate returned before assigning it, and
	 * skips one that is already running.
	 */
	protected void startAnimation(AnimationDrawable animation){
		if (animation != null && !animation.isRunning())
			animation.run();
	}
	protected void stopAnimation(AnimationDrawable animation){
		if (animation != null && animation.isRunning())
			animation.stop();
	}
	
	@SuppressLint("CommitPrefEdits")
	private class GetLoadingTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			// The counter is incremented before the request, so a failed first attempt leaves it
			// at 1.
			try_count++;
			try {
				// Downloads the XML, saves it as loading.xml and parses it into lxh in one call.
				SysUtil.readURL_saveFile_XML("http://api.hotel.example/the_new_loading.xml", "loading.xml", lxh,SplashActivity.this);
				net_work_status = 1;
			} catch (IOException e) {
				// Only an IOException is retried. A status of 0 from a parse failure matches
				// neither branch in onPostExecute, so the splash screen stays as it is.
				net_work_status = -1;
				e.printStackTrace();
			} catch (SAXException e) {
				net_work_status = 0;
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				net_work_status = 0;
				e.printStackTrace();
			} catch (HotelParException e) {
				net_work_status = 0;
				e.printStackTrace();
			}
			return null;
		}
		
		@Override  
		protected void onPostExecute(Void result) {
			if(net_work_status == 1){
				String[] qz = new String[1];
				qz[0] = "price_";
				// Files starting with price_ are cleared on every successful start.
				FileUtils.delFiles(qz);
				
				SharedPreferences data = SplashActivity.this.getSharedPreferences("search_hotel_if", Context.MODE_PRIVATE);
				String old_city_id = data.getString("old_city_id","");
				
				// Runs only while old_city_id is unset; storing it below makes later starts skip
				// this block. Example: city_id "12" gives old_city_id "12", and a missing city_id
				// gives "53". In both cases, cached files with the eight listed prefixes are
				// deleted and city_id and city are removed.
				if("".equals(old_city_id)){
					String zhuna_id = data.getString("city_id","");
					
					String[] qzs = new String[8];
					qzs[0] = "ls_";
					qzs[1] = "hotel_";
					qzs[2] = "hotel_xml_";
					qzs[3] = "promotion_";
					qzs[4] = "near_hotel_";
					qzs[5] = "near_label_";
					qzs[6] = "wel_";
					qzs[7] = "review_";
					FileUtils.delFiles(qzs);
					
					SharedPreferences.Editor hotel_editor = SplashActivity.this.getSharedPreferences("search_hotel_if", Context.MODE_PRIVATE).edit();
					hotel_editor.remove("city_id");
					hotel_editor.remove("city");
					hotel_editor.putString("old_city_id", "".equals(zhuna_id)?"53":zhuna_id);
					hotel_editor.commit();
				}
				
				SplashActivity.this.forceTo();
			}else if(net_work_status == -1){
				// Trace: attempts 1 and 2 fail with try_count below 3 and start a new task.
				// Attempt 3 fails with try_count at 3 and shows the error text instead.
				if(try_count < 3){
					GetLoadingTask glt = new GetLoadingTask();
					lats.add(glt);
					glt.execute();
				}else{
					TextView loading_text = (TextView)SplashActivity.this.findViewById(R.id.loading_text);
					loading_text.setText(R.string.start_net_error);
				}
			}
		}
	}
	
	/**
	 * Stops the animations, then opens ActivityMain without animation and finishes. The
	 * overridePendingTransition call comes after finish so that closing the splash screen also
	 * shows no transition.
	 */
	private void forceTo(){
		stopAnimation(draw1);
		stopAnimation(draw2);
		stopAnimation(draw3);
		stopAnimation(draw4);
		stopAnimation(draw5);
		stopAnimation(draw6);
		
		Intent main = new Intent(SplashActivity.this,ActivityMain.class);

		main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Passes the parsed loading data to ActivityMain under the key "data".
		main.putExtra("data",lxh.zus);
		
		SplashActivity.this.startActivity(main);
		SplashActivity.this.finish();
		
		overridePendingTransition(0,0);  
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Tasks that have already finished are cancelled too; cancel has no effect on them.
		if(lats != null){
			for(AsyncTask at:lats){
				if(at != null){
					at.cancel(true);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// timer stays null when there was no alert, because onResume creates it only when alMsg is
		// nonzero.
		if(timer != null){
			timer.cancel();
		}
		
		// Each time the splash screen stops, client_name in search_order_if is reset to "".
		SharedPreferences.Editor editor = SplashActivity.this.getSharedPreferences("search_order_if", Context.MODE_PRIVATE).edit();
		editor.putString("client_name", "");
		editor.commit();
	}
}
