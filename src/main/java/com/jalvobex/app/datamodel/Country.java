/*
 * Plain holder for one country entry, with a getter and setter for each of its four fields.
 */
package com.jalvobex.app.datamodel;

public class Country {

	private String host;
	private String locale;
	private String name;
	private int idPais;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIdPais() {
		return idPais;
	}

	public void setIdPais(int idPais) {
		this.idPais = idPais;
	}
}
