/*
 * Stand-in for Google Play services (location). Its client library only forwards to the
 * Google Play services app on a phone, which this machine lacks: these are the members the app calls.
 */
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	long interval;

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	// the platform's GPS provider has one rate: the interval
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setPriority(int priority) {
		return this;
	}
}
