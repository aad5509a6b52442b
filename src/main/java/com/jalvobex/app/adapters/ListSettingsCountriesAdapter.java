/*
 * Supplies country names to a spinner-style widget through both getView and getDropDownView, which
 * share initView. The closed view uses the button font colour. Drop-down rows get one background
 * for the country whose id matches the "idPais" value in the settings shared preferences and
 * another for every other row. That saved country is looked up again on each row bind.
 */
package com.jalvobex.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvobex.app.R;
import com.jalvobex.app.datamodel.Country;
import com.jalvobex.app.utils.Utilidades;

import java.util.ArrayList;

public class ListSettingsCountriesAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Country> items;
	/**
	 * Index of the saved country in items, rewritten by each initView call.
	 */
	private int ind_country_selected;

	public ListSettingsCountriesAdapter(Activity activity, ArrayList<Country> items) {
		super();
		this.items = items;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		return initView(position, view, false);
	}

	@Override
	public View getDropDownView(int position, View convertView,ViewGroup parent) {
		return initView(position, convertView, true);
	}

	private View initView(final int position, View view, boolean flag) {

		LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		// This runs for every row, so each bind reads the shared preference again and scans the
		// list.
		ind_country_selected = findMyCountry(this.items);

		if (view == null){
			// The view is inflated with no parent, so the layout's root parameters are not
			// applied.
			view = vi.inflate(R.layout.item_settings_countries, null);
			holder = new ViewHolder();
			holder.value = (TextView) view.findViewById(R.id.name_country);
			holder.item = (RelativeLayout)view.findViewById(R.id.item_relative_layout);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.value.setText((items.get(position)).getName());

		// A true flag means the call came from getDropDownView.
		if(flag == true){

			if(ind_country_selected == position) {
				holder.item.setBackgroundColor(activity.getResources().getColor(R.color.negro_total_alpha2));
			} else {
				holder.item.setBackgroundColor(activity.getResources().getColor(R.color.negro_total_alpha3));
			}

		} else {
			holder.value.setTextColor(activity.getResources().getColor(R.color.font_color_button));
		}

		return view;
	}



	private int findMyCountry(ArrayList<Country> countries) {

		// Integer.valueOf throws NumberFormatException if the stored setting is missing or not
		// numeric.
		int idPais = Integer.valueOf(Utilidades.getSettingsSharedPreferences("idPais", activity));
		int ind = 0;

		// This is a linear scan. For example, idPais 34 with ids [1, 34, 52] returns index 1.
		for (Country country : countries) {

			if(country.getIdPais() == idPais)
				return ind;
			ind++;
		}

		// With no matching id, index 0 is used, so the first country gets the selected background.
		return 0;
	}


	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	static class ViewHolder {
		TextView value;
		RelativeLayout item;
	}
}
