/*
 * Holds how a page is laid out: whether it has a header and a featured banner, whether each is the
 * mobile kind, and how many featured items it shows. Each value is set by its own setter.
 */
package com.jalvobex.app.datamodel;

public class PageProperties {

	private boolean tieneCabecera;
	private boolean tieneBannerDestacados;
	private boolean cabeceraMovil;
	private boolean bannerDestacadosMovil;
	/**
	 * Stays 0 until setNumDestacados is called.
	 */
	private int numDestacados;

	public void setTieneCabecera(boolean tieneCabecera) {
		this.tieneCabecera = tieneCabecera;
	}

	public void setTieneBannerDestacados(boolean tieneBannerDestacados) {
		this.tieneBannerDestacados = tieneBannerDestacados;
	}

	public void setCabeceraMovil(boolean cabeceraMovil) {
		this.cabeceraMovil = cabeceraMovil;
	}

	public void setBannerDestacadosMovil(boolean bannerDestacadosMovil) {
		this.bannerDestacadosMovil = bannerDestacadosMovil;
	}

	public void setNumDestacados(int numDestacados) {
		this.numDestacados = numDestacados;
	}
}
