/*
 * Stand-in for Google Play services (maps: no tiles are drawn; the camera and each marker are listed as text). Its client library only forwards to the
 * Google Play services app on a phone, which this machine lacks: these are the members the app calls.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	private final LinearLayout view;
	private final TextView camera;
	private final TextView myLocation;

	GoogleMap(LinearLayout view) {
		this.view = view;
		this.camera = new TextView(view.getContext());
		this.myLocation = new TextView(view.getContext());
		myLocation.setText("my location");
		myLocation.setVisibility(View.GONE);
		view.addView(camera);
		view.addView(myLocation);
	}

	public void addMarker(MarkerOptions options) {
		TextView marker = new TextView(view.getContext());
		marker.setText(options.toString());
		view.addView(marker);
	}

	public void moveCamera(CameraUpdate update) {
		camera.setText("camera " + update.target + " zoom " + update.zoom);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocation.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
}
