/*
 * Holds permission name strings as compile-time constants in a nested class, so callers avoid
 * retyping the literals.
 */
package com.jalvobex.app;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.jalvobex.app.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "com.google.maps.android.utils.permission.MAPS_RECEIVE";
	}
}
