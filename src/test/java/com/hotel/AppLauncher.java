/*
 * Runs the splash screen until it is finishing, follows its started intent into ActivityMain, and
 * prints the chosen city, the stay dates and each row of the zhuru list.
 */
package com.hotel;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app as a phone would (README: Start): the stand-in server, storage mounted, the
 * launcher activity, then prints what the main screen shows.
 */
public class AppLauncher extends AppTestBase {
	@Test
	public void launch() {
		SplashActivity splash = start(SplashActivity.class, null);
		waitFor(splash::isFinishing);
		ActivityMain main = follow(splash, ActivityMain.class);
		System.out.println("城市: " + ((TextView) main.findViewById(R.id.cic_text)).getText());
		System.out.println("入住: " + ((TextView) main.findViewById(R.id.cid_text)).getText()
				+ "  离店: " + ((TextView) main.findViewById(R.id.cil_text)).getText());
		ListAdapter rows = ((ListView) main.findViewById(R.id.zhuru)).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			String[] row = (String[]) rows.getItem(i);
			// Each adapter item is a String[] with at least three entries. Only a third entry of
			// "2" prints as 已离店; anything else, null included, prints as 已入住.
			System.out.println(row[0] + "  " + row[1] + "  " + ("2".equals(row[2]) ? "已离店" : "已入住"));
		}
	}
}
