/*
 * Stand-in for Google Play services (app indexing). Its client library only forwards to the
 * Google Play services app on a phone, which this machine lacks: these are the members the app calls.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

// android-app://{package}/{scheme}/{host}/{path...}
public final class AndroidAppUri {

	private final Uri uri;

	private AndroidAppUri(Uri uri) {
		this.uri = uri;
	}

	public static AndroidAppUri newAndroidAppUri(String packageName, Uri deepLink) {
		if (packageName == null || packageName.isEmpty() || deepLink.getScheme() == null || deepLink.getHost() == null)
			throw new IllegalArgumentException("Invalid deep link: " + deepLink);
		Uri.Builder builder = new Uri.Builder().scheme("android-app").authority(packageName)
				.appendPath(deepLink.getScheme()).appendPath(deepLink.getHost());
		for (String segment : deepLink.getPathSegments())
			builder.appendPath(segment);
		return new AndroidAppUri(builder.encodedQuery(deepLink.getEncodedQuery()).build());
	}

	public Uri toUri() {
		return uri;
	}
}
