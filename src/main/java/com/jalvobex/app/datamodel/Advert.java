/*
 * Holds the data for one search result, and MapActivity fills it with Gson from the "adverts"
 * JSON. Gson matches JSON keys to these field names, so renaming a field drops that value. Besides
 * the display data, it carries product and transaction values in the fields prefixed ga.
 */
package com.jalvobex.app.datamodel;

import java.util.ArrayList;

public class Advert {

	private int idCustomer;
	private String nameCustomer;
	private int idAdvert;
	private String title;
	/**
	 * Whole units as an int. MapActivity formats it with thousands dots and zero decimals.
	 */
	private int price;
	private int numMultimedias;
	private int priceBefore;
	private String state;
	/**
	 * Two decimal strings, latitude first, which MapActivity parses with Double.valueOf. A value
	 * that is not numeric makes that parse throw, and "0.0" in either position means no marker is
	 * drawn.
	 */
	private ArrayList<String> coordenada;
	private String href;
	private String urlPhoto;
	private String description_one;
	private String description_two;
	private String description_three;
	/**
	 * A primitive, so it is false when the JSON leaves it out.
	 */
	private boolean important;
	private String gaProductId;
	private String gaProductName;
	private String gaProductCategory;
	/**
	 * A double, unlike the int price above, so it can hold fractions that price cannot.
	 */
	private double gaProductPrice;
	private int gaProductQuantity;
	private String gaProductActionTransactionId;
	private String gaProductActionAffiliation;
	private double gaProductActionRevenue;
	private double gaProductActionTax;
	/**
	 * Like the other primitive ga fields, this defaults to 0 when the JSON lacks the key, so 0
	 * cannot be told apart from a missing value.
	 */
	private double gaProductActionShipping;

	public void setIdCustomer(int idCustomer) {
		this.idCustomer = idCustomer;
	}

	public void setNameCustomer(String nameCustomer) {
		this.nameCustomer = nameCustomer;
	}

	public void setIdAdvert(int idAdvert) {
		this.idAdvert = idAdvert;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getNumMultimedias() {
		return numMultimedias;
	}

	public void setNumMultimedias(int numMultimedias) {
		this.numMultimedias = numMultimedias;
	}

	public void setPriceBefore(int priceBefore) {
		this.priceBefore = priceBefore;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Returns the stored list itself, so a caller that changes it changes this advert too. It may
	 * be null, and MapActivity checks for that before reading indexes 0 and 1.
	 */
	public ArrayList<String> getCoordenada() {
		return coordenada;
	}

	public void setCoordenada(ArrayList<String> coordenada) {
		this.coordenada = coordenada;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getUrlPhoto() {
		return urlPhoto;
	}

	public void setUrlPhoto(String urlPhoto) {
		this.urlPhoto = urlPhoto;
	}

	public String getDescription_one() {
		return description_one;
	}

	public void setDescription_one(String description_one) {
		this.description_one = description_one;
	}

	public String getDescription_two() {
		return description_two;
	}

	public void setDescription_two(String description_two) {
		this.description_two = description_two;
	}

	public void setDescription_three(String description_three) {
		this.description_three = description_three;
	}

	public void setImportant(boolean important) {
		this.important = important;
	}

	public String getGaProductId() {
		return gaProductId;
	}

	public void setGaProductId(String gaProductId) {
		this.gaProductId = gaProductId;
	}

	public String getGaProductName() {
		return gaProductName;
	}

	public void setGaProductName(String gaProductName) {
		this.gaProductName = gaProductName;
	}

	public String getGaProductCategory() {
		return gaProductCategory;
	}

	public void setGaProductCategory(String gaProductCategory) {
		this.gaProductCategory = gaProductCategory;
	}

	/**
	 * Returned as stored, with no rounding or conversion from price.
	 */
	public double getGaProductPrice() {
		return gaProductPrice;
	}

	public void setGaProductPrice(double gaProductPrice) {
		this.gaProductPrice = gaProductPrice;
	}

	public int getGaProductQuantity() {
		return gaProductQuantity;
	}

	public void setGaProductQuantity(int gaProductQuantity) {
		this.gaProductQuantity = gaProductQuantity;
	}

	public String getGaProductActionTransactionId() {
		return gaProductActionTransactionId;
	}

	public void setGaProductActionTransactionId(String gaProductActionTransactionId) {
		this.gaProductActionTransactionId = gaProductActionTransactionId;
	}

	public String getGaProductActionAffiliation() {
		return gaProductActionAffiliation;
	}

	public void setGaProductActionAffiliation(String gaProductActionAffiliation) {
		this.gaProductActionAffiliation = gaProductActionAffiliation;
	}

	public double getGaProductActionRevenue() {
		return gaProductActionRevenue;
	}

	public void setGaProductActionRevenue(double gaProductActionRevenue) {
		this.gaProductActionRevenue = gaProductActionRevenue;
	}

	public double getGaProductActionTax() {
		return gaProductActionTax;
	}

	public void setGaProductActionTax(double gaProductActionTax) {
		this.gaProductActionTax = gaProductActionTax;
	}

	/**
	 * Like the other getters here, this returns the field unchanged.
	 */
	public double getGaProductActionShipping() {
		return gaProductActionShipping;
	}

	public void setGaProductActionShipping(double gaProductActionShipping) {
		this.gaProductActionShipping = gaProductActionShipping;
	}
}
