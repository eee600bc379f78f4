/*
 * Map overlay with exactly one OverlayItem, given at construction: createItem hands back that item
 * for any index, size always reports 1, and draw skips the shadow pass, so only the marker itself
 * is painted.
 */
package com.hotel.cui;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;

/**
 * One marker on the map: my position, or the hotel shown on its own.
 */
public class WhereAmIItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private OverlayItem marker = null;

	public WhereAmIItemizedOverlay(Drawable defaultMarker, OverlayItem marker) {
		super(boundCenter(defaultMarker));
		this.marker = marker;
		// populate() reads size() and createItem(), so marker must already be set here.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return marker;
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow) {
			super.draw(canvas, mapView, shadow);
		}
	}
}
