/*
 * Stand-in for Google Play services (location: the fused provider is backed by the platform LocationManager's GPS provider). Its client library only forwards to the
 * Google Play services app on a phone, which this machine lacks: these are the members the app calls.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

	private static LocationManager locationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public Location getLastLocation(GoogleApiClient client) {
		return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		android.location.LocationListener platformListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		listeners.put(listener, platformListener);
		locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request != null ? request.interval : 0, 0,
				platformListener, Looper.getMainLooper());
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener platformListener = listeners.remove(listener);
		if (platformListener != null)
			locationManager(client).removeUpdates(platformListener);
	}
}
