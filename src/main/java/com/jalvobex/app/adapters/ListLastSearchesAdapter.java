/*
 * Feeds a list of the user's previous searches. Each row shows a title, a relative time and an
 * optional description. Tapping a row hands its whole LastSearch entry to the shared
 * LoadFeaturesHelper. Row views are recycled, and a ViewHolder kept in each view's tag caches the
 * child lookups.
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
import com.jalvobex.app.commons.Constants;
import com.jalvobex.app.datamodel.LastSearch;
import com.jalvobex.app.helpers.LoadFeaturesHelper;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class ListLastSearchesAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<LastSearch> items;
	private LoadFeaturesHelper loadFeaturesHelper;

	public ListLastSearchesAdapter(Activity activity, ArrayList<LastSearch> items, LoadFeaturesHelper loadFeaturesHelper) {
		super();
		this.items = items;
		this.activity = activity;
		this.loadFeaturesHelper = loadFeaturesHelper;
	}


	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so rows can only be told apart by position.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder;
		LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Only a fresh view is inflated and searched for children; a recycled view reuses the
		// holder stored in its tag.
		if (view == null){
			view = vi.inflate(R.layout.item_last_search, parent, false);
			holder = new ViewHolder();

			holder.title = (TextView) view.findViewById(R.id.title);
			holder.timeAgo = (TextView) view.findViewById(R.id.timeAgo);
			holder.description = (TextView) view.findViewById(R.id.description);
			holder.item = (RelativeLayout)view.findViewById(R.id.item_relative_layout);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Location searches store their title as "<key>###&&&<display text>"
		if(items.get(position).getTypeSearch().equalsIgnoreCase(Constants.SEARCH_LOCATION)) {
			// With no separator, split returns a single element and the title is left unchanged.
			String[] title = items.get(position).getTitle().split("###&&&");
			if(title.length > 1)
				holder.title.setText(title[1]);
		} else
			holder.title.setText(items.get(position).getTitle());


		// Visibility is set in both branches because a recycled row may still be hidden from an
		// earlier entry that had no description.
		if(items.get(position).getDescription() != null) {
			holder.description.setText(items.get(position).getDescription());
			holder.description.setVisibility(View.VISIBLE);
		} else
			holder.description.setVisibility(View.GONE);

		// The stored time text may contain HTML entities; unescapeHtml4 turns, for example,
		// "&amp;" into "&" before display.
		holder.timeAgo.setText(StringEscapeUtils.unescapeHtml4(items.get(position).getTimeAgo()));

		// The listener is replaced on every bind so that the captured position matches the row
		// currently shown.
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Only the LastSearch entry is passed; the other five filter arguments are null.
				loadFeaturesHelper.loadFiltersFeatures(null, null, null, null, null, items.get(position));
			}
		});

		return view;
	}

	static class ViewHolder {
		TextView title;
		TextView timeAgo;
		TextView description;
		RelativeLayout item;
	}
}
