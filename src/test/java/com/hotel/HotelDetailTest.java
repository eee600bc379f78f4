/*
 * Tests the hotel detail screen, which is reached with a Hotel and check-in and check-out dates.
 * It covers room prices, the detail, picture and map tabs, view history and favourites in
 * loyoyo_hotel.db, price cache expiry, date changes, rate plans, and opening by id through
 * HotelService. open waits until the title and at least one room row show, and other tests reuse
 * it along with hotel and rooms.
 */
package com.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hotel.path.animation.InOutAnimation;
import com.hotel.util.DatabaseHelper;
import com.hotel.util.FileUtils;
import com.hotel.util.HotelService;
import com.hotel.util.StringUtil;
import com.hotel.util.SysUtil;
import com.hotel.util.json.ListRoomJson;
import com.hotel.util.xmlhandler.HotelDetailXMLHandler;
import com.hotel.vo.Hotel;
import com.hotel.vo.HotelInfo;
import com.hotel.vo.Room;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import org.junit.Test;

public class HotelDetailTest extends AppTestBase {
	/** A Monday two weeks on: a stay of two weekday nights. */
	static final LocalDate MONDAY = LocalDate.now().plusWeeks(1).with(TemporalAdjusters.next(DayOfWeek.MONDAY));

	static Hotel hotel(String id, String name) {
		Hotel h = new Hotel();
		h.id = id;
		h.name = name;
		h.xingji = "3";
		h.imgurl = "http://img.hotel.example/h/" + id + "_main.jpg";
		return h;
	}

	static HotelDetailActivity open(Hotel h, LocalDate tm1, LocalDate tm2) {
		Intent in = new Intent().setClassName("com.hotel", HotelDetailActivity.class.getName())
				.putExtra("hotel", h).putExtra("tm1", tm1.toString()).putExtra("tm2", tm2.toString());
		HotelDetailActivity d = start(HotelDetailActivity.class, in);
		waitFor(() -> "酒店详情".equals(title(d)) && rooms(d).getChildCount() > 0);
		return d;
	}

	static String title(HotelDetailActivity d) {
		return ((TextView) d.findViewById(R.id.title_tv)).getText().toString();
	}

	static LinearLayout rooms(HotelDetailActivity d) {
		return (LinearLayout) d.findViewById(R.id.list_room);
	}

	static String price(HotelDetailActivity d, int row) {
		return ((TextView) rooms(d).getChildAt(row).findViewById(R.id.price)).getText().toString();
	}

	@Test
	public void viewHotelShowsRoomsDetailsPicturesAndMap() throws InterruptedException {
		HotelDetailActivity d = open(hotel("1002", "东单商务酒店"), MONDAY, MONDAY.plusDays(2));
		assertEquals(2, rooms(d).getChildCount());
		// Room row 0 of hotel 1002 costs ￥796 over these two nights.
		assertEquals("￥796", price(d, 0));
		waitFor(() -> ((ImageView) d.findViewById(R.id.hotel_img)).getDrawable() != null);

		d.findViewById(R.id.detail_tab).performClick();
		waitFor(() -> ((TextView) d.findViewById(R.id.hotel_js_content)).getText().length() > 0);
		assertTrue(((TextView) d.findViewById(R.id.hotel_js_content)).getText().toString().contains("东单商务酒店位于东单商圈"));
		// Opening the detail tab leaves the hotel's XML in the hotel_xml_ cache file.
		assertTrue(FileUtils.getFile("hotel_xml_1002.xml").exists());

		d.findViewById(R.id.imgs_tab).performClick();
		ViewGroup imgs = (ViewGroup) d.findViewById(R.id.hotel_imgs_span);
		assertEquals(View.VISIBLE, imgs.getVisibility());
		GridView grid = (GridView) imgs.getChildAt(0);
		assertEquals(3, grid.getAdapter().getCount());
		// Measuring asks the grid for its first cell, whose picture then loads while no cell is
		// laid out yet; laying out takes it from the cache.
		View decor = d.getWindow().getDecorView();
		// Exact 320 by 470 specs give the decor view a size, so the grid can lay out its cells.
		int width = View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), height = View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY);
		decor.measure(width, height);
		// The pause lets the first cell's picture finish loading into the cache before the loop
		// lays the grid out.
		Thread.sleep(500);
		Drawable.ConstantState loading = d.getResources().getDrawable(R.drawable.deloading).getConstantState();
		waitFor(() -> {
			decor.measure(width, height);
			decor.layout(0, 0, 320, 470);
			for (int i = 0; i < grid.getChildCount(); i++) {
				// A cell still showing the deloading drawable, compared by ConstantState, has not
				// loaded its picture yet.
				if (((ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0)).getDrawable().getConstantState() == loading) {
					return false;
				}
			}
			// Done only when all three cells exist and none still shows the loading picture.
			return grid.getChildCount() == 3;
		});

		d.findViewById(R.id.ditu_tab).performClick();
		waitFor(() -> d.findViewById(R.id.map_zoom).getVisibility() == View.VISIBLE);
		ViewGroup map = (ViewGroup) d.findViewById(R.id.hotel_map_span);
		assertTrue(((ImageView) map.getChildAt(0)).getDrawable() != null);
		// map_zoom showing and map_loading hidden mark the map picture as loaded.
		assertEquals(View.GONE, d.findViewById(R.id.map_loading).getVisibility());

		// Reads the view_history table of loyoyo_hotel.db, where the visit left a row named after
		// the hotel.
		SQLiteDatabase db = new DatabaseHelper(d, "loyoyo_hotel.db", null, 2).getReadableDatabase();
		Cursor c = db.query("view_history", new String[] {"name"}, "id=?", new String[] {"1002"}, null, null, null);
		assertTrue(c.moveToNext());
		assertEquals("东单商务酒店", c.getString(0));
		c.close();
	}

	static InputStream text(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void answersAreReadWholeAsTheyArrive() throws Exception {
		// Split across two streams, the text reads back whole but without its line break.
		assertEquals("<a>b</a>", StringUtil.inputStream2String(new SequenceInputStream(text("<a>\n"), text("b</a>"))));
		HotelDetailXMLHandler h = new HotelDetailXMLHandler(new HotelInfo());
		// The &amp; entity in Traffic comes out as a plain &.
		SysUtil.parseXML(text("<hotelinfo id=\"1\" HotelName=\"a\" xingji=\"3\"><Traffic>地铁 &amp; 公交</Traffic></hotelinfo>"), h);
		assertEquals("地铁 & 公交", h.hi.traffic);
		ListRoomJson rooms = new ListRoomJson();
		rooms.parseRoomJson("[{rooms:[{rid:r1,title:标准间,adsl:有,bed:双床,floor:3,area:25,status:1,plans:[{planid:p1,planname:不含早,"
				+ "status:1,totalprice:298,description:{},date:[{day:'2027-01-10',price:' 298 '}]}]}]}]");
		// The price ' 298 ', with spaces, parses as the number 298.
		assertEquals(298, rooms.rooms.get(0).plans.get(0).dps.get(0).price);
	}

	@Test
	public void pricesOlderThanTwoMinutesAreLoadedAgain() {
		// Forty days ahead gives this stay a price cache file of its own, named by its dates.
		LocalDate in = LocalDate.now().plusDays(40);
		HotelDetailActivity d = open(hotel("1010", "鼓楼四合院宾馆"), in, in.plusDays(1));
		assertEquals("￥520", price(d, 0));
		rooms(d).getChildAt(0).findViewById(R.id.book).performClick();
		BookActivity b = follow(d, BookActivity.class);
		BookingTest.fill(b, "王五", "13912345671");
		// add_btn raises the room count before the order is posted. Afterwards this stay is
		// answered as full.
		b.findViewById(R.id.add_btn).performClick();
		BookingTest.submit(b);
		BookingTest.post(b);
		// Ages the cached prices by 5 × 60000 = 300000 ms, past the two minutes after which they
		// are loaded again, so the reopened screen shows (满房) instead of the cached ￥520.
		FileUtils.getFile("price_1010_" + in + "_" + in.plusDays(1)).setLastModified(System.currentTimeMillis() - 5 * 60000);
		assertEquals("(满房)", price(open(hotel("1010", "鼓楼四合院宾馆"), in, in.plusDays(1)), 0));
	}

	@Test
	public void aFullRoomCannotBeBooked() {
		HotelDetailActivity d = open(hotel("1002", "东单商务酒店"), MONDAY, MONDAY.plusDays(2));
		assertEquals("(满房)", price(d, 1));
		Button book = (Button) rooms(d).getChildAt(1).findViewById(R.id.book);
		// A full room's book button is disabled, and clicking it starts nothing, whether for a
		// result or plainly.
		assertFalse(book.isEnabled());
		book.performClick();
		assertNull(shadowOf(d).getNextStartedActivityForResult());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void openHotelByIdThroughHotelService() {
		ActivityMain main = start(ActivityMain.class, null);
		// HotelService loads hotel 1003 by id and starts the detail screen itself, with check-in
		// set to tomorrow.
		new HotelService(main, "1003").loadHotelDetail();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(HotelDetailActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("前门快捷酒店", ((Hotel) in.getSerializableExtra("hotel")).name);
		assertEquals("http://img.hotel.example/h/1003_main.jpg", ((Hotel) in.getSerializableExtra("hotel")).imgurl);
		assertEquals("西城区前门大街8号", ((HotelInfo) in.getSerializableExtra("hi")).address);
		assertEquals(LocalDate.now().plusDays(1).toString(), in.getStringExtra("tm1"));
	}

	@Test
	public void changingTheDatesReloadsThePrices() {
		HotelDetailActivity d = open(hotel("1002", "东单商务酒店"), MONDAY, MONDAY.plusDays(2));
		d.findViewById(R.id.re_update_btn).performClick();
		Update_dateActivity u = followForResult(d, Update_dateActivity.class);
		((TextView) u.findViewById(R.id.date_tv)).setText(MONDAY.plusDays(4).toString());
		((TextView) u.findViewById(R.id.out_date_tv)).setText(MONDAY.plusDays(6).toString());
		u.findViewById(R.id.re_query_btn).performClick();
		deliver(d, u);
		waitFor(() -> "酒店详情".equals(title(d)) && rooms(d).getChildCount() > 0);
		assertEquals(MONDAY.plusDays(4).toString(), ((TextView) d.findViewById(R.id.date_tv)).getText().toString());
		// For the new dates, room row 0 is full.
		assertEquals("(满房)", price(d, 0));
	}

	@Test
	public void roomDetailAndRatePlansLeadToBooking() {
		HotelDetailActivity d = open(hotel("1002", "东单商务酒店"), MONDAY, MONDAY.plusDays(2));
		rooms(d).getChildAt(0).findViewById(R.id.see).performClick();
		ListPlanActivity plans = followForResult(d, ListPlanActivity.class);
		ListView lv = (ListView) plans.findViewById(R.id.ors);
		// Plan row 1 reads 含早, ￥438. Picking it opens the room detail, whose book button later
		// starts BookActivity with plan p2.
		assertEquals("含早, ￥438", lv.getAdapter().getItem(1));
		lv.performItemClick(null, 1, 1);
		deliver(d, plans);
		RoomDetailActivity room = followForResult(d, RoomDetailActivity.class);
		// Three price rows are shown for the chosen plan.
		assertEquals(3, ((LinearLayout) room.findViewById(R.id.list_price)).getChildCount());
		room.findViewById(R.id.dia_room_book).performClick();
		deliver(d, room);
		Intent book = shadowOf(d).getNextStartedActivity();
		assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("p2", ((Room.Plan) book.getSerializableExtra("plan")).planid);
		assertEquals("1002", ((Hotel) book.getSerializableExtra("hotel")).id);
	}

	@Test
	public void composerButtonsOpenAndFavouriteToggles() {
		HotelDetailActivity d = open(hotel("1004", "天安门花园酒店"), MONDAY, MONDAY.plusDays(1));
		View fav = d.findViewById(R.id.composer_button_fav);
		d.findViewById(R.id.composer_buttons_show_hide_button).performClick();
		// Each press on the show/hide button flips the direction of the animation set on the
		// buttons: IN first, then OUT.
		assertEquals(InOutAnimation.Direction.IN, ((InOutAnimation) fav.getAnimation()).direction);
		d.findViewById(R.id.composer_buttons_show_hide_button).performClick();
		assertEquals(InOutAnimation.Direction.OUT, ((InOutAnimation) fav.getAnimation()).direction);

		DatabaseHelper helper = new DatabaseHelper(d, "loyoyo_hotel.db", null, 2);
		// The first press adds a fav row for 1004, and the second press removes it.
		fav.performClick();
		Cursor c = helper.getReadableDatabase().query("fav", new String[] {"name"}, "id=?", new String[] {"1004"}, null, null, null);
		assertTrue(c.moveToNext());
		c.close();
		fav.performClick();
		c = helper.getReadableDatabase().query("fav", new String[] {"name"}, "id=?", new String[] {"1004"}, null, null, null);
		assertFalse(c.moveToNext());
		c.close();
	}
}
