/*
 * Stand-in for Google Play services (analytics: hits are built and logged). Its client library only forwards to the
 * Google Play services app on a phone, which this machine lacks: these are the members the app calls.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	protected static class HitBuilder<T extends HitBuilder<T>> {

		protected final Map<String, String> params = new HashMap<String, String>();

		@SuppressWarnings("unchecked")
		protected T set(String key, String value) {
			params.put(key, value);
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() {
			set("&t", "screenview");
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

		private int products = 0;

		public ScreenViewBuilder() {
			set("&t", "screenview");
		}

		public ScreenViewBuilder addProduct(Product product) {
			products++;
			params.putAll(product.build("&pr" + products));
			return this;
		}

		public ScreenViewBuilder setProductAction(ProductAction action) {
			params.putAll(action.build());
			return this;
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {

		public EventBuilder() {
			set("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			return set("&ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("&el", label);
		}

		public EventBuilder setNonInteraction(boolean nonInteraction) {
			return set("&ni", nonInteraction ? "1" : "0");
		}
	}
}
