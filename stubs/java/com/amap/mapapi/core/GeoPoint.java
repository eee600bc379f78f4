/*
 * Stand-in for the AMap map and location SDK, a map renderer and location device that can't be
 * had here: overlays are drawn on a plain background with a simple projection, a tap on a marker
 * reaches the overlay, and location and geocoding are handed on to Android's own services.
 */
package com.amap.mapapi.core;

public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
