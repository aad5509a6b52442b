/*
 * Callback interface through which a LastSearch is handed to its implementer.
 */
package com.jalvobex.app.listeners;

import com.jalvobex.app.datamodel.LastSearch;

public interface LoadFeaturesListener {
	public void onLoadFeaturesChanged(LastSearch lastSearch);
}
