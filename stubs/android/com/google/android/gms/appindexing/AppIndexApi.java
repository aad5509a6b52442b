/*
 * Stand-in for Google Play services (app indexing: views and view ends are logged). Its client library only forwards to the
 * Google Play services app on a phone, which this machine lacks: these are the members the app calls.
 */
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public class AppIndexApi {

	public static final class AppIndexingLink {

		private final Uri appUri;
		private final Uri webUrl;
		private final int viewId;

		public AppIndexingLink(Uri appUri, Uri webUrl, View view) {
			this.appUri = appUri;
			this.webUrl = webUrl;
			this.viewId = view != null ? view.getId() : View.NO_ID;
		}

		@Override
		public String toString() {
			return appUri + " " + webUrl + " view " + viewId;
		}
	}

	public void view(GoogleApiClient client, Activity activity, Uri appUri, String title, Uri webUrl, List<AppIndexingLink> outLinks) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected");
		Log.i("AppIndex", "view " + appUri + " \"" + title + "\" " + webUrl + " links " + outLinks);
	}

	public void viewEnd(GoogleApiClient client, Activity activity, Uri appUri) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected");
		Log.i("AppIndex", "viewEnd " + appUri);
	}
}
