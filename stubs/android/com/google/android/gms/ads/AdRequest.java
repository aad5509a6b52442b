/*
 * Stand-in for Google Play services (ads). Its client library only forwards to the
 * Google Play services app on a phone, which this machine lacks: these are the members the app calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;
}
