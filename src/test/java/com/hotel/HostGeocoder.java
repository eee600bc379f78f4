/*
 * Robolectric shadow for Geocoder. isPresent always answers true, and getFromLocation returns one
 * Address whose locality is the static locality field and whose coordinates echo the query;
 * maxResults is ignored.
 */
package com.hotel;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The phone's geocoder in these tests: every position is in the city set here. */
@Implements(Geocoder.class)
public class HostGeocoder {
	/**
	 * Static and package-visible, so a test can change the city for every later lookup.
	 */
	static String locality = "北京市";

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address a = new Address(Locale.CHINA);
		a.setLocality(locality);
		a.setLatitude(latitude);
		a.setLongitude(longitude);
		List<Address> list = new ArrayList<>();
		list.add(a);
		return list;
	}
}
