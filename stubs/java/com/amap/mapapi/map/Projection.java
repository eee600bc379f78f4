/*
 * Stand-in for the AMap map and location SDK, a map renderer and location device that can't be
 * had here: overlays are drawn on a plain background with a simple projection, a tap on a marker
 * reaches the overlay, and location and geocoding are handed on to Android's own services.
 */
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

/**
 * Equirectangular: 256 pixels span 360 degrees at zoom 0, doubling with each zoom level.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Latitude scales like longitude here, whereas the SDK's Mercator projection stretches
	 * distances north and south away from the equator.
	 */
	private double pixelsPerE6() {
		return (256 << mapView.zoom) / 360e6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double s = pixelsPerE6();
		out.x = mapView.getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - mapView.center.getLongitudeE6()) * s);
		out.y = mapView.getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - mapView.center.getLatitudeE6()) * s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double s = pixelsPerE6();
		return new GeoPoint(mapView.center.getLatitudeE6() - (int) Math.round((y - mapView.getHeight() / 2) / s),
				mapView.center.getLongitudeE6() + (int) Math.round((x - mapView.getWidth() / 2) / s));
	}
}
