/*
 * Stand-in for the AMap map and location SDK, a map renderer and location device that can't be
 * had here: overlays are drawn on a plain background with a simple projection, a tap on a marker
 * reaches the overlay, and location and geocoding are handed on to Android's own services.
 */
package com.amap.mapapi.core;

public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
