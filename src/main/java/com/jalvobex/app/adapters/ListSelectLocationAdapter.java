/*
 * Feeds TypeResult locations to a spinner-style widget, using the same row layout for the closed
 * view and the drop-down. The selected location is read from the settings preferences under the
 * key given to the constructor and matched, ignoring case, against each item's filter value.
 * Drop-down rows shade that match differently from the rest, while the closed view only sets the
 * text color.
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
import com.jalvobex.app.datamodel.TypeResult;
import com.jalvobex.app.utils.Utilidades;

import java.util.ArrayList;

public class ListSelectLocationAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<TypeResult> items;
	private int ind_selected;
	private String key;

	public ListSelectLocationAdapter(Activity activity, ArrayList<TypeResult> items, String key) {

		super();
		this.items = items;
		this.activity = activity;

		this.key = key;
	}

	// The last item of the list is not shown
	@Override
	public int getCount() {
		int cant = this.items.size();
		if(cant > 0)
			cant--;
		return cant;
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
		// Looked up again on every row build, so a preference changed elsewhere shows on the next
		// redraw.
		ind_selected = findLocation(this.items, this.key);

		if (view == null){
			view = vi.inflate(R.layout.item_select_location, null);
			holder = new ViewHolder();
			holder.value = (TextView) view.findViewById(R.id.name_location);
			holder.item = (RelativeLayout)view.findViewById(R.id.item_relative_layout);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.value.setText((items.get(position)).getNombreTraducido());

		// flag is true only when called from getDropDownView.
		if(flag == true){

			if(ind_selected == position) {
				holder.item.setBackgroundColor(activity.getResources().getColor(R.color.negro_total_alpha2));
			} else {
				holder.item.setBackgroundColor(activity.getResources().getColor(R.color.negro_total_alpha3));
			}

		} else {
			holder.value.setTextColor(activity.getResources().getColor(R.color.font_color_button));
		}

		return view;
	}

	/**
	 * Returns the index of the first item whose filter value equals the stored preference ignoring
	 * case, or -1 when the preference is absent or nothing matches; for example, a stored "north"
	 * matches an item valued "North" at index 2 and returns 2. A match on the last item returns an
	 * index that getCount never shows, so no row is shaded.
	 */
	private int findLocation(ArrayList<TypeResult> items, String key) {

		String name_location = Utilidades.getSettingsSharedPreferences(key, activity);

		if(name_location == null)
			return -1;


		int ind = 0;
		for(TypeResult location : items) {

			if(name_location.equalsIgnoreCase(location.getValorParaFiltro()))
				return ind;
			ind++;
		}

		return -1;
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
