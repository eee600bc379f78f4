/*
 * Shows one fixed remote web page in a WebView built in code that fills the activity, with scroll
 * bars hidden.
 */
package com.hotel;

import android.os.Bundle;
import android.webkit.WebView;

public class AdActivity extends BaseActivity {
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	WebView wv=new WebView(this);
    	// Scale is a percentage, so 100 draws the page at its natural size.
    	wv.setInitialScale(100);
    	wv.setHorizontalScrollBarEnabled(false);
    	wv.setVerticalScrollBarEnabled(false);
        setContentView(wv);
        wv.loadUrl("http://m.sc.hiapk.com/himarket?srcCode=80031&clientType=81002");
    }

}
