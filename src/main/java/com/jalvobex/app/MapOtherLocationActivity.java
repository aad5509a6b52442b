package com.jalvobex.app;

/**
 * Los resultados de una busqueda por otra ubicacion en el mapa: sin mi posicion.
 */
public class MapOtherLocationActivity extends MapActivity {

	@Override
	protected boolean isMyLocationShown() {
		return false;
	}
}
