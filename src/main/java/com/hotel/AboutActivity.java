/*
 * Shows the about screen with an icon at the left of the title bar, and puts the installed version
 * name of this app into one text view.
 */
package com.hotel;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow(); 
		// The window feature has to be requested before setContentView. Its drawable can only be
		// set once the layout is in place, after that call.
		win.requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.about);
		win.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_dialog);
		TextView tv = (TextView)findViewById(R.id.tr10);
		tv.setText(getVer());
	}
	
	private String getVer(){ 
        PackageManager manager = this.getPackageManager(); 
        String ver = ""; 
        // If the package lookup throws, the stack trace is printed and the empty string is
        // returned, so the label shows nothing.
        try { 
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0); 
            ver = ver + info.versionName; 
        } catch (PackageManager.NameNotFoundException e) { 
            e.printStackTrace(); 
        } 
        return ver; 
}

}
