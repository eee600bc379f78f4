/*
 * Tests booking from a room row through BookActivity, the confirm popup, PostOrderActivity and the
 * order details. It also covers the failure paths: an answer without its separator, validation
 * answers shown as toasts, an empty guest name, and a guaranteed hotel that needs a card before it
 * posts again. bookForm, fill, submit and post are reused by other tests in this package.
 */
package com.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hotel.vo.Hotel;
import com.hotel.vo.PostOrder;
import com.hotel.vo.Room;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class BookingTest extends AppTestBase {
	/** The booking form for the hotel's first bookable room, reached from its detail screen. */
	static BookActivity bookForm(String id, String name, int row) {
		// Stays two nights from MONDAY; row picks which room row's book button is pressed.
		HotelDetailActivity d = HotelDetailTest.open(HotelDetailTest.hotel(id, name), HotelDetailTest.MONDAY, HotelDetailTest.MONDAY.plusDays(2));
		HotelDetailTest.rooms(d).getChildAt(row).findViewById(R.id.book).performClick();
		return follow(d, BookActivity.class);
	}

	static void fill(BookActivity b, String name, String mobile) {
		((TextView) b.findViewById(R.id.customer_name_et)).setText(name);
		((TextView) b.findViewById(R.id.customer_mobile_et)).setText(mobile);
	}

	static void submit(BookActivity b) {
		b.findViewById(R.id.submit_order).performClick();
		// The confirm popup is the latest one the application created, and pressing its sure_btn
		// carries on with the submit.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pw.getContentView().findViewById(R.id.sure_btn).performClick();
		// Either a toast (a rejected order) or a started activity (the next screen) ends the wait.
		// peek leaves the intent in place for follow or the assertions.
		waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(b).peekNextStartedActivity() != null);
	}

	static PostOrderActivity post(BookActivity b) {
		PostOrderActivity p = follow(b, PostOrderActivity.class);
		// The progress bar going GONE marks the order answer as handled.
		waitFor(() -> p.findViewById(R.id.pbar).getVisibility() == View.GONE);
		return p;
	}

	@Test
	public void bookARoomPostsTheOrderAndShowsIt() {
		BookActivity b = bookForm("1003", "前门快捷酒店", 0);
		fill(b, "张三", "13912345678");
		submit(b);
		PostOrder po = (PostOrder) shadowOf(b).peekNextStartedActivity().getSerializableExtra("po");
		assertEquals("1003", po.hid);
		// The order for room row 0 of hotel 1003 over the two nights carries price 336.
		assertEquals(336, po.price);
		PostOrderActivity p = post(b);
		String orderNo = ((TextView) p.findViewById(R.id.order_no_content)).getText().toString();
		// The order number read here must appear in the order detail later.
		assertTrue(orderNo.length() > 6);
		assertEquals(View.VISIBLE, p.findViewById(R.id.succ).getVisibility());

		p.findViewById(R.id.look_order_status_btn).performClick();
		OrderDetailActivity o = follow(p, OrderDetailActivity.class);
		waitFor(() -> ((TextView) o.findViewById(R.id.hotel_name_content)).getText().length() > 0);
		assertEquals("前门快捷酒店", ((TextView) o.findViewById(R.id.hotel_name_content)).getText().toString());
		assertTrue(((TextView) o.findViewById(R.id.book_no_content)).getText().toString().contains(orderNo));
		assertTrue(((TextView) o.findViewById(R.id.room_price_content)).getText().toString().contains("336"));
	}

	@Test
	public void anOrderAnswerWithoutItsSeparatorIsAFailure() {
		// Overrides the answer to the order post for this test only, since storage() clears
		// answers before each test.
		StubServer.answers().put("/ZhuNaPostData", "系统繁忙");
		BookActivity b = bookForm("1003", "前门快捷酒店", 0);
		fill(b, "张三", "13912345678");
		submit(b);
		PostOrderActivity p = post(b);
		assertEquals(View.VISIBLE, p.findViewById(R.id.err).getVisibility());
		// The whole answer text is shown after the 原因: prefix.
		assertEquals("原因: 系统繁忙", ((TextView) p.findViewById(R.id.err_text)).getText().toString());
	}

	@Test
	public void validationAnswersAreActedOn() {
		BookActivity b = bookForm("1010", "鼓楼四合院宾馆", 0);
		fill(b, "李四", "13912345670");
		// Two presses on add_btn raise the room count, and for hotel 1010 the submit then ends in
		// the 房量不够 toast with no next screen.
		b.findViewById(R.id.add_btn).performClick();
		b.findViewById(R.id.add_btn).performClick();
		submit(b);
		assertEquals("预订失败: 房量不够", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(b).getNextStartedActivity());

		// A copy of the form's intent with its plan id replaced by p9, which is answered with
		// 产品问题.
		Intent in = new Intent(b.getIntent());
		((Room.Plan) in.getSerializableExtra("plan")).planid = "p9";
		Room.Plan stale = (Room.Plan) in.getSerializableExtra("plan");
		stale.planid = "p9";
		BookActivity b2 = start(BookActivity.class, in.putExtra("plan", stale));
		fill(b2, "李四", "13912345670");
		// Reset so that the assertion below reads a toast from the second submit, not the first.
		ShadowToast.reset();
		submit(b2);
		assertEquals("预订失败: 产品问题", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyGuestNamePostsNothing() {
		BookActivity b = bookForm("1003", "前门快捷酒店", 0);
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		fill(b, "", "13912345678");
		b.findViewById(R.id.submit_order).performClick();
		assertEquals("入住人名不能为空!", ShadowToast.getTextOfLatestToast());
		// The latest popup is still the one from before filling, so the confirm popup never
		// opened.
		assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void aGuaranteedHotelAsksForACardAndPostsAgain() {
		BookActivity b = bookForm("1001", "王府井大饭店", 1);
		fill(b, "王五", "13912345671");
		submit(b);
		PostOrderActivity p = post(b);
		// For hotel 1001 room row 1, the first post ends in the error panel with cc_btn offered.
		assertEquals(View.VISIBLE, p.findViewById(R.id.err).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.cc_btn).getVisibility());

		p.findViewById(R.id.cc_help_btn).performClick();
		CCHelpActivity help = follow(p, CCHelpActivity.class);
		assertEquals("file:///android_asset/creditCardQA.html", shadowOf((WebView) help.findViewById(R.id.cc_help_webview)).getLastLoadedUrl());

		p.findViewById(R.id.cc_btn).performClick();
		CCActivity cc = followForResult(p, CCActivity.class);
		((TextView) cc.findViewById(R.id.pucardno_et)).setText("4111111111");
		cc.findViewById(R.id.submit_cc_btn).performClick();
		// Ten digits are rejected on length before anything is sent.
		assertEquals("信用卡号长度不够!", ShadowToast.getTextOfLatestToast());
		((TextView) cc.findViewById(R.id.pucardno_et)).setText("4111111111111111");
		((TextView) cc.findViewById(R.id.pucode_et)).setText("123");
		((TextView) cc.findViewById(R.id.puname_et)).setText("WANG WU");
		((TextView) cc.findViewById(R.id.puidno_et)).setText("110101199001011234");
		cc.findViewById(R.id.submit_cc_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure_btn).performClick();
		// The card screen's result goes back to PostOrderActivity, which then posts again and
		// shows succ.
		deliver(p, cc);
		waitFor(() -> p.findViewById(R.id.succ).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) p.findViewById(R.id.order_no_content)).getText().length() > 6);
	}
}
