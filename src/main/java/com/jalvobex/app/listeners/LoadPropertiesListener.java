/*
 * Callback interface whose single method takes no arguments and returns nothing.
 */
package com.jalvobex.app.listeners;

public interface LoadPropertiesListener {
	public void onLoadPropertiesListenerChange();
}
