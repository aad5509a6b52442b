/*
 * Callback interface with two no-argument, void notification methods.
 */
package com.jalvobex.app.listeners;

public interface LoadLocationListener {
	public void onLoadProvinceChanged();
	public void onLoadTownChanged();
}
