/*
 * Stand-in for Google Play services (common: the stand-in is always there). Its client library only forwards to the
 * Google Play services app on a phone, which this machine lacks: these are the members the app calls.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS here; the real check can report other codes.
		return ConnectionResult.SUCCESS;
	}
}
