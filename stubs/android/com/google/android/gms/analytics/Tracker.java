/*
 * Stand-in for Google Play services (analytics: hits are built and logged). Its client library only forwards to the
 * Google Play services app on a phone, which this machine lacks: these are the members the app calls.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	// the hit, with the tracking id and the current screen, goes to the log
	public void send(Map<String, String> params) {
		// Unlike the real Tracker, nothing leaves the device.
		Map<String, String> hit = new TreeMap<String, String>(params);
		hit.put("&tid", String.valueOf(trackingId));
		if (screenName != null)
			hit.put("&cd", screenName);
		Log.i("GoogleAnalytics", "hit " + hit);
	}
}
