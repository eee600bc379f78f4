/*
 * Stand-in for the AMap map and location SDK, a map renderer and location device that can't be
 * had here: overlays are drawn on a plain background with a simple projection, a tap on a marker
 * reaches the overlay, and location and geocoding are handed on to Android's own services.
 */
package com.amap.mapapi.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/** The "lbs" provider is Android's network provider. */
public class LocationManagerProxy {
	private static final String LBS = "lbs";
	private final LocationManager manager;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public List<String> getProviders(boolean enabledOnly) {
		List<String> providers = new ArrayList<String>();
		for (String p : manager.getProviders(enabledOnly)) {
			providers.add(LocationManager.NETWORK_PROVIDER.equals(p) ? LBS : p);
		}
		return providers;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		manager.requestLocationUpdates(LBS.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider, minTime, minDistance, listener);
	}

	public void removeUpdates(LocationListener listener) {
		manager.removeUpdates(listener);
	}
}
