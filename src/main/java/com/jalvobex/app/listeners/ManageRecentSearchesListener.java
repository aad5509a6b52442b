/*
 * Callback interface that passes a single action string to its implementer.
 */
package com.jalvobex.app.listeners;

public interface ManageRecentSearchesListener {
	public void onManageRecentSearchesListenerChange(String action);
}
