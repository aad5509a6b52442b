/*
 * Application object that initialises Parse once at process start from string resources, and
 * lazily builds Google Analytics trackers, caching one per TrackerName.
 */
package com.jalvobex.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.jalvobex.app.utils.Utilidades;
import com.parse.Parse;

import java.util.HashMap;

public class AnalyticsApp extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build());
	}

	// un tracker por nombre, con el codigo UA que llega con las propiedades de la pagina
	public synchronized Tracker getTracker(TrackerName trackerId) {
		// The first request for a name creates the tracker with the UA code stored under
		// "gAnalyticsUACode" in the settings preferences. Later calls reuse it, so a code saved
		// afterwards does not change a tracker that is already cached.
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTrackers.put(trackerId, analytics.newTracker(Utilidades.getSettingsSharedPreferences("gAnalyticsUACode", this)));
		}
		return mTrackers.get(trackerId);
	}
}
