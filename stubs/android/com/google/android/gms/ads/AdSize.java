/*
 * Stand-in for Google Play services (ads). Its client library only forwards to the
 * Google Play services app on a phone, which this machine lacks: these are the members the app calls.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
