package com.jalvobex.app.adapters;

import android.app.Activity;

import com.jalvobex.app.datamodel.TypeResult;

import java.util.ArrayList;

/**
 * Tipos de vivienda del buscador: como las ubicaciones, con el tipo elegido en
 * filter_vivienda_selected, pero sin titulo al final de la lista.
 */
public class ListTypeOfHomesAdapter extends ListSelectLocationAdapter {

	private ArrayList<TypeResult> items;

	public ListTypeOfHomesAdapter(Activity activity, ArrayList<TypeResult> items) {
		super(activity, items, "filter_vivienda_selected");
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}
}
