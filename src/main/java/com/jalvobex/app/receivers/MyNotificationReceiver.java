/*
 * Handles an opened push notification by starting the splash screen or the search screen,
 * depending on whether three search preferences are stored. It passes the push extras on to that
 * screen and sends an analytics event first. Intents without a "com.parse.Data" extra are ignored.
 */
package com.jalvobex.app.receivers;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvobex.app.AnalyticsApp;
import com.jalvobex.app.SearchActivity;
import com.jalvobex.app.SplashActivity;
import com.jalvobex.app.utils.Utilidades;
import com.parse.ParsePushBroadcastReceiver;

/**
 * Receiver de las notificaciones push
 */
public class MyNotificationReceiver extends ParsePushBroadcastReceiver {

	/*
	 * (non-Javadoc)
	 * @see
	 * com.parse.ParsePushBroadcastReceiver#onPushOpen(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onPushOpen(Context context, Intent intent) {
		// Only pushes that carry a payload open a screen; anything else is a no-op.
		if ((intent.getExtras() != null) && (intent.getExtras().getString("com.parse.Data") != null)) {

			Intent i;
			/**
			 * Comprobar si tenemos las preferencias de búsqueda y sino llevar
			 * directamente al Splash que es la principal.
			 */
			if ((Utilidades.getSettingsSharedPreferences("idPais", context) == null)
					|| (Utilidades.getSettingsSharedPreferences("filter_vivienda", context) == null)
					|| (Utilidades.getSettingsSharedPreferences("filter_operacion", context) == null)) {
				// If any of the country, property-type or operation preferences is missing, the
				// search screen has nothing to search with, so the splash screen starts instead.
				i = new Intent(context, SplashActivity.class);

			} else {
				i  = new Intent(context, SearchActivity.class);
			}

			// NEW_TASK is needed because the start comes from a receiver context rather than an
			// activity. CLEAR_TOP removes activities above an existing instance of the target.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Copying all extras lets the opened screen read the push payload.
			i.putExtras(intent.getExtras());

			/**
			 * Add GA
			 */
			Tracker t = ((AnalyticsApp) context.getApplicationContext()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
			// An unset localeContent preference is concatenated as the text "null", giving the
			// category "pushNotification_null". The cast above requires the application class to
			// be AnalyticsApp.
			t.send(new HitBuilders.EventBuilder().setCategory("pushNotification_"+Utilidades.getSettingsSharedPreferences("localeContent", context)).setAction("onPushOpen").build());
			context.startActivity(i);
		}
	}

}
