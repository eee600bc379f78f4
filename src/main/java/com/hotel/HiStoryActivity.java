/*
 * Shows an HTML page bundled in the app assets in a full-screen WebView at 100% scale, with both
 * scrollbars hidden.
 */
package com.hotel;

import android.os.Bundle;
import android.webkit.WebView;

public class HiStoryActivity extends BaseActivity{
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	        WebView wv = new WebView(this);
	        wv.setInitialScale(100);
	        wv.setHorizontalScrollBarEnabled(false);
	        wv.setVerticalScrollBarEnabled(false);
	        setContentView(wv);
	        wv.loadUrl("file:///android_asset/his.html");
	}
}
