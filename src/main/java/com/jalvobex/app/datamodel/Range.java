/*
 * Bounds for one range filter, all as strings: the chosen minimum and maximum, their Def
 * counterparts, an intervalo value, and extremo.
 */
package com.jalvobex.app.datamodel;

public class Range {

	/**
	 * Null until set. The Utilidades readers loadValueRangeBotoneraInFilter and
	 * loadValueRangeSliderInFilter turn null into "" for callers.
	 */
	private String rangoMinimo;
	private String rangoMaximo;
	private String rangoMinimoDef;
	private String rangoMaximoDef;
	private String intervalo;
	private String extremo;

	public String getRangoMinimo() {
		return rangoMinimo;
	}

	public void setRangoMinimo(String rangoMinimo) {
		this.rangoMinimo = rangoMinimo;
	}

	public String getRangoMaximo() {
		return rangoMaximo;
	}

	public void setRangoMaximo(String rangoMaximo) {
		this.rangoMaximo = rangoMaximo;
	}

	public String getRangoMinimoDef() {
		return rangoMinimoDef;
	}

	public void setRangoMinimoDef(String rangoMinimoDef) {
		this.rangoMinimoDef = rangoMinimoDef;
	}

	public String getRangoMaximoDef() {
		return rangoMaximoDef;
	}

	public void setRangoMaximoDef(String rangoMaximoDef) {
		this.rangoMaximoDef = rangoMaximoDef;
	}

	public void setIntervalo(String intervalo) {
		this.intervalo = intervalo;
	}

	public String getExtremo() {
		return extremo;
	}

	public void setExtremo(String extremo) {
		this.extremo = extremo;
	}
}
