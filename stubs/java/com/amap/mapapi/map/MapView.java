/*
 * Stand-in for the AMap map and location SDK, a map renderer and location device that can't be
 * had here: overlays are drawn on a plain background with a simple projection, a tap on a marker
 * reaches the overlay, and location and geocoding are handed on to Android's own services.
 */
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	int zoom = 12;
	GeoPoint center = new GeoPoint(0, 0);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/**
	 * Does nothing here, whereas the SDK's view shows its zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(232, 236, 224));
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	/** The overlay drawn last, on top, gets the tap first. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift is handled, as a tap; dragging never pans the map as it does in the
		// SDK.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
		List<Overlay> copy = new ArrayList<Overlay>(overlays);
		for (int i = copy.size() - 1; i >= 0; i--) {
			if (copy.get(i).onTap(point, this)) {
				break;
			}
		}
		invalidate();
		return true;
	}
}
