/*
 * Binds each Advert in an Adverts collection to a recycled advert_item row and opens the advert's
 * page when the row is tapped. getView fills the row's ViewHolder from the item at the given
 * position. It hides the price and description fields that have nothing to show, and it hands the
 * photo URL to the ImageLoader with rounded, cached display options. The click listener may first
 * send a Google Analytics ecommerce purchase hit for the item, then starts AdvertWebViewActivity
 * with the advert's href and title. AnimateFirstDisplayListener keeps one static list of URLs
 * across all instances, so a photo fades in only the first time it loads.
 */
package com.jalvobex.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.jalvobex.app.AdvertWebViewActivity;
import com.jalvobex.app.AnalyticsApp;
import com.jalvobex.app.R;
import com.jalvobex.app.datamodel.Advert;
import com.jalvobex.app.datamodel.Adverts;
import com.jalvobex.app.utils.Utilidades;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class ListAdvertAdapter extends BaseAdapter {

	private Activity activity;
	private Adverts adverts;
	protected ImageLoader imageLoader;
	ViewHolder holder;
	private boolean isNotification;
	private boolean isLastSearch;
	private boolean isTrackClickInApp;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public ListAdvertAdapter(Activity activity, Adverts ads, ImageLoader imgLoader, boolean isNotification, boolean isLastSearch) {
		super();
		this.activity = activity;
		this.adverts = ads;
		this.imageLoader = imgLoader;
		this.isNotification = isNotification;
		this.isLastSearch = isLastSearch;
	}

	@Override
	public int getCount() {
		return this.adverts.getItems().size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.adverts.getItems().get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Built anew on each bind. The default image shows while loading, for an empty URL and on
		// failure. The image is cached in memory and on disk, drawn with 20-pixel rounded corners
		// and decoded as RGB_565, which has no alpha channel and uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimage)
				.showImageForEmptyUri(R.drawable.defaultimage)
				.showImageOnFail(R.drawable.defaultimage)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();


		// A null view means no recycled row is available, so one is inflated against parent
		// without attaching it, and its subviews are looked up once and stored in the tag;
		// recycled rows reuse those lookups.
		if (view == null){
			view = vi.inflate(R.layout.advert_item, parent, false);

			holder = new ViewHolder();

			holder.title = (TextView) view.findViewById(R.id.tv_title);
			holder.description_one = (TextView) view.findViewById(R.id.tv_description_one);
			holder.description_two = (TextView) view.findViewById(R.id.tv_description_two);
			holder.price = (TextView) view.findViewById(R.id.tv_price);
			holder.photo = (ImageView) view.findViewById(R.id.photo);
			holder.advert_relativeLayout = (RelativeLayout) view.findViewById(R.id.item_relative_layout);
			holder.numMultimedias = (TextView) view.findViewById(R.id.num_multimedias);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.title.setText(this.adverts.getItems().get(position).getTitle());

		// A price of zero or less hides the price field; otherwise the formatted number is
		// followed by a space and the currency with HTML entities decoded, so a currency of
		// "&euro;" shows as "€".
		if(this.adverts.getItems().get(position).getPrice() > 0) {

			holder.price.setText(
					Utilidades.formatearConComaPeriodo(this.adverts.getItems().get(position).getPrice(), 1, 0)
							+ " " + StringEscapeUtils.unescapeHtml4(this.adverts.getCurrency()));
			holder.price.setVisibility(View.VISIBLE);

		} else {
			holder.price.setVisibility(View.GONE);
		}

		// Each description shows only when it is non-null and not empty; a recycled row needs GONE
		// set explicitly, or it would keep the previous advert's text visible.
		if(this.adverts.getItems().get(position).getDescription_one() != null
				&& !this.adverts.getItems().get(position).getDescription_one().isEmpty()) {

			holder.description_one.setText(StringEscapeUtils.unescapeHtml4(
					this.adverts.getItems().get(position).getDescription_one()));
			holder.description_one.setVisibility(View.VISIBLE);

		} else {

			holder.description_one.setVisibility(View.GONE);
		}

		if(this.adverts.getItems().get(position).getDescription_two() != null
				&& !this.adverts.getItems().get(position).getDescription_two().isEmpty()) {

			holder.description_two.setText(StringEscapeUtils.unescapeHtml4(
					this.adverts.getItems().get(position).getDescription_two()));
			holder.description_two.setVisibility(View.VISIBLE);

		} else {

			holder.description_two.setVisibility(View.GONE);
		}

		// A new listener is set on every bind, so a recycled row opens the advert now at this
		// position rather than the one it showed before; the item is read from adverts when the
		// tap happens.
		holder.advert_relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Tracking is switched by the Adverts object; when on, the item's ga values fill a
				// Product and a purchase ProductAction that ride on a screen-view hit sent through
				// the app tracker.
				if(adverts.isTrackClickInApp()) {

					Tracker appTracker = ((AnalyticsApp)activity.getApplication()).getTracker(
							AnalyticsApp.TrackerName.APP_TRACKER);

					Product product = new Product()
							.setId(adverts.getItems().get(position).getGaProductId())
							.setName(adverts.getItems().get(position).getGaProductName())
							.setCategory(adverts.getItems().get(position).getGaProductCategory())
							.setPrice(adverts.getItems().get(position).getGaProductPrice())
							.setQuantity(adverts.getItems().get(position).getGaProductQuantity());

					ProductAction productAction = new ProductAction("purchase")
							.setTransactionId(adverts.getItems().get(position).getGaProductActionTransactionId())
							.setTransactionAffiliation(adverts.getItems().get(position).getGaProductActionAffiliation())
							.setTransactionRevenue(adverts.getItems().get(position).getGaProductActionRevenue())
							.setTransactionTax(adverts.getItems().get(position).getGaProductActionTax())
							.setTransactionShipping(adverts.getItems().get(position).getGaProductActionShipping());

					appTracker.send(new HitBuilders.ScreenViewBuilder()
							.addProduct(product)
							.setProductAction(productAction)
							.build());
				}

				// The target activity always receives href and title; the two flags are added only
				// when true, so their absence means false.
				Intent i = new Intent(activity, AdvertWebViewActivity.class);
				i.putExtra("href", adverts.getItems().get(position).getHref());
				i.putExtra("title", adverts.getItems().get(position).getTitle());

				if(isNotification) i.putExtra("isNotification", true);
				if(isLastSearch) i.putExtra("isLastSearch", true);

				activity.startActivity(i);
			}
		});

		holder.numMultimedias.setText(String.valueOf(this.adverts.getItems().get(position).getNumMultimedias()));
		imageLoader.displayImage(this.adverts.getItems().get(position).getUrlPhoto(), holder.photo, options, animateFirstListener);


		return view;
	}


	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}


	/**
	 * Fades a photo in over 500 ms the first time its URI finishes loading with a bitmap; later
	 * loads of the same URI, such as when a row is rebound, appear without animation. The list is
	 * static and synchronized, so every instance shares one record that only grows, by one entry
	 * per distinct URI.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	}

	static class ViewHolder {
		TextView title;
		TextView description_one;
		TextView description_two;
		TextView price;
		TextView numMultimedias;
		ImageView photo;
		RelativeLayout advert_relativeLayout;
	}
}
