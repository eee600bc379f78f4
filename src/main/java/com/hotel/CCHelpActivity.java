/*
 * Shows the credit-card guarantee FAQ from a bundled HTML asset in a WebView, with a left button
 * that closes the screen and the right button hidden.
 */
package com.hotel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CCHelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cc_help);
		TextView title_tv = (TextView)this.findViewById(R.id.title_tv);
		title_tv.setText("信用卡担保常见问题");
		ProgressBar pbar = (ProgressBar)this.findViewById(R.id.pbar);
		pbar.setVisibility(View.GONE);
		
		ImageButton fh_btn = (ImageButton)this.findViewById(R.id.left_btn);
		fh_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageButton home = (ImageButton)this.findViewById(R.id.right_btn);
		home.setVisibility(View.GONE);
		
		WebView wv = (WebView)this.findViewById(R.id.cc_help_webview);
		// Opens at 100% zoom, and both scrollbars are hidden although the page can still scroll.
		wv.setInitialScale(100);
		wv.setHorizontalScrollBarEnabled(false);
		wv.setVerticalScrollBarEnabled(false);
		wv.loadUrl("file:///android_asset/creditCardQA.html");
		
	}
}
