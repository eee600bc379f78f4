package com.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.hotel.util.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTestBase {
	@Test
	public void splashLoadsRecentStaysAndOpensMain() {
		SplashActivity splash = start(SplashActivity.class, null);
		waitFor(() -> splash.isFinishing());
		assertTrue(FileUtils.getFile("loading.xml").exists());
		ActivityMain main = follow(splash, ActivityMain.class);
		ListView rows = (ListView) main.findViewById(R.id.zhuru);
		assertEquals(5, rows.getAdapter().getCount());
		String[] first = (String[]) rows.getAdapter().getItem(0);
		assertEquals("北京", first[0]);
		assertEquals("王府井大饭店", first[1]);
	}
}
