/*
 * Covers the screens that hold a guest's own records: orders looked up by guest name and mobile
 * number, the favourites list and the viewing history. order posts a booking form straight to the
 * booking endpoint and keeps the text before the first '#' of the answer as the order number.
 * addRow inserts one hotel row into a table of the app's database. Each test seeds its data with
 * these helpers, then opens a screen and checks its rows, paging, opening and deleting.
 */
package com.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hotel.util.DatabaseHelper;
import com.hotel.vo.Hotel;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyListsTest extends AppTestBase {
	/** Books a room as PostOrderActivity does, and returns the order number. */
	static String order(String hid, String guest, String mobile) throws Exception {
		// Both stay dates come from HotelDetailTest.MONDAY, one night apart.
		String tm1 = HotelDetailTest.MONDAY.toString(), tm2 = HotelDetailTest.MONDAY.plusDays(1).toString();
		// Only the guest name is URL-encoded, because it may hold non-ASCII text; the other fields
		// are digits or fixed values.
		String form = "hid=" + hid + "&tm1=" + tm1 + "&tm2=" + tm2 + "&rid=r1&pid=p1&rm=1&mobile=" + mobile
				+ "&guest=" + URLEncoder.encode(guest, "utf-8") + "&latetime=18:00&client=android&price=0";
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://api.booking.example/ZhuNaPostData").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			// Element 0 of the split is the order number. An answer without '#' yields the whole
			// body.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).split("#")[0];
		}
	}

	static void addRow(String table, String id, String name, String vdate) {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "loyoyo_hotel.db", null, 2).getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("city_id", "");
		v.put("name", name);
		v.put("star", "3");
		v.put("url", "http://img.hotel.example/h/" + id + "_main.jpg");
		v.put("addr", "");
		v.put("diqu", "");
		// vdate is written only when one is given, so favourites rows leave it out and history
		// rows carry the viewing time.
		if (vdate != null) {
			v.put("vdate", vdate);
		}
		db.insert(table, null, v);
		db.close();
	}

	static ListView list(android.app.Activity a) {
		return (ListView) a.findViewById(R.id.listhotel);
	}

	@Test
	public void lookUpMyOrdersFromTheMainScreen() throws Exception {
		// All three orders share the mobile number, but one uses a different guest name, so the
		// lookup must match both fields and list exactly two.
		String first = order("1003", "赵六", "13700000001");
		order("1008", "赵六", "13700000001");
		order("1008", "别人", "13700000001");
		ActivityMain main = start(ActivityMain.class, null);
		main.findViewById(R.id.main_sys_btn).performClick();
		// The system button opens a popup grid, and position 1 in it leads to the order lookup.
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view_sys);
		grid.performItemClick(null, 1, 1);
		SearchOrderActivity search = followForResult(main, SearchOrderActivity.class);
		((TextView) search.findViewById(R.id.guest_et)).setText("赵六");
		((TextView) search.findViewById(R.id.mobile_et)).setText("13700000001");
		search.findViewById(R.id.query_btn).performClick();
		deliver(main, search);
		CountDownLatch held = hold();
		// The order list is started while hold is in place, and resultWaits then gets its list
		// view before the test waits for two rows.
		ListOrderActivity orders = follow(main, ListOrderActivity.class);
		ListView lv = (ListView) orders.findViewById(R.id.listorder);
		resultWaits(held, lv);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		TextView row = (TextView) lv.getAdapter().getView(0, null, lv);
		// Rows are plain TextViews numbered from 1, showing the hotel name and the order status.
		// Row 0 is the first order placed, and its number is passed on as formid.
		assertEquals("1. 前门快捷酒店 (已确认)", row.getText().toString());
		lv.performItemClick(null, 0, 0);
		Intent detail = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first, detail.getStringExtra("formid"));
	}

	@Test
	public void aMobileThatIsNot11DigitsIsRefused() {
		SearchOrderActivity search = start(SearchOrderActivity.class, null);
		((TextView) search.findViewById(R.id.guest_et)).setText("赵六");
		((TextView) search.findViewById(R.id.mobile_et)).setText("1370000000");
		search.findViewById(R.id.query_btn).performClick();
		// A 10-digit mobile number brings up the 11-digit toast, and the lookup screen stays open.
		assertEquals("手机号码必须11位!", ShadowToast.getTextOfLatestToast());
		assertFalse(search.isFinishing());
	}

	@Test
	public void favouritesListNewestFirstTenAtATimeOpenAndDelete() {
		for (int i = 1; i <= 12; i++) {
			// Zero-padding for i below 10 gives ids 1001 to 1012; for example, i=3 gives "1003".
			addRow("fav", "10" + (i < 10 ? "0" : "") + i, "收藏酒店" + i, null);
		}
		FavActivity fav = start(FavActivity.class, null);
		assertEquals("共收藏  \"12\" 家酒店", ((TextView) fav.findViewById(R.id.title_tv)).getText().toString());
		ListView lv = list(fav);
		// The title counts all 12 favourites, but a page holds 10, newest first, so number 12
		// leads. Selecting position 9 then loads the remaining 2.
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals("收藏酒店12", ((Hotel) lv.getAdapter().getItem(0)).name);
		lv.getOnItemSelectedListener().onItemSelected(lv, null, 9, 9);
		assertEquals(12, lv.getAdapter().getCount());

		// With newest first, position 9 is the third row inserted, id 1003 (12 minus 9).
		lv.performItemClick(null, 9, 9);
		waitFor(() -> shadowOf(fav).peekNextStartedActivity() != null);
		assertEquals("1003", ((Hotel) shadowOf(fav).getNextStartedActivity().getSerializableExtra("hotel")).id);

		// Deleting the top row first asks in a popup that names the hotel. After confirming, the
		// list reloads a first page of 10 with number 11 on top.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.del).performClick();
		View confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(((TextView) confirm.findViewById(R.id.content)).getText().toString().startsWith("收藏酒店12"));
		confirm.findViewById(R.id.sure_btn).performClick();
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals("收藏酒店11", ((Hotel) lv.getAdapter().getItem(0)).name);
	}

	@Test
	public void historyShowsHowLongAgoAndDeletes() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Rows are stamped 5 minutes and 3 hours in the past, which exercises the minute and hour
		// wordings. The newer row is listed first.
		addRow("view_history", "1002", "东单商务酒店", f.format(new Date(System.currentTimeMillis() - 5 * 60000)));
		addRow("view_history", "1005", "西单假日酒店", f.format(new Date(System.currentTimeMillis() - 3 * 3600000)));
		ViewHistoryActivity vh = start(ViewHistoryActivity.class, null);
		ListView lv = list(vh);
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("上次浏览: 5 分钟前", ((TextView) row.findViewById(R.id.diqu)).getText().toString());
		assertEquals("上次浏览: 3 小时前", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.diqu)).getText().toString());

		lv.performItemClick(null, 1, 1);
		waitFor(() -> shadowOf(vh).peekNextStartedActivity() != null);
		assertEquals("1005", ((Hotel) shadowOf(vh).getNextStartedActivity().getSerializableExtra("hotel")).id);

		// row was built for position 0, so its delete button removes the newer entry and one row
		// remains.
		row.findViewById(R.id.del).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure_btn).performClick();
		assertEquals(1, lv.getAdapter().getCount());
	}
}
