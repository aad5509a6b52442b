/*
 * Stand-in for Google Play services (ads: there is no ad network here, so every request fails). Its client library only forwards to the
 * Google Play services app on a phone, which this machine lacks: these are the members the app calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}
}
