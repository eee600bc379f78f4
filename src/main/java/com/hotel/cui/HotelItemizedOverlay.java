/*
 * Holds the hotel markers shown on the map, added one at a time through addItem. Tapping a marker
 * centres the map on it and swaps the previous HotelAlertOverlay for a new one built from that
 * marker's title and snippet. The field hsi keeps the current callout between taps, and the focus
 * listener removes it from the map once its focus is cleared.
 */
package com.hotel.cui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;
import com.hotel.R;
import com.hotel.WhereMapHotelActivity;

import java.util.ArrayList;

// itemzedOverlay标记锚点的管理类
public class HotelItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext = null;
	private MapView mMapView = null;
	private HotelAlertOverlay hsi = null;

	// 构造函数
	public HotelItemizedOverlay(Drawable defaultMarker, MapView mapView , Context context) {
		// boundCenter anchors the centre of the drawable on each point.
		super(boundCenter(defaultMarker));

		this.mContext = context;
		this.mMapView = mapView;
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}
	
	@Override
	public int size() {
		return mOverlays.size();
	}

	public void addItem(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate runs after each add so the base overlay rereads size() and createItem for the
		// new item.
		populate();
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		if (!shadow) {
			super.draw(canvas, mapView, shadow);
		}
	}
	
	private final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
			// A null newFocus means the callout lost focus, so it is taken off the map and
			// postInvalidate schedules a redraw.
			if (newFocus == null) {
				mMapView.getOverlays().remove(hsi);
				mMapView.postInvalidate();
			}
		}
	};

	// 处理标记点击事件的方法
	protected boolean onTap(int i) {
		if (mContext != null) {
			int len = mOverlays.size();
			// An index at or past the list size is ignored, and the method returns false.
			if (i < len) {
				OverlayItem overlay = mOverlays.get(i);
				if (overlay != null) {
					 
					GeoPoint point = overlay.getPoint();
					mMapView.getController().animateTo(point);
					
					// The callout gets its own GeoPoint copied from the tapped item's coordinates.
					GeoPoint loc = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());  
					OverlayItem marker = new OverlayItem(loc, overlay.getTitle(), overlay.getSnippet());  
					// The old callout is removed before the new one is added so only one is on the
					// map; on the first tap hsi is still null and the removal finds nothing.
					mMapView.getOverlays().remove(hsi);
					hsi = new HotelAlertOverlay(((WhereMapHotelActivity)mContext).app.res.getDrawable(R.drawable.alert), marker, mContext);
					hsi.setOnFocusChangeListener(onFocusChangeListener);
					mMapView.getOverlays().add(hsi); 
					return true;
				}

			}

		}
		return false;
	}
}
