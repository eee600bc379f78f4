/*
 * Robolectric tests that drive the app's first screens: the splash with and without a network, the
 * main screen's date pickers and search, and the back key's quit prompt. The popup and pick
 * helpers wait for a popup window or a date dialog to show and then act on it as a user would, so
 * each test reads as a sequence of taps followed by checks on the views, the started intents and
 * the stored preferences.
 */
package com.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hotel.util.FileUtils;
import com.hotel.vo.HotelIf;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {
	/**
	 * Waits until the application's latest popup window exists and is showing, checks the text of
	 * its R.id.content view against text, and returns the window so the caller can press its
	 * buttons.
	 */
	static PopupWindow popup(String text) {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(text, ((TextView) pw.getContentView().findViewById(R.id.content)).getText().toString());
		return pw;
	}

	@Test
	public void splashLoadsRecentStaysAndOpensMain() {
		SplashActivity splash = start(SplashActivity.class, null);
		// The test waits for the splash to finish before checking loading.xml and following it to
		// the main activity, so both see what the splash left behind.
		waitFor(splash::isFinishing);
		assertTrue(FileUtils.getFile("loading.xml").exists());
		ActivityMain main = follow(splash, ActivityMain.class);
		ListView rows = (ListView) main.findViewById(R.id.zhuru);
		// Each row is a String[] of city, hotel name and stay status, where "1" and "2" are the
		// zstatus values the server's loading answer gives for a stay still running and one
		// already over.
		assertEquals(5, rows.getAdapter().getCount());
		String[] first = (String[]) rows.getAdapter().getItem(0);
		assertEquals("北京", first[0]);
		assertEquals("王府井大饭店", first[1]);
		assertEquals("1", first[2]);
		assertEquals("2", ((String[]) rows.getAdapter().getItem(1))[2]);
	}

	@Test
	public void withoutNetworkSplashOffersWirelessSettings() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the splash shows its no-network popup instead of going on to the
		// main screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = start(SplashActivity.class, null);
		PopupWindow pw = popup("没有检测到网络信号，请设置您的网络情况");
		// The popup's confirm button has to open the wireless settings and also finish the splash,
		// as the two checks below require.
		pw.getContentView().findViewById(R.id.sure_btn).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
		assertTrue(splash.isFinishing());
	}

	/** Taps a date row of the main screen and sets the date in its picker, as the user does. */
	static void pick(ActivityMain main, int row, LocalDate date) {
		main.findViewById(row).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0 and LocalDate months from 1, hence the minus one.
		dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the button click posted, so the date text is set
		// before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchChecksDatesThenOpensTheList() {
		ActivityMain main = start(ActivityMain.class, null);
		assertEquals("北京", ((TextView) main.findViewById(R.id.cic_text)).getText().toString());
		TextView cid = (TextView) main.findViewById(R.id.cid_text);
		TextView cil = (TextView) main.findViewById(R.id.cil_text);
		LocalDate in = LocalDate.now().plusDays(10);
		pick(main, R.id.input_cid, in);
		assertEquals(in.toString(), cid.getText().toString());
		// Picking a check-in date also moves check-out to the day after, so the next pick must set
		// check-out back to the check-in day to provoke the error.
		assertEquals(in.plusDays(1).toString(), cil.getText().toString());
		// Check-out on the same day as check-in is refused with a toast, and no activity is
		// started.
		pick(main, R.id.input_cil, in);
		main.findViewById(R.id.search_btn).performClick();
		assertEquals("离店日期要大于入店日期", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Three nights later passes the check, and the search starts the hotel list.
		pick(main, R.id.input_cil, in.plusDays(3));
		main.findViewById(R.id.search_btn).performClick();
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(ListHotelActivity.class.getName(), list.getComponent().getClassName());
		// The criteria reach the list as a serialized HotelIf under "hif", and the city is also
		// saved to the search_hotel_if preferences.
		HotelIf hif = (HotelIf) list.getSerializableExtra("hif");
		assertEquals("0101", hif.city_id);
		assertEquals(in.toString(), hif.tm1);
		assertEquals(in.plusDays(3).toString(), hif.tm2);
		assertEquals("0101", main.getSharedPreferences("search_hotel_if", 0).getString("city_id", ""));
	}

	@Test
	public void backAsksBeforeQuitting() {
		ActivityMain main = start(ActivityMain.class, null);
		// onKeyDown is called directly with a back key-down event, so no key dispatch is involved.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PopupWindow pw = popup("您确定要退出吗？");
		// Cancel only closes the popup, leaving the app running.
		pw.getContentView().findViewById(R.id.cancel_btn).performClick();
		assertTrue(!pw.isShowing());
	}
}
