/*
 * Static location helpers that share no state: a dialog leading to the system location settings,
 * reverse geocoding of a Location into its first Address, and map coordinates taken from the first
 * advert that has them.
 */
package com.jalvobex.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.jalvobex.app.R;
import com.jalvobex.app.datamodel.Advert;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class GeoUtils {


	/**
	 * Function to show settings alert dialog On pressing Settings button will
	 * lauch Settings Options
	 * */
	public static void showGPSDisabledAlertToUser(final Context ctx) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
		// Not cancelable, so the dialog closes only through one of its two buttons.
		alertDialogBuilder
				.setMessage(
						ctx.getResources().getString(R.string.txt_location_services))
				.setCancelable(false)
				.setPositiveButton(
						ctx.getResources().getString(R.string.txt_enable_gps),
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								Intent callGPSSettingIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								ctx.startActivity(callGPSSettingIntent);
								
							}
						});
				alertDialogBuilder.setNegativeButton(ctx.getResources().getString(R.string.txt_title_cancelar),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();

	}

	/**
	 * Returns the first address found for a location, or null
	 */
	public static Address getAddress(Context context, Location location) {
		if (location == null)
			return null;

		Geocoder geocoder = new Geocoder(context);
		List<Address> addresses;
		// At most one result is requested; an IOException, such as when the geocoding service
		// cannot be reached, yields null.
		try {
			addresses = geocoder
					.getFromLocation(location.getLatitude(),
							location.getLongitude(), 1);
		} catch (IOException e) {
			return null;
		}

		// No match for the coordinates also gives null rather than an exception.
		if (addresses == null || addresses.isEmpty())
			return null;

		return addresses.get(0);
	}

	/**
	 * Returns the coordinates of the first item whose latitude and longitude
	 * are not "0.0", or null
	 */
	public static LatLng getLatLng(LinkedList<Advert> items) {

		for (Advert ad : items) {
			// Index 0 is latitude and 1 longitude, as text; an advert with either exactly "0.0" is
			// skipped, so ["40.4","0.0"] is passed over.
			if (!ad.getCoordenada().get(0).equalsIgnoreCase("0.0")
					&& !ad.getCoordenada().get(1).equalsIgnoreCase("0.0")) {
				// Double.valueOf throws NumberFormatException if the chosen text is not a number.
				return new LatLng(Double.valueOf(ad.getCoordenada().get(0)), Double.valueOf(ad.getCoordenada().get(1)));
			}
		}

		// Reached for an empty list or when every advert has a zero coordinate.
		return null;
	}
}
