/*
 * One search filter. tipo groups filters so they can be reset together, and nombre is the key that
 * Utilidades.getFilter matches ignoring case. valor holds a list choice as comma-separated values,
 * rango holds bounds, and lista holds the options.
 */
package com.jalvobex.app.datamodel;

import java.util.ArrayList;

public class Filter {

	private String tipo;
	private String nombre;
	/**
	 * Cleared to "" by resetItemsCheckedList for every filter of the given tipo.
	 */
	private String valor;
	/**
	 * May be null; setValueRangeInFilter creates an empty Range the first time it stores bounds.
	 */
	private Range rango;
	private int idOrden;
	private String traduccionTitulo;
	private ArrayList<TypeResult> lista;

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public Range getRango() {
		return rango;
	}

	public void setRango(Range rango) {
		this.rango = rango;
	}

	public int getIdOrden() {
		return idOrden;
	}

	public void setIdOrden(int idOrden) {
		this.idOrden = idOrden;
	}

	public String getTraduccionTitulo() {
		return traduccionTitulo;
	}

	public void setTraduccionTitulo(String traduccionTitulo) {
		this.traduccionTitulo = traduccionTitulo;
	}

	public ArrayList<TypeResult> getLista() {
		return lista;
	}

	public void setLista(ArrayList<TypeResult> lista) {
		this.lista = lista;
	}
}
