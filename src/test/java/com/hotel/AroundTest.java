/*
 * Tests the screens around a hotel: nearby hotels and landmarks, reviews, and the subway search.
 * Most tests start an activity while StubServer holds its answers, release them through
 * resultWaits, wait for rows, and then read the rows through the adapter.
 */
package com.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hotel.util.FileUtils;
import com.hotel.vo.HotelIf;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class AroundTest extends AppTestBase {
	static ListView list(android.app.Activity a) {
		return (ListView) a.findViewById(R.id.list_vw);
	}

	static String row(ListView lv, int i, int id) {
		// Builds a fresh row view from the adapter with nothing to recycle, so it works before the
		// ListView has laid out any children.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void nearbyHotelsNearestFirstAndAPickOpensIt() {
		HotelDetailActivity d = HotelDetailTest.open(HotelDetailTest.hotel("1002", "东单商务酒店"), HotelDetailTest.MONDAY, HotelDetailTest.MONDAY.plusDays(1));
		d.findViewById(R.id.composer_button_near).performClick();
		// Set before NearHotelActivity is created, so its first request is held.
		CountDownLatch held = hold();
		NearHotelActivity near = followForResult(d, NearHotelActivity.class);
		ListView lv = list(near);
		resultWaits(held, lv);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		assertEquals("王府井大饭店", row(lv, 0, R.id.title));
		assertEquals("距离: 825米", row(lv, 0, R.id.juli));
		// The click returns a result to HotelDetailActivity, and deliver hands it over, which
		// starts a new detail screen for hotel 1001.
		lv.performItemClick(null, 0, 0);
		deliver(d, near);
		Intent next = started(HotelDetailActivity.class);
		assertEquals("1001", ((com.hotel.vo.Hotel) next.getSerializableExtra("hotel")).id);
	}

	@Test
	public void nearbyRecordsWithoutFiveFieldsOrANumericDistanceArePassedOver() {
		// Records split on # and fields on commas. The first record has five fields and a numeric
		// distance. The second has only three fields, and the third's distance 近 is not a number,
		// so one row remains.
		String cached = "1001,880,0101,王府井大饭店,825.6#1003,168,0101#1004,620,0101,天安门花园酒店,近";
		// Writes the cache file near_hotel_1013.txt for hotel_id 1013, under a prefix
		// SettingActivity also clears. The assertions follow straight after start, with no wait.
		FileUtils.write2SDFromInput("near_hotel_1013.txt", new ByteArrayInputStream(cached.getBytes(StandardCharsets.UTF_8)));
		Intent in = new Intent().setClassName("com.hotel", NearHotelActivity.class.getName()).putExtra("hotel_id", "1013");
		ListView lv = list(start(NearHotelActivity.class, in));
		assertEquals(1, lv.getAdapter().getCount());
		// 825.6 shows as 825米: the fraction is dropped, not rounded up to 826.
		assertEquals("距离: 825米", row(lv, 0, R.id.juli));
	}

	@Test
	public void nearbyLandmarksWithTheirDistance() {
		Intent in = new Intent().setClassName("com.hotel", NearLabelActivity.class.getName()).putExtra("hotel_id", "1004");
		CountDownLatch held = hold();
		NearLabelActivity a = start(NearLabelActivity.class, in);
		ListView lv = list(a);
		resultWaits(held, lv);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		assertEquals(5, lv.getAdapter().getCount());
		// Row 0 is a plain TextView whose text includes the landmark name and its distance in
		// brackets.
		assertTrue(((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString().contains("天安门 (490米)"));
	}

	@Test
	public void reviewsOfTheHotel() {
		Intent in = new Intent().setClassName("com.hotel", ReviewActivity.class.getName()).putExtra("hotel_id", "1001");
		CountDownLatch held = hold();
		ReviewActivity a = start(ReviewActivity.class, in);
		ListView lv = list(a);
		resultWaits(held, lv);
		// Waiting for 条 in the title marks the end of loading. The title then counts three reviews
		// and keeps its leading space.
		waitFor(() -> ((TextView) a.findViewById(R.id.dialog_title)).getText().toString().contains("条"));
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("客人: 张先生", row(lv, 0, R.id.reviewer));
		assertEquals("(好评) 位置很好，服务周到", row(lv, 0, R.id.review_content));
		assertEquals(" 酒店评论,3 条", ((TextView) a.findViewById(R.id.dialog_title)).getText().toString());
	}

	@Test
	public void subwayStationOpensANearbySearchAndSearchFindsStations() {
		Intent in = new Intent().setClassName("com.hotel", SubwayActivity.class.getName()).putExtra("city_id", "0101").putExtra("city_txt", "北京");
		SubwayActivity s = start(SubwayActivity.class, in);
		ExpandableListView lines = (ExpandableListView) s.findViewById(R.id.expan_subway);
		assertEquals(2, lines.getExpandableListAdapter().getGroupCount());
		lines.expandGroup(0);
		// With group 0 expanded, flat position 0 is its header and 2 is its second station, here
		// 天安门东.
		lines.performItemClick(null, 2, 0);
		HotelIf hif = (HotelIf) shadowOf(s).getNextStartedActivity().getSerializableExtra("hif");
		assertEquals("天安门东", hif.near);
		assertEquals("0", hif.px);

		((TextView) s.findViewById(R.id.sw_key)).setText("门");
		ListView found = (ListView) s.findViewById(R.id.list_subway);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals(3, found.getAdapter().getCount());
		found.performItemClick(null, 2, 2);
		ListHotelActivity list = follow(s, ListHotelActivity.class);
		waitFor(() -> ListHotelTest.title(list).startsWith("查找结果"));
		assertTrue(ListHotelTest.ids(list).contains("1003"));
		// The search from the picked station finds 1003 and leaves out 1008.
		assertTrue(!ListHotelTest.ids(list).contains("1008"));
	}

	@Test
	public void aStationSearchWithNoMatchListsNoneAndClearingShowsTheLines() {
		Intent in = new Intent().setClassName("com.hotel", SubwayActivity.class.getName()).putExtra("city_id", "0301").putExtra("city_txt", "天津");
		SubwayActivity s = start(SubwayActivity.class, in);
		// With city 0301 and city_txt 天津 given, pro_city still shows 北京.
		assertEquals("北京", ((TextView) s.findViewById(R.id.pro_city)).getText().toString());
		((TextView) s.findViewById(R.id.sw_key)).setText("不存在");
		assertEquals(0, ((ListView) s.findViewById(R.id.list_subway)).getAdapter().getCount());
		((TextView) s.findViewById(R.id.sw_key)).setText("");
		assertEquals(View.VISIBLE, s.findViewById(R.id.expan_subway).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.list_subway).getVisibility());
	}
}
