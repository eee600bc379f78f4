/*
 * Drives the hotel search screens end to end against the stub server: opening a city's result
 * list, paging, sorting, filtering, picking a city, voice search and retrying after a failed
 * answer. The static helpers build the launch intent, read the title and the hotel ids, and wrap
 * an action so that a test continues only once the progress bar is hidden. Because reload runs its
 * action before it waits, the wait covers the load that the action starts. OtherScreensTest reuses
 * title and ids.
 */
package com.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.hotel.vo.Hotel;
import com.hotel.vo.HotelIf;
import com.iflytek.ui.RecognizerDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ListHotelTest extends AppTestBase {
	/**
	 * Builds the search criteria that the list screen reads from its "hif" extra. Only the city
	 * and the two stay dates are set, and the city name extra is the same whatever cityId is
	 * passed.
	 */
	static ListHotelActivity open(String cityId) {
		HotelIf hif = new HotelIf();
		hif.city_id = cityId;
		hif.tm1 = "2027-01-10";
		hif.tm2 = "2027-01-12";
		Intent in = new Intent().putExtra("hif", hif).putExtra("cityName", "北京");
		return start(ListHotelActivity.class, in.setClassName("com.hotel", ListHotelActivity.class.getName()));
	}

	/**
	 * Returns only after the title has switched to the results prefix, so callers never read the
	 * list before the first load has filled it.
	 */
	static ListHotelActivity search(String cityId) {
		ListHotelActivity list = open(cityId);
		waitFor(() -> title(list).startsWith("查找结果"));
		return list;
	}

	static String title(ListHotelActivity list) {
		return ((TextView) list.findViewById(R.id.title_tv)).getText().toString();
	}

	/**
	 * Stops before the footers so that the load-more row at the end is never cast to Hotel. For
	 * example, an adapter count of 11 with one footer gives ids for positions 0 to 9.
	 */
	static List<String> ids(ListHotelActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.listhotel);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			ids.add(((Hotel) lv.getAdapter().getItem(i)).id);
		}
		return ids;
	}

	/**
	 * The action must start the load itself, since the wait that follows only checks that the
	 * progress bar is no longer visible.
	 */
	static void reload(ListHotelActivity list, Runnable action) {
		action.run();
		waitFor(() -> list.findViewById(R.id.pbar).getVisibility() != View.VISIBLE);
	}

	/** Taps "点击加载下10条..." in the list's footer. */
	static void loadMore(ListHotelActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.listhotel);
		// The footer is the adapter's last position, and its first child is the clickable
		// load-more view. The row is built fresh from the adapter instead of being looked up in
		// the laid-out list.
		View more = ((android.view.ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
		reload(list, more::performClick);
	}

	@Test
	public void pickCityFiltersByNameOrPinyinAndReturnsIt() {
		ActivityMain main = start(ActivityMain.class, null);
		main.findViewById(R.id.input_city).performClick();
		CityActivity city = followForResult(main, CityActivity.class);
		ExpandableListView elv = (ExpandableListView) city.findViewById(R.id.citys);
		// The chooser starts with five groups. Typing the pinyin prefix "shang" narrows them to
		// one group holding one city.
		assertEquals(5, elv.getExpandableListAdapter().getGroupCount());
		((TextView) city.findViewById(R.id.city_et)).setText("shang");
		assertEquals(1, elv.getExpandableListAdapter().getGroupCount());
		assertEquals(1, elv.getExpandableListAdapter().getChildrenCount(0));
		elv.expandGroup(0);
		// With group 0 expanded, flat position 1 is that group's first child. Tapping it finishes
		// the chooser, and deliver puts the chosen city name on the main screen.
		elv.performItemClick(null, 1, 0);
		assertTrue(city.isFinishing());
		deliver(main, city);
		assertEquals("上海", ((TextView) main.findViewById(R.id.cic_text)).getText().toString());
	}

	@Test
	public void searchShowsTheCitysHotelsAndPages() {
		ListHotelActivity list = search("0101");
		// The city has 13 hotels, but a page holds 10, so the first load shows 10 ids with hotel
		// 1006 on top, priced from its lowest rate.
		assertTrue(title(list).startsWith("查找结果: 13家"));
		assertEquals(10, ids(list).size());
		assertEquals("1006", ids(list).get(0));
		ListView lv = (ListView) list.findViewById(R.id.listhotel);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("国贸大酒店", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("￥1280 起", ((TextView) row.findViewById(R.id.priceText)).getText().toString());

		loadMore(list);
		// Counting distinct ids proves that the second page added exactly the remaining three
		// without repeating any.
		assertEquals(13, new HashSet<>(ids(list)).size());

		// The right title button brings the selection back to the top row.
		list.findViewById(R.id.right_btn).performClick();
		assertEquals(0, lv.getSelectedItemPosition());
		// The detail intent carries the tapped hotel and the check-in date copied from the search
		// criteria.
		lv.performItemClick(null, 2, 2);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(HotelDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(ids(list).get(2), ((Hotel) detail.getSerializableExtra("hotel")).id);
		assertEquals("2027-01-10", detail.getStringExtra("tm1"));
	}

	@Test
	public void filterByNearbyPlaceAndPrice() {
		ListHotelActivity list = search("0101");
		list.findViewById(R.id.hotel_x_srh).performClick();
		HotelSearchIfActivity filter = followForResult(list, HotelSearchIfActivity.class);
		((TextView) filter.findViewById(R.id.hotel_near_et)).setText("天安门");
		((Spinner) filter.findViewById(R.id.price_list_fw)).setSelection(5);
		filter.findViewById(R.id.query_btn).performClick();
		// deliver hands the filter's result back to the list, which then reloads, so it runs
		// inside reload in order to wait for that load.
		reload(list, () -> deliver(list, filter));
		// Price choice 5 together with the nearby place leaves three hotels, in the order
		// asserted.
		assertEquals(List.of("1004", "1001", "1005"), ids(list));
	}

	@Test
	public void sortReloadsFromTheFirstPage() {
		ListHotelActivity list = search("0101");
		list.findViewById(R.id.hotel_order).performClick();
		ListORActivity or = followForResult(list, ListORActivity.class);
		ListView ors = (ListView) or.findViewById(R.id.ors);
		ors.performItemClick(null, 1, 1);
		reload(list, () -> deliver(list, or));
		assertEquals("1012", ids(list).get(0));
		loadMore(list);
		assertEquals(13, new HashSet<>(ids(list)).size());
		assertEquals("1006", ids(list).get(12));
	}

	@Test
	public void sortWithAKeywordShowsTheAlert() {
		ListHotelActivity list = search("0101");
		list.findViewById(R.id.hotel_x_srh).performClick();
		HotelSearchIfActivity filter = followForResult(list, HotelSearchIfActivity.class);
		((TextView) filter.findViewById(R.id.hotel_key_et)).setText("酒店");
		filter.findViewById(R.id.query_btn).performClick();
		reload(list, () -> deliver(list, filter));
		list.findViewById(R.id.hotel_order).performClick();
		// While a keyword filter is active, pressing sort shows the alert popup instead of
		// starting the sort chooser, so no activity is waiting for a result.
		StartTest.popup(list.getString(R.string.order_alert));
		assertEquals(null, shadowOf(list).getNextStartedActivityForResult());
	}

	@Test
	public void aFailedAnswerOffersARetry() {
		// An empty answer for the search path makes the first load fail and shows the retry popup.
		// Clearing the answers before confirming lets the retry return the 13 hotels.
		StubServer.answers().put("/utf-8/search.php", "");
		ListHotelActivity list = open("0101");
		PopupWindow pw = StartTest.popup(list.getString(R.string.net_work_error_recheck));
		StubServer.answers().clear();
		pw.getContentView().findViewById(R.id.sure_btn).performClick();
		waitFor(() -> title(list).startsWith("查找结果: 13家"));
	}

	@Test
	public void voiceSearchLooksNearTheSpokenPlace() {
		CountDownLatch held = hold();
		ListHotelActivity list = open("0101");
		list.findViewById(R.id.xf_voice).performClick();
		// The first voice tap comes while the first load is still held, so it only shows the
		// loading toast and opens no dialog.
		assertEquals(list.getString(R.string.loading), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		resultWaits(held, (ListView) list.findViewById(R.id.listhotel));
		waitFor(() -> title(list).startsWith("查找结果"));
		list.findViewById(R.id.xf_voice).performClick();
		// The second tap opens the recognizer dialog. done submits the text set in its input, and
		// the reload searches near that place, so the hotel there is listed first at 0 km.
		RecognizerDialog dialog = (RecognizerDialog) ShadowDialog.getLatestDialog();
		dialog.input.setText("国贸");
		reload(list, dialog.done::performClick);
		assertEquals("1006", ids(list).get(0));
		ListView lv = (ListView) list.findViewById(R.id.listhotel);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("距离 '国贸' 0 公里", ((TextView) row.findViewById(R.id.diqu)).getText().toString());
	}
}
