/*
 * Stand-in for Google Play services (search ads: there is no ad network here, so the listener hears that the request failed). Its client library only forwards to the
 * Google Play services app on a phone, which this machine lacks: these are the members the app calls.
 */
package com.google.android.gms.ads.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class SearchAdView extends FrameLayout {

	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;

	public SearchAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(SearchAdRequest request) {
		Log.i("Ads", "loadAd unit=" + adUnitId + " size=" + adSize + " request=" + request);
		// Posted, so the failure reaches the listener only after loadAd returns and the main
		// looper runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null)
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
			}
		});
	}

	// no ad is ever shown: nothing to pause, resume or release but the listener
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		adListener = null;
	}
}
