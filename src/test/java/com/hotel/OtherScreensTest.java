/*
 * Tests the promotion, hotel chain, news and market screens against the stub server, plus two XML
 * handlers. promotions opens a city's promotion list and waits for its title. pickCity follows the
 * city chooser that a screen opened, expands every group, taps a group and child pair and delivers
 * the result back. detail taps a promotion row and follows into its detail screen.
 */
package com.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hotel.util.FileUtils;
import com.hotel.util.SysUtil;
import com.hotel.util.xmlhandler.ListInfoXMLHandler;
import com.hotel.util.xmlhandler.ListPromotionXMLHandler;
import com.hotel.vo.Hotel;
import com.hotel.vo.HotelIf;
import com.hotel.vo.Promotion;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class OtherScreensTest extends AppTestBase {
	static ListPromotionActivity promotions(String cityId, String city) {
		Intent in = new Intent().setClassName("com.hotel", ListPromotionActivity.class.getName()).putExtra("city_id", cityId).putExtra("city_txt", city);
		ListPromotionActivity a = start(ListPromotionActivity.class, in);
		waitFor(() -> "促销活动".equals(((TextView) a.findViewById(R.id.title_tv)).getText().toString()));
		return a;
	}

	static void pickCity(android.app.Activity from, int group, int child) {
		CityActivity city = followForResult(from, CityActivity.class);
		ExpandableListView elv = (ExpandableListView) city.findViewById(R.id.citys);
		for (int g = 0; g < elv.getExpandableListAdapter().getGroupCount(); g++) {
			// Every group must be expanded, because getFlatListPosition counts only the children
			// of expanded groups; otherwise group 3, child 0 would map to the wrong row.
			elv.expandGroup(g);
		}
		elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		deliver(from, city);
	}

	static PromotionDetailActivity detail(ListPromotionActivity list, int row) {
		((ListView) list.findViewById(R.id.listprom)).performItemClick(null, row, row);
		return follow(list, PromotionDetailActivity.class);
	}

	@Test
	public void promotionsListOpenAHotelAndReloadForAnotherCity() {
		ListPromotionActivity list = promotions("0101", "北京");
		ListView lv = (ListView) list.findViewById(R.id.listprom);
		assertEquals(2, lv.getAdapter().getCount());
		// The list saves the city's promotions in a file named after the city id.
		assertTrue(FileUtils.getFile("promotion_0101.xml").exists());
		PromotionDetailActivity d = detail(list, 0);
		assertEquals("王府井大饭店", ((TextView) d.findViewById(R.id.hotel_name_content)).getText().toString());
		d.findViewById(R.id.search_btn).performClick();
		// Searching from the promotion starts the hotel detail with a Hotel that carries the id
		// and the main image URL.
		Hotel h = (Hotel) started(HotelDetailActivity.class).getSerializableExtra("hotel");
		assertEquals("1001", h.id);
		assertEquals("http://img.hotel.example/h/1001_main.jpg", h.imgurl);

		Intent in = new Intent().setClassName("com.hotel", HotelPromotionActivity.class.getName()).putExtra("hotel_id", "1001").putExtra("city_id", "0101");
		// The per-hotel promotion screen, opened by hotel id and city id, shows the same hotel
		// name.
		HotelPromotionActivity hp = start(HotelPromotionActivity.class, in);
		assertEquals("王府井大饭店", ((TextView) hp.findViewById(R.id.hotel_name_content)).getText().toString());

		list.findViewById(R.id.pro_city).performClick();
		CountDownLatch held = hold();
		// Group 3, child 0 is the city whose only promotion belongs to hotel 2001. After the
		// reload, the city button shows the new city name.
		pickCity(list, 3, 0);
		resultWaits(held, lv);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("2001", ((Promotion) lv.getAdapter().getItem(0)).hotelid);
		assertEquals("促销城市: 上海", ((TextView) list.findViewById(R.id.pro_city)).getText().toString());
	}

	@Test
	public void anEndedPromotionAsksBeforeOpeningTheHotel() {
		ListPromotionActivity list = promotions("0101", "北京");
		// Row 1 is an expired promotion, so searching asks for confirmation in a popup before it
		// opens hotel 1004.
		PromotionDetailActivity d = detail(list, 1);
		d.findViewById(R.id.search_btn).performClick();
		StartTest.popup("该促销已经过期，您仍然要查看该酒店吗？").getContentView().findViewById(R.id.sure_btn).performClick();
		assertEquals("1004", ((Hotel) started(HotelDetailActivity.class).getSerializableExtra("hotel")).id);
	}

	@Test
	public void aChainThenACityListsOnlyThatChainsHotels() {
		ListLsActivity ls = start(ListLsActivity.class, null);
		ListView lv = (ListView) ls.findViewById(R.id.listls);
		assertEquals(3, lv.getAdapter().getCount());
		// The third chain is chosen out of three. After a city is picked, the hotel list starts
		// with chain id 3 in its criteria and shows only that chain's two hotels.
		lv.performItemClick(null, 2, 2);
		pickCity(ls, 0, 0);
		Intent in = started(ListHotelActivity.class);
		assertEquals("3", ((HotelIf) in.getSerializableExtra("hif")).bid);
		ListHotelActivity list = start(ListHotelActivity.class, in);
		waitFor(() -> ListHotelTest.title(list).startsWith("查找结果"));
		assertEquals(java.util.List.of("1002", "1011"), ListHotelTest.ids(list));
	}

	@Test
	public void newsPagesAndShowsAMessage() {
		NewsActivity n = start(NewsActivity.class, null);
		ListView lv = (ListView) n.findViewById(R.id.list_info);
		waitFor(() -> lv.getAdapter().getCount() == 5 && n.findViewById(R.id.pbar).getVisibility() != android.view.View.VISIBLE);
		// An empty answer for the next page leaves the 5 rows as they were and shows the
		// network-error toast. After the answers are cleared, selecting position 4 again loads two
		// more rows, for 7 in total.
		StubServer.answers().put("/ListInfo", "");
		lv.getOnItemSelectedListener().onItemSelected(lv, null, 4, 4);
		waitFor(() -> n.findViewById(R.id.pbar).getVisibility() != android.view.View.VISIBLE);
		assertEquals(n.getString(R.string.net_work_error), ShadowToast.getTextOfLatestToast());
		assertEquals(5, lv.getAdapter().getCount());
		StubServer.answers().clear();
		lv.getOnItemSelectedListener().onItemSelected(lv, null, 4, 4);
		waitFor(() -> lv.getAdapter().getCount() == 7 && n.findViewById(R.id.pbar).getVisibility() != android.view.View.VISIBLE);
		assertEquals("客服电话更新", ((TextView) lv.getAdapter().getView(6, null, lv).findViewById(R.id.title)).getText().toString());
		lv.performItemClick(null, 0, 0);
		// Tapping a message shows its text in an alert, with its leading spaces kept.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("      今晚零点至两点系统维护", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void promotionAndMessageTextsAreReadWhole() throws Exception {
		ListPromotionXMLHandler pros = new ListPromotionXMLHandler();
		// A SAX parser may hand over character data in several pieces split at an entity, so each
		// handler must join the text around the escaped ampersand into one content string.
		SysUtil.parseXML(HotelDetailTest.text("<cuxiao><huodong roomid=\"r1\">连住两晚 &amp; 送双早</huodong></cuxiao>"), pros);
		assertEquals("连住两晚 & 送双早", pros.pros.get(0).content);
		ListInfoXMLHandler infos = new ListInfoXMLHandler();
		SysUtil.parseXML(HotelDetailTest.text("<Root count=\"1\" curr_page=\"1\" page_count=\"1\" par_page_record_count=\"5\">"
				+ "<Info id=\"1\">早八点 &amp; 晚十点</Info></Root>"), infos);
		assertEquals("早八点 & 晚十点", infos.infos.get(0).content);
		assertNull(FileUtils.getBitmap_url("ls_1.png"));
	}

	@Test
	public void marketPageLoadsItsAddress() {
		// The market screen's WebView is checked through MenuTest.loaded for its fixed address.
		assertEquals("http://m.sc.hiapk.com/himarket?srcCode=80031&clientType=81002", MenuTest.loaded(start(AdActivity.class, null)));
	}
}
