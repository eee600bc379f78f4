/*
 * Checks the options menu and the screens it leads to. Each menu id starts its own activity,
 * settings count the cached files and clear them, and the help, what's-new and about screens show
 * their content. loaded returns the last URL given to the WebView that is the first child of an
 * activity's content view; OtherScreensTest reuses it.
 */
package com.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.Preference;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.hotel.util.FileUtils;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class MenuTest extends AppTestBase {
	static String loaded(Activity a) {
		WebView wv = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(wv).getLastLoadedUrl();
	}

	@Test
	public void eachMenuItemOpensItsScreen() {
		ActivityMain main = start(ActivityMain.class, null);
		// Menu item ids match the array indexes: id 0 opens settings and id 4 opens the history
		// page. Reordering the array breaks this pairing.
		Class<?>[] screens = {SettingActivity.class, AboutActivity.class, WhereAmIActivity.class, HelpActivity.class, HiStoryActivity.class};
		for (int id = 0; id < screens.length; id++) {
			shadowOf(main).clickMenuItem(id);
			assertEquals(screens[id].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void settingsShowTheCacheAndClearIt() {
		// Two files with cache-style names and one loading file are written. The summary counts
		// only the two, and clearing removes the hotel file while loading.xml stays.
		FileUtils.write2SDFromInput("hotel_xml_1001.xml", new ByteArrayInputStream(new byte[] {1}));
		FileUtils.write2SDFromInput("price_1001_a_b", new ByteArrayInputStream(new byte[] {1}));
		FileUtils.write2SDFromInput("loading.xml", new ByteArrayInputStream(new byte[] {1}));
		SettingActivity s = start(SettingActivity.class, null);
		@SuppressWarnings("deprecation")
		Preference clear = s.findPreference("clear_cache");
		assertEquals("缓存文件: 2 个", clear.getSummary().toString());
		clear.getOnPreferenceClickListener().onPreferenceClick(clear);
		assertEquals("缓存文件: 0 个", clear.getSummary().toString());
		assertFalse(FileUtils.getFile("hotel_xml_1001.xml").exists());
		assertTrue(FileUtils.getFile("loading.xml").exists());
	}

	@Test
	public void helpWhatsNewAndAboutShowTheirPages() {
		assertEquals("http://api.hotelapp.example/help.html", loaded(start(HelpActivity.class, null)));
		assertEquals("file:///android_asset/his.html", loaded(start(HiStoryActivity.class, null)));
		AboutActivity about = start(AboutActivity.class, null);
		// The about screen's tr10 field must read 1.0.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tr10)).getText().toString());
	}
}
