/*
 * Stand-in for the AMap map and location SDK, a map renderer and location device that can't be
 * had here: overlays are drawn on a plain background with a simple projection, a tap on a marker
 * reaches the overlay, and location and geocoding are handed on to Android's own services.
 */
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoom) {
		mapView.zoom = zoom;
		mapView.postInvalidate();
		return zoom;
	}

	/**
	 * The centre jumps at once, whereas the SDK's animateTo pans there gradually.
	 */
	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.postInvalidate();
	}
}
