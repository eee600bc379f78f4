/*
 * Exercises the near-me screens and the single-hotel map under Robolectric, with geocoding handled
 * by the HostGeocoder shadow. locate enables only the network provider, starts the near-me
 * activity, feeds it one fix and waits until a city id has been resolved. tab starts a tab
 * activity under the near-me parent, and nearList waits for the located title. The tests then
 * check the state on WhereAmIActivity (lhx, isLoading, latitude, longitude) that both the list tab
 * and the map tab read.
 */
package com.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.hotel.cui.HotelAlertOverlay;
import com.hotel.cui.HotelItemizedOverlay;
import com.hotel.cui.WhereAmIItemizedOverlay;
import com.hotel.vo.Hotel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@Config(shadows = HostGeocoder.class)
public class MapTest extends AppTestBase {
	static LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Near me, located by the network provider ("lbs") at a point near Tiananmen. */
	static WhereAmIActivity locate() {
		// With GPS off and network on, the simulated fix below comes from the only enabled
		// provider.
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		WhereAmIActivity wai = start(WhereAmIActivity.class, null);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.9060);
		here.setLongitude(116.4000);
		// Both the wall-clock and the elapsed-realtime stamps are set to now, so the fix carries
		// current times like a fresh reading.
		here.setTime(System.currentTimeMillis());
		here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations()).simulateLocation(here);
		// The wait is on the city id that the activity works out from the fix, not on the fix
		// itself.
		waitFor(() -> "53".equals(wai.city_id));
		return wai;
	}

	/**
	 * A tab of near me. Robolectric's host runs no tab children (LocalActivityManager), so the
	 * test starts the tab's activity under its parent, as the phone's TabHost does.
	 */
	static <T extends android.app.Activity> T tab(WhereAmIActivity wai, Class<T> cls) {
		org.robolectric.android.controller.ActivityController<T> c = org.robolectric.Robolectric.buildActivity(cls);
		// The parent is set before setup, so the tab's lifecycle callbacks already see the near-me
		// activity as their parent.
		shadowOf(c.get()).setParent(wai);
		return c.setup().get();
	}

	static WhereListHotelActivity nearList(WhereAmIActivity wai) {
		WhereListHotelActivity list = tab(wai, WhereListHotelActivity.class);
		waitFor(() -> ((TextView) wai.findViewById(R.id.title_tv)).getText().toString().startsWith("定位完成"));
		return list;
	}

	static void tap(MapView map, GeoPoint at, int dy) {
		// Projects the point to screen pixels and sends a single ACTION_UP there. dy shifts the
		// tap vertically, and a negative value lands above the point.
		Point p = map.getProjection().toPixels(at, null);
		map.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y + dy, 0));
	}

	@Test
	public void hotelsNearMeListNearestFirstAndOpen() {
		WhereAmIActivity wai = locate();
		WhereListHotelActivity list = nearList(wai);
		assertEquals("定位完成 (北京市)", ((TextView) wai.findViewById(R.id.title_tv)).getText().toString());
		ListView lv = (ListView) list.findViewById(R.id.listhotel);
		// All eight hotels come back in one answer, so the list size and totalput agree. The
		// nearest hotel, 1004, is first, with its distance shown to two decimals.
		assertEquals(8, wai.lhx.hotels.size());
		assertEquals(8, wai.lhx.totalput);
		assertEquals("1004", wai.lhx.hotels.get(0).id);
		assertEquals("距离您: 0.17 公里", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.diqu)).getText().toString());
		lv.performItemClick(null, 0, 0);
		// The detail is started from the parent near-me activity, not from the tab, so the intent
		// is read from wai.
		waitFor(() -> shadowOf(wai).peekNextStartedActivity() != null);
		assertEquals("1004", ((Hotel) shadowOf(wai).getNextStartedActivity().getSerializableExtra("hotel")).id);
	}

	@Test
	public void hotelsNearMeOnTheMapOpenFromTheirBubble() {
		WhereAmIActivity wai = locate();
		nearList(wai);
		((android.widget.RadioButton) wai.findViewById(R.id.radio_map)).setChecked(true);
		assertEquals("tab_tag_map", wai.getTabHost().getCurrentTabTag());
		WhereMapHotelActivity m = tab(wai, WhereMapHotelActivity.class);
		MapView map = (MapView) m.findViewById(R.id.my_map);
		assertTrue(map.getOverlays().get(0) instanceof WhereAmIItemizedOverlay);
		HotelItemizedOverlay hotels = (HotelItemizedOverlay) map.getOverlays().get(1);
		assertEquals(8, hotels.size());
		Hotel first = wai.lhx.hotels.get(1);
		// Latitude and longitude are multiplied by 1E6 into the integer units that GeoPoint takes;
		// for example, 39.9087 becomes 39908700.
		GeoPoint at = new GeoPoint((int) (Double.parseDouble(first.lat) * 1E6), (int) (Double.parseDouble(first.lng) * 1E6));
		tap(map, at, 0);
		// Tapping the marker adds the alert overlay as the third overlay. The next tap, 40 pixels
		// above the marker, hits that bubble and opens the hotel.
		assertTrue(map.getOverlays().get(2) instanceof HotelAlertOverlay);
		tap(map, at, -40);
		waitFor(() -> shadowOf(wai).peekNextStartedActivity() != null);
		assertEquals(first.id, ((Hotel) shadowOf(wai).getNextStartedActivity().getSerializableExtra("hotel")).id);
	}

	@Test
	public void aNewPositionPagesItsOwnHotelsAndMovesItsPin() {
		WhereAmIActivity wai = locate();
		WhereListHotelActivity list = nearList(wai);
		WhereMapHotelActivity m = tab(wai, WhereMapHotelActivity.class);
		// The new coordinates, followed by onResume, make the list fetch for the new spot: 11
		// hotels in all, of which the first page shows 10.
		wai.latitude = 39.932;
		wai.longitude = 116.411;
		list.onResume();
		waitFor(() -> !wai.isLoading && wai.lhx.totalput == 11);
		ListView lv = (ListView) list.findViewById(R.id.listhotel);
		assertEquals(10, lv.getAdapter().getCount());
		// Selecting item 9, the last on the page, loads the remaining hotel.
		lv.getOnItemSelectedListener().onItemSelected(lv, null, 9, 9);
		waitFor(() -> !wai.isLoading && wai.lhx.hotels.size() == 11);
		m.onResume();
		MapView map = (MapView) m.findViewById(R.id.my_map);
		// After the map's onResume exactly one where-am-I overlay must remain, so the pin is moved
		// rather than added a second time.
		assertEquals(1, map.getOverlays().stream().filter(o -> o instanceof WhereAmIItemizedOverlay).count());
	}

	@Test
	public void aHotelOnTheMapIsCentredWithItsMarker() {
		// The xy extra holds "lat,lng". The map centres on it in E6 units and holds a single
		// overlay for the hotel.
		Intent in = new Intent().setClassName("com.hotel", HotelMapActivity.class.getName())
				.putExtra("xy", "39.9087,116.4172").putExtra("name", "东单商务酒店");
		HotelMapActivity a = start(HotelMapActivity.class, in);
		MapView map = (MapView) a.findViewById(R.id.my_map);
		assertEquals(39908700, map.getMapCenter().getLatitudeE6());
		assertEquals(116417200, map.getMapCenter().getLongitudeE6());
		assertEquals(1, map.getOverlays().size());
		assertEquals("东单商务酒店", ((TextView) a.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void withNoLocationProviderThePopupAsksToEnableIt() {
		// Every provider is disabled, so starting near me must show the popup that asks for
		// location to be turned on.
		for (String p : locations().getAllProviders()) {
			shadowOf(locations()).setProviderEnabled(p, false);
		}
		start(WhereAmIActivity.class, null);
		StartTest.popup("检测到您没有开启定位功能，请开启！");
	}
}
