/*
 * Shows a help page loaded from a remote URL in a full-screen WebView at 100% initial scale, with
 * both scrollbars hidden.
 */
package com.hotel;

import android.os.Bundle;
import android.webkit.WebView;

public class HelpActivity extends BaseActivity{
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	        WebView wv = new WebView(this);
	        wv.setInitialScale(100);
	        wv.setHorizontalScrollBarEnabled(false);
	        wv.setVerticalScrollBarEnabled(false);
	        setContentView(wv);
	        wv.loadUrl("http://api.hotelapp.example/help.html");
	}
	 
}
