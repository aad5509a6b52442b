/*
 * Callback interface delivering adverts, two flags and a coordinate string list to its
 * implementer.
 */
package com.jalvobex.app.listeners;

import com.jalvobex.app.datamodel.Adverts;

import java.util.ArrayList;

public interface SearchListener {
	public void onSearchListenerChange(Adverts adverts, boolean isLocation, boolean isSort,
			ArrayList<String> coordenate);
}
