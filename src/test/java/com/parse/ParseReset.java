package com.parse;

/** Robolectric makes a new Application for each test, and Parse may be initialised once: this undoes it. */
public class ParseReset {

	public static void reset() {
		try {
			// If destroy throws, the plugin registries are still cleared for the next
			// initialisation.
			Parse.destroy();
		} catch (NullPointerException e) {
			ParseCorePlugins.getInstance().reset();
			ParsePlugins.reset();
		}
	}
}
