/*
 * Lists Country entries with a check mark and stores the chosen country's host, locale and idPais
 * in the settings preferences. Until a row is tapped, the row whose locale string equals the
 * device locale is drawn as checked, and its settings are written each time that row is bound. A
 * tap on another row stores that row's settings and makes it the checked one; a tap on the checked
 * row clears all three settings and returns to the device-locale default. Each tap calls
 * notifyDataSetChanged, so every visible row redraws from mLastCorrectPosition.
 */
package com.jalvobex.app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvobex.app.R;
import com.jalvobex.app.datamodel.Country;
import com.jalvobex.app.utils.Utilidades;

import java.util.List;
import java.util.Locale;

public class ListCountryAdapter extends BaseAdapter {


	private List<Country> items;
	private Context ctx;
	private Locale current;
	/**
	 * Position the user last tapped into selection, or -1 when nothing has been tapped or the last
	 * tap deselected.
	 */
	private int mLastCorrectPosition = -1;
	/**
	 * Set by the constructor to the first device-locale match, or left at -1 when no country
	 * matches.
	 */
	private int mItemSelected = -1;

	public int getmItemSelected() {
		return mItemSelected;
	}

	public void setmItemSelected(int mItemSelected) {
		this.mItemSelected = mItemSelected;
	}

	public ListCountryAdapter(Context ctx, List<Country> items) {
		super();
		this.items = items;
		this.ctx = ctx;
		this.current = ctx.getResources().getConfiguration().locale;
		setSelectedItemIndex(items);
	}

	private void setSelectedItemIndex(List<Country> items) {
		int index = 0;
		for (Country country : items) {
			// Compares with Locale.toString, so a device locale with language es and country ES
			// matches only a country locale written exactly "es_ES".
			if(country.getLocale().equals(current.toString())){
				setmItemSelected(index);
				break;
			}
			index++;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null){

			view = vi.inflate(R.layout.item_country, null);
			holder = new ViewHolder();

			holder.item = (RelativeLayout)view.findViewById(R.id.item_relative_layout);
			holder.nombre = (TextView) view.findViewById(R.id.name_country);
			holder.check = (ImageView) view.findViewById(R.id.ic_unckeck);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.nombre.setText(items.get(position).getName());

		if (position == mLastCorrectPosition) {
			Drawable image = ctx.getResources().getDrawable(R.drawable.ic_check);

			holder.check.setImageDrawable(image);

			holder.check.setVisibility(View.VISIBLE);

			holder.nombre.setTextColor(ctx.getResources().getColor(R.color.font_color));

		} else {
			Drawable image = ctx.getResources().getDrawable(R.drawable.ic_uncheck);

			holder.check.setImageDrawable(image);

			holder.check.setVisibility(View.INVISIBLE);

			holder.nombre.setTextColor(ctx.getResources().getColor(R.color.negro_total_alpha2));
		}

		if(items.get(position).getLocale().equals(current.toString()) && mLastCorrectPosition == -1) {
			Drawable image = ctx.getResources().getDrawable(R.drawable.ic_check);

			holder.check.setImageDrawable(image);

			holder.check.setVisibility(View.VISIBLE);

			holder.nombre.setTextColor(ctx.getResources().getColor(R.color.font_color));

			Utilidades.putSettingsSharedPreferences(
					"host",
					"https://" + items.get(position).getHost(),
					ctx
			);

			Utilidades.putSettingsSharedPreferences(
					"localeContent",
					items.get(position).getLocale(),
					ctx
			);

			Utilidades.putSettingsSharedPreferences(
					"idPais",
					String.valueOf(items.get(position).getIdPais()),
					ctx
			);
		}

		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {


				// Example: with row 2 checked, tapping row 4 stores row 4's settings and sets
				// mLastCorrectPosition to 4; tapping row 4 again stores null for all three keys
				// and resets it to -1, after which the redraw writes the device-locale row's
				// settings again.
				if (mLastCorrectPosition != position) {

					Utilidades.putSettingsSharedPreferences(
							"host",
							"https://" + items.get(position).getHost(),
							ctx
					);

					Utilidades.putSettingsSharedPreferences(
							"localeContent",
							items.get(position).getLocale(),
							ctx
					);

					Utilidades.putSettingsSharedPreferences(
							"idPais",
							String.valueOf(items.get(position).getIdPais()),
							ctx
					);

				} else {

					Utilidades.putSettingsSharedPreferences("host", null, ctx);
					Utilidades.putSettingsSharedPreferences("localeContent", null, ctx);
					Utilidades.putSettingsSharedPreferences("idPais", null, ctx);
				}

				if (mLastCorrectPosition == position) {
					mLastCorrectPosition = -1;
					notifyDataSetChanged();
				} else {
					mLastCorrectPosition = position;
					notifyDataSetChanged();
				}
			}
		});

		return view;
	}


	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	static class ViewHolder {
		RelativeLayout item;
		TextView nombre;
		ImageView check;
	}

}
