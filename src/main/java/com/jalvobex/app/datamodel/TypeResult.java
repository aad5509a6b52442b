/*
 * One option of a filter list: the value stored and matched in filters, and the translated name
 * shown to the user. Utilidades compares the values ignoring case.
 */
package com.jalvobex.app.datamodel;

public class TypeResult {

	private String valorParaFiltro;
	private String nombreTraducido;

	public String getValorParaFiltro() {
		return valorParaFiltro;
	}

	public void setValorParaFiltro(String valorParaFiltro) {
		this.valorParaFiltro = valorParaFiltro;
	}

	public String getNombreTraducido() {
		return nombreTraducido;
	}

	public void setNombreTraducido(String nombreTraducido) {
		this.nombreTraducido = nombreTraducido;
	}
}
