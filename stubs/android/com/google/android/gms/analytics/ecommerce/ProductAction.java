/*
 * Stand-in for Google Play services (analytics ecommerce). Its client library only forwards to the
 * Google Play services app on a phone, which this machine lacks: these are the members the app calls.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {

	private final Map<String, String> params = new HashMap<String, String>();

	public ProductAction(String action) {
		params.put("&pa", action);
	}

	public ProductAction setTransactionId(String id) {
		params.put("&ti", id);
		return this;
	}

	public ProductAction setTransactionAffiliation(String affiliation) {
		params.put("&ta", affiliation);
		return this;
	}

	public ProductAction setTransactionRevenue(double revenue) {
		params.put("&tr", String.valueOf(revenue));
		return this;
	}

	public ProductAction setTransactionTax(double tax) {
		params.put("&tt", String.valueOf(tax));
		return this;
	}

	public ProductAction setTransactionShipping(double shipping) {
		params.put("&ts", String.valueOf(shipping));
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(params);
	}
}
