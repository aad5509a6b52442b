/*
 * Stand-in for Google Play services (search ads). Its client library only forwards to the
 * Google Play services app on a phone, which this machine lacks: these are the members the app calls.
 */
package com.google.android.gms.ads.search;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SearchAdRequest {

	private final Map<String, Object> params;

	private SearchAdRequest(Map<String, Object> params) {
		this.params = params;
	}

	@Override
	public String toString() {
		return params.toString();
	}

	public static final class Builder {

		private final Map<String, Object> params = new LinkedHashMap<String, Object>();

		public Builder setBackgroundColor(int color) {
			params.put("backgroundColor", color);
			return this;
		}

		public Builder setDescriptionTextColor(int color) {
			params.put("descriptionTextColor", color);
			return this;
		}

		public Builder setHeaderTextColor(int color) {
			params.put("headerTextColor", color);
			return this;
		}

		public Builder setAnchorTextColor(int color) {
			params.put("anchorTextColor", color);
			return this;
		}

		public Builder setQuery(String query) {
			params.put("query", query);
			return this;
		}

		public Builder setHeaderTextSize(int size) {
			params.put("headerTextSize", size);
			return this;
		}

		public Builder setCustomChannels(String channels) {
			params.put("channels", channels);
			return this;
		}

		public SearchAdRequest build() {
			return new SearchAdRequest(new LinkedHashMap<String, Object>(params));
		}
	}
}
