package com.jalvobex.app;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The device's geocoding service: answers the addresses a test gives it. */
@Implements(Geocoder.class)
public class DeviceGeocoder {

	/**
	 * Static, so it is shared by every Geocoder. AppTestCase empties it before each test.
	 */
	static List<Address> addresses = new ArrayList<Address>();

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// Returns the same list whatever coordinates and maxResults are asked for.
		return addresses;
	}
}
