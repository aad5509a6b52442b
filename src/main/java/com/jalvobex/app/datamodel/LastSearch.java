/*
 * One entry of the recent-searches list: an access id, a title, the search type, a ready-made
 * "time ago" text and a description.
 */
package com.jalvobex.app.datamodel;

public class LastSearch {

	private int idAcceso;
	private String title;
	private String type;
	private String timeAgo;
	private String description;

	public int getIdAcceso() {
		return idAcceso;
	}

	public void setIdAcceso(int idAcceso) {
		this.idAcceso = idAcceso;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	// tipo de busqueda: Constants.SEARCH_TEXT o Constants.SEARCH_LOCATION
	public String getTypeSearch() {
		// Gson fills the field named type, so the getter's different name has no effect on
		// parsing.
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTimeAgo() {
		return timeAgo;
	}

	public void setTimeAgo(String timeAgo) {
		this.timeAgo = timeAgo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
