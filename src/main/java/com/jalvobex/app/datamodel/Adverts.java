/*
 * One page of search results as read by Gson: the advert list, the currency, result counts, the
 * query strings and a flag for click tracking in the app. MapActivity uses only the list.
 */
package com.jalvobex.app.datamodel;

import java.util.LinkedList;

public class Adverts {

	/**
	 * Null when the JSON has no items array, a case MapActivity checks before it iterates.
	 */
	private LinkedList<Advert> items;
	private String currency;
	private String area;
	private int resultsTotal;
	private int resultsPage;
	private String query;
	private String queryAdsense;
	/**
	 * A primitive, so it is false when the key is absent.
	 */
	private boolean trackClickInApp;

	public LinkedList<Advert> getItems() {
		return items;
	}

	public void setItems(LinkedList<Advert> items) {
		this.items = items;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public int getResultsTotal() {
		return resultsTotal;
	}

	public void setResultsTotal(int resultsTotal) {
		this.resultsTotal = resultsTotal;
	}

	public void setResultsPage(int resultsPage) {
		this.resultsPage = resultsPage;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getQueryAdsense() {
		return queryAdsense;
	}

	public void setQueryAdsense(String queryAdsense) {
		this.queryAdsense = queryAdsense;
	}

	public boolean isTrackClickInApp() {
		return trackClickInApp;
	}

	public void setTrackClickInApp(boolean trackClickInApp) {
		this.trackClickInApp = trackClickInApp;
	}
}
