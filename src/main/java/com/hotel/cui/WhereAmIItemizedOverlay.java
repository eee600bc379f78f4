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
	private OverlayItem maker = null;

	public WhereAmIItemizedOverlay(Drawable defaultMarker, OverlayItem maker) {
		super(boundCenter(defaultMarker));
		this.maker = maker;
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return maker;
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
