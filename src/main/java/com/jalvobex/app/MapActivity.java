/*
 * Shows the stored search results on a Google map. onCreate requests the map asynchronously, and
 * onMapReady reads the "adverts" JSON from the settings preferences. It adds a marker for each
 * advert with usable coordinates, centres the camera, and turns on the my-location layer only when
 * the isMyLocationShown hook returns true.
 */
package com.jalvobex.app;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.jalvobex.app.datamodel.Advert;
import com.jalvobex.app.datamodel.Adverts;
import com.jalvobex.app.utils.GeoUtils;
import com.jalvobex.app.utils.Utilidades;

/**
 * Los resultados de una busqueda por mi posicion en el mapa.
 */
public class MapActivity extends ActionBarActivity implements OnMapReadyCallback {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		getSupportActionBar().setTitle(getString(R.string.txt_title_map));
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	// en la busqueda por mi posicion se muestra tambien donde estoy
	protected boolean isMyLocationShown() {
		return true;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// When nothing is stored, Gson returns null for null input, and the check below ends the
		// method.
		Adverts adverts = new Gson().fromJson(Utilidades.getSettingsSharedPreferences("adverts", this), Adverts.class);
		if (adverts == null || adverts.getItems() == null)
			return;
		for (Advert advert : adverts.getItems()) {
			// Latitude is at index 0 and longitude at index 1, both as strings. An advert is
			// skipped when either value is "0.0", and the list must hold at least two entries.
			if (advert.getCoordenada() != null && !advert.getCoordenada().get(0).equalsIgnoreCase("0.0")
					&& !advert.getCoordenada().get(1).equalsIgnoreCase("0.0")) {
				// The snippet is the price with '.' as the thousands separator and no decimals, so
				// 125000 shows as "125.000".
				map.addMarker(new MarkerOptions()
						.position(new LatLng(Double.valueOf(advert.getCoordenada().get(0)), Double.valueOf(advert.getCoordenada().get(1))))
						.title(advert.getTitle())
						.snippet(Utilidades.formatearConComaPeriodo(advert.getPrice(), 1, 0)));
			}
		}
		// The camera goes to zoom 13 on the point GeoUtils derives from all items; if that point
		// is null, the camera is left as it is.
		LatLng center = GeoUtils.getLatLng(adverts.getItems());
		if (center != null)
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 13));
		map.setMyLocationEnabled(isMyLocationShown());
	}
}
