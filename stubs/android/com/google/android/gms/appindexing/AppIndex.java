/*
 * Stand-in for Google Play services (app indexing). Its client library only forwards to the
 * Google Play services app on a phone, which this machine lacks: these are the members the app calls.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

	public static final Api APP_INDEX_API = new Api("AppIndex.API");

	public static final AppIndexApi AppIndexApi = new AppIndexApi();
}
