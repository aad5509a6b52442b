/*
 * Shows a paged list of search results (adverts) under a custom action bar with back, map, filter
 * and sort actions, and places a search ad banner between the results header and the list. The
 * first page and the filters are read as JSON from shared preferences in onCreate. Further pages
 * are requested through SearchHelper when the user pulls past the end or reaches the last item.
 * Results return through onSearchListenerChange, which replaces the list after a sort or appends a
 * page, then saves it back. searchHelper is created in onResume, and loadingResults keeps at most
 * one page request in flight.
 */
package com.jalvobex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.search.SearchAdRequest;
import com.google.android.gms.ads.search.SearchAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnykov.fab.FloatingActionButton;
import com.jalvobex.app.adapters.ListAdvertAdapter;
import com.jalvobex.app.commons.Constants;
import com.jalvobex.app.datamodel.Advert;
import com.jalvobex.app.datamodel.Adverts;
import com.jalvobex.app.datamodel.Filter;
import com.jalvobex.app.datamodel.PageProperties;
import com.jalvobex.app.helpers.SearchHelper;
import com.jalvobex.app.listeners.SearchListener;
import com.jalvobex.app.utils.Utilidades;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Receives search results as a SearchListener and serves as the listener for the marker's scale
 * animation, whose three callbacks do nothing.
 */
public final class AdvertsActivity extends ActionBarActivity implements SearchListener, AnimationListener {

	/**
	 * Page already on screen; each load-more increments it before requesting, so the first extra
	 * request asks for page 2, then 3, and so on.
	 */
	private int currentPage = 1;

	private SearchHelper searchHelper;

	/**
	 * Set in onCreate to SEARCH_LOCATION when the "location" extra is true and to SEARCH_TEXT
	 * otherwise, then passed to every non-deep-link search.
	 */
	private String typeSearch;

	private Activity activity;

	private PageProperties pageProperties;

	private LayoutInflater mInflater;
	
	private Gson gson;

	/**
	 * Accumulated results, restored from the "adverts" preference and written back after every
	 * non-empty result batch.
	 */
	private Adverts mListItems;

	private PullToRefreshListView mPullRefreshListView;

	private ListAdvertAdapter mAdapter;

	private ListView actualListView;
	
	/**
	 * Parsed from the "filters" preference; the sort dialog changes its ORDENACION entry in place
	 * and saves the whole list back.
	 */
	private ArrayList<Filter> filters;
	
	/**
	 * Copied from the "radio" intent extra and null when that extra is absent.
	 */
	private String radio;
	
	/**
	 * Holds latitude then longitude as strings, or is null unless both intent extras are non-zero.
	 */
	private ArrayList<String> coordenate;
	
	private boolean isNotification = false;

	private boolean isLastSearch = false;
	/*******************************************
	 *************** Layout Items **************
	 *******************************************/

	private View mCustomView;

	private TextView numResults_header;
	
	private RelativeLayout results;
	/*******************************************
	 ************ ActionBar Layout *************
	 *******************************************/

	private ImageView back, marker, logo;
	
	private TextView filter;
	
	private TextView sort;
	
	private TextView numResults;
	
	private SearchAdView adView;
	
	private TextView query;
	
	private TextView query_header;
	/**
	 * Set true when a page request is issued and cleared in onSearchListenerChange, so a pull and
	 * a last-item event together request only one page.
	 */
	private boolean loadingResults = false;
	
	protected ImageLoader imageLoader;
	
	private Animation animationScale;
	private static final String LOG_TAG = "BannerAdListener";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.adverts);
		// Wraps the current default handler only when it is not already our wrapper, so recreating
		// this activity does not stack wrappers around each other.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (!(defaultHandler instanceof AdWorkerExceptionHandler))
			Thread.setDefaultUncaughtExceptionHandler(new AdWorkerExceptionHandler(defaultHandler));
		/**
		* Creating the ActionBar on top
		*/
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F2F2F2")));
		mInflater = LayoutInflater.from(this);
		mCustomView = mInflater.inflate(R.layout.custom_action_layout_advert, null);	
		// A TypeToken supplies the full generic type, because ArrayList<Filter>.class cannot
		// express the element type to Gson.
		filters = new Gson().fromJson(Utilidades.getSettingsSharedPreferences("filters", this), new TypeToken<ArrayList<Filter>>() {}.getType());		
		back = (ImageView) mCustomView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdvertsActivity.this.finish();
			}
		});
		logo = (ImageView) mCustomView.findViewById(R.id.logo);
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdvertsActivity.this.finish();
			}
		});
		marker = (ImageView) mCustomView.findViewById(R.id.marker);
		marker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animationUp(v);
				// The "location" extra picks the destination: MapActivity for location searches
				// and MapOtherLocationActivity for the rest.
				if(getIntent().getBooleanExtra("location", false)) {
					Intent i = new Intent(AdvertsActivity.this, MapActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				else {
					Intent i = new Intent(AdvertsActivity.this, MapOtherLocationActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
		});
		filter = (TextView) mCustomView.findViewById(R.id.txt_search_filter);
		
		// Deep-link launches hide both the filter and sort actions.
		if(getIntent().getBooleanExtra("isDeepLink", false) 
				|| getIntent().getBooleanExtra("isDeeplinkFirst", false)) {
			filter.setVisibility(View.GONE);
		}
		
		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = null;
				// A deep link returns to SearchActivity; any other launch opens FeaturesActivity
				// carrying the location, query, last-search and notification state, and this
				// screen then finishes.
				if(getIntent().getBooleanExtra("isDeepLink", false)) {
					i = new Intent(AdvertsActivity.this, SearchActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				else {
					i = new Intent(AdvertsActivity.this, FeaturesActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if(getIntent().getBooleanExtra("location", false)){
						i.putExtra("location", true);
						// For location searches the stored coordinates go along with a fixed
						// radius of "5", and the shown query, with its quotes removed, is saved as
						// "myAddress".
						i.putExtra("lat",Double.valueOf(coordenate.get(0)));
						i.putExtra("lon",Double.valueOf(coordenate.get(1)));
						i.putExtra("radio", "5");
						Utilidades.putSettingsSharedPreferences("myAddress", query.getText().toString().replace("\"", ""), AdvertsActivity.this.activity);
					}
					if(getIntent().getStringExtra("query") != null) {
						i.putExtra("query", getIntent().getStringExtra("query"));
					}
					if(getIntent().getBooleanExtra("isLastSearch", false)) {
						i.putExtra("isLastSearch", true);
					}
					if(getIntent().getBooleanExtra("isNotification", false)) {
						i.putExtra("isNotification", true);
					}
				}
				startActivity(i);
				finish();
				
			}
		});
		sort = (TextView) mCustomView.findViewById(R.id.txt_search_sort);
		
		if(getIntent().getBooleanExtra("isDeepLink", false) 
				|| getIntent().getBooleanExtra("isDeeplinkFirst", false)) {
			sort.setVisibility(View.GONE);
		}
		
		sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder ad = new AlertDialog.Builder(activity);
				ad.setNegativeButton(activity.getResources().getString(R.string.txt_button_cancel), 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				ad.setTitle(activity.getResources().getString(R.string.txt_search_sort));									
				// The sort dialog appears only when the filters contain an ORDENACION entry;
				// without one the click does nothing.
				final Filter filter_sort = Utilidades.getFilter(filters, Constants.ORDENACION);
				if(filter_sort != null) {
					CharSequence[] listValueItemFilter = Utilidades.loadValueItemsFilter(filter_sort.getLista());
					CharSequence[] listNameItemFilter = Utilidades.loadNameItemsFilter(filter_sort.getLista());
					int itemChecked = Utilidades.loadItemCheckedFilter(listValueItemFilter, filter_sort.getValor());
					// When the stored sort value matches no option, the first option is
					// preselected.
					if(itemChecked == -1)
						itemChecked = 0;
					ad.setSingleChoiceItems(listNameItemFilter, itemChecked, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int pos) {
							// Stores the chosen sort value, saves the filters, then searches again
							// from page "1"; the answer arrives in onSearchListenerChange.
							Utilidades.setValueListInFilter(Constants.ORDENACION, filter_sort.getLista().get(pos).getValorParaFiltro(), filters);
							String json_filters = gson.toJson(filters);
							Utilidades.putSettingsSharedPreferences("filters", json_filters, activity);
							if(getIntent().getBooleanExtra("isDeepLink", false) 
									|| getIntent().getBooleanExtra("isDeeplinkFirst", false)) {
								searchHelper.search(getIntent().getStringExtra("query"), Constants.SEARCH_TEXT, "1", Boolean.TRUE, null, null, Boolean.TRUE, false, true);
							
							}else {
								searchHelper.search(getIntent().getStringExtra("query"), typeSearch, "1", Boolean.TRUE, radio,coordenate, isNotification, true, false);
							
							}
							dialog.cancel();
						}
					});
					ad.show();
				}
			}
		});
		
		getSupportActionBar().setCustomView(mCustomView);
		
		// Create global configuration and initialize ImageLoader with this
		// configuration
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so it is configured only on first use.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		numResults = (TextView) findViewById(R.id.num_results);
		query = (TextView) findViewById(R.id.query);
		results = (RelativeLayout) findViewById(R.id.results);
		actualListView = mPullRefreshListView.getRefreshableView();
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setColorNormal(getResources().getColor(R.color.font_color));
		
		if(getIntent().getBooleanExtra("location", false)) {
			if(getIntent().getBooleanExtra("isLastSearch", false)) {
				if(getIntent().getStringExtra("query") != null) {		
					// Splits a last-search query on the separator; with two or more parts the
					// second is shown in quotes, otherwise the single part is shown unquoted.
					String[] title = getIntent().getStringExtra("query").split("###&&&");
					if(title.length > 1)
						query.setText("\"" + title[1] + "\"");
					else
						query.setText(title[0]);
				}
			}
			else
				query.setText("\"" + getIntent().getStringExtra("query") + "\"");
			typeSearch = Constants.SEARCH_LOCATION;
			marker.setVisibility(View.VISIBLE);
		}
		else {
			if(getIntent().getStringExtra("query") != null) {
				// Hyphens are shown as spaces, so "red-car" displays as "red car" in quotes.
				query.setText("\"" + getIntent().getStringExtra("query").replace("-", " ") + "\"");		
			}
			typeSearch = Constants.SEARCH_TEXT;
		}
		if(getIntent().getBooleanExtra("isLastSearch", false)) {
			isLastSearch = true;
		}
		if (getIntent().getStringExtra("radio") != null) {
			radio = getIntent().getStringExtra("radio");
		} else {
			radio = null;
		} 
		// Both extras must be non-zero; for example lat 40.4 and lon 0 leaves coordenate null.
		if (getIntent().getDoubleExtra("lat",0) != 0 && getIntent().getDoubleExtra("lon",0) != 0) {			
			coordenate = new ArrayList<String>();			
			coordenate.add(String.valueOf(getIntent().getDoubleExtra("lat",0)));			
			coordenate.add(String.valueOf(getIntent().getDoubleExtra("lon",0)));			
		} 
		else {
			coordenate = null;
		} 
		// A missing or zero total leaves the results count text unchanged.
		if(getIntent().getIntExtra("numResultsTotal", 0) != 0)
			numResults.setText(Utilidades.formatearConComaPeriodo(getIntent().getIntExtra("numResultsTotal", 0), 1, 0) + " " + getString(R.string.txt_results_for));
		/*==========================================
		 * Google Analytics Settings
		 ========================================== */
		Tracker t = ((AnalyticsApp) getApplication()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
		// Notification launches take priority over last-search launches for the Analytics screen
		// name, and they also hide the map marker.
		if(getIntent().getBooleanExtra("isNotification", false)) {
			t.setScreenName(Constants.LIST_ADVERTS_VIEW + "_NOTIFICATION");
			isNotification = true;
			marker.setVisibility(View.GONE);
		}
		else if(getIntent().getBooleanExtra("isLastSearch", false)) {
			t.setScreenName(Constants.LIST_ADVERTS_VIEW + "_LASTSEARCH");									
		}
		else
			t.setScreenName(Constants.LIST_ADVERTS_VIEW);
		t.send(new HitBuilders.AppViewBuilder().build());
		gson = new Gson();
		// Must be set before the adapter and configureBanner, which read activity; the click
		// listeners above read it only later, when tapped.
		activity = this;
		mListItems = new Gson().fromJson(Utilidades.getSettingsSharedPreferences("adverts", activity), Adverts.class);
		mAdapter = new ListAdvertAdapter(activity, mListItems, imageLoader, isNotification, isLastSearch);
		// configureBanner attaches the adapter to the list, so it must run after mAdapter is
		// built.
		configurePullToRefresh();
		configureBanner();
		pageProperties = gson.fromJson(Utilidades.getSettingsSharedPreferences("pageProperties", activity), PageProperties.class);
		getLayoutInflater().inflate(R.layout.header_layout, null);
		
		// Both labels show the go-to-next-page text, because pulling from the end loads the next
		// page rather than refreshing.
		ILoadingLayout vRefresh = mPullRefreshListView.getLoadingLayoutProxy();
		vRefresh.setRefreshingLabel(getResources().getString(R.string.txt_title_go_next_page));
		vRefresh.setPullLabel(getResources().getString(R.string.txt_title_go_next_page));
	}
	private void addBannerIntoResults() {
	}


	/**
	 * Attaches the adapter, then builds a SearchAdView and places it below the results header with
	 * the list below the ad, before requesting an ad for the current query.
	 */
	private void configureBanner() {
		actualListView.setAdapter(mAdapter);
		adView = new SearchAdView(this);
		String channelID = null;
		// The stored value is either "unitId/channelId" or just the channel id
		String unitId = Utilidades.getSettingsSharedPreferences("gAdsenseChannelId", activity);
		String [] arrayUnitId = unitId.split("/");
		if (arrayUnitId.length < 2) {
			channelID = unitId;
			unitId = Utilidades.getSettingsSharedPreferences("gAdsenseUnitId", activity);
		} else {
			unitId = arrayUnitId[0];
			channelID = arrayUnitId[1];
		}
		
		adView.setAdUnitId(unitId);
		adView.setAdSize(AdSize.SMART_BANNER);
		// A fixed id lets the list's BELOW rule refer to the ad view.
		adView.setId(1);
		setBannerListeners();
		final RelativeLayout layout_relative = (RelativeLayout) findViewById(R.id.adverts_relative);
		final RelativeLayout layout_results = (RelativeLayout) findViewById(R.id.results);		
		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.BELOW, layout_results.getId());
		LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout_relative.addView(adView, params1);
		params2.addRule(RelativeLayout.BELOW, adView.getId());
		mPullRefreshListView.setLayoutParams(params2);
		String queryText;
		int color = Color.WHITE;
		// Deep links use the intent query with hyphens as spaces; other launches use the AdSense
		// query saved with the results.
		if(getIntent().getBooleanExtra("isDeepLink", false) || getIntent().getBooleanExtra("isDeeplinkFirst", false)) {
			queryText = getIntent().getStringExtra("query").replace("-", " ");
		}
		else
			queryText = mListItems.getQueryAdsense();
		SearchAdRequest request = new SearchAdRequest.Builder()
		.setBackgroundColor(color)
		.setDescriptionTextColor(getResources().getColor(R.color.gris_fondo_pantalla_claro))
		.setHeaderTextColor(getResources().getColor(R.color.font_color))
		.setAnchorTextColor(getResources().getColor(R.color.negro_total_alpha))
		.setQuery(queryText)
		.setHeaderTextSize(15)
		.setCustomChannels(channelID)
		.build();	
		adView.loadAd(request);
	}
	
	
	
	/**
	 * Each ad event is logged and sent as a non-interaction Analytics event whose category is
	 * "banner_" plus the saved "localeContent" value.
	 */
	private void setBannerListeners() {
		final Tracker t = ((AnalyticsApp) getApplication()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int error) {
				String message = "onAdFailedToLoad: " + getErrorReason(error);
				Log.d(LOG_TAG, message);
				t.send(new HitBuilders.EventBuilder()
				.setCategory("banner_" + Utilidades.getSettingsSharedPreferences("localeContent", activity))
				.setAction("onAdFailedToLoad")
				.setLabel(getErrorReason(error))
				.setNonInteraction(true)
				.build());
			}
			@Override
			public void onAdOpened() {
				String message = "onAdOpened";
				Log.d(LOG_TAG, message);
				t.send(new HitBuilders.EventBuilder()
				.setCategory("banner_" + Utilidades.getSettingsSharedPreferences("localeContent", activity))
				.setAction("onAdOpened")
				.setNonInteraction(true)
				.build());
			}
			@Override
			public void onAdLoaded() {
				Log.d(LOG_TAG, "onAdLoaded");
				t.send(new HitBuilders.EventBuilder()
				.setCategory("banner_" + Utilidades.getSettingsSharedPreferences("localeContent", activity))
				.setAction("onAdLoaded")
				.setNonInteraction(true)
				.build());
			}
			// Maps the four known AdRequest error codes to text; any other code yields an empty
			// string.
			private String getErrorReason(int errorCode) {
				String errorReason = "";
				switch(errorCode) {
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					errorReason = "Internal error";
					break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					errorReason = "Invalid request";
					break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					errorReason = "Network Error";
					break;
				case AdRequest.ERROR_CODE_NO_FILL:
					errorReason = "No fill";
					break;
				}
				return errorReason;
			}
		});
	}

	@SuppressLint("NewApi")
	private void configurePullToRefresh() {
		// Only pulling up past the end of the list triggers onRefresh, which here means loading
		// the next page.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {		
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Ignored while a request is pending, so the page number is incremented only once
				// per request.
				if(!loadingResults) {
					currentPage++;
					loadingResults = true;
					// Deep-link launches always search as text and pass FALSE where other launches
					// pass TRUE.
					if(getIntent().getBooleanExtra("isDeepLink", false)) {
						Log.d("DeepLinking", getIntent().getStringExtra("query"));
						searchHelper.search(getIntent().getStringExtra("query"), Constants.SEARCH_TEXT, String.valueOf(currentPage), Boolean.FALSE, radio,coordenate, isNotification, false, false);
					}
					else{
						searchHelper.search(getIntent().getStringExtra("query"), typeSearch, String.valueOf(currentPage), Boolean.TRUE, radio,coordenate, isNotification, false, false);
					}
				}
			}
		});
		/************************************************
		 ************Set OnLastItemVisibleListener ******
		 *********Add an end-of-list listener*************
		 ************************************************/
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Repeats the onRefresh request without the time label; both share currentPage and
				// loadingResults, so whichever fires first wins.
				if(!loadingResults) {
					currentPage++;
					loadingResults = true;
					if(getIntent().getBooleanExtra("isDeepLink", false)) {
						Log.d("DeepLinking", getIntent().getStringExtra("query"));
						searchHelper.search(getIntent().getStringExtra("query"), Constants.SEARCH_TEXT, String.valueOf(currentPage), Boolean.FALSE, radio,coordenate, isNotification, false, false);
					}
					else{
						searchHelper.search(getIntent().getStringExtra("query"), typeSearch, String.valueOf(currentPage), Boolean.TRUE, radio,coordenate, isNotification, false, false);
					}
				}
			}
		});
	}
	
	/**
	 * A new SearchHelper is created and registered on every resume; the ad view resumes before
	 * super.onResume.
	 */
	@Override
	protected void onResume () {
		if(adView != null){
			adView.resume();
		}
		super.onResume();
		searchHelper = new SearchHelper(this);
		searchHelper.setSearchListener(this);		
	}
	
	/**
	 * Passes the query exactly as displayed, quotes included, to CreateAlertActivity.
	 */
	public void onClickCreateAlert(View v) {
		Intent i = new Intent(activity, CreateAlertActivity.class);
		i.putExtra("query", query.getText().toString());
		activity.startActivity(i);
	}
	
	/**
	 * Plays the scale animation on the tapped view; the listener callbacks below do nothing.
	 */
	public void animationUp (View v) {
		animationScale = AnimationUtils.loadAnimation(this, R.anim.aumenta);
		animationScale.setAnimationListener(this);
		v.startAnimation(animationScale);
	}
	/************************************************
	 *************Onchange Listener******************* 
	 ************Update Listview Data****************
	 ************************************************/
	
	@Override
	public void onSearchListenerChange(
			Adverts adverts, boolean isLocation, boolean isSort, ArrayList<String> coordenate) {
		// With null or empty items, nothing is replaced or saved, but the adapter, refresh state
		// and loading flag are still reset; currentPage keeps its increment.
		if(adverts.getItems() != null && adverts.getItems().size() > 0) {
			// A sort builds a new Adverts with its own LinkedList, copies currency and total, and
			// installs a new adapter over it.
			if(isSort) {
				mListItems = new Adverts();
				mListItems.setItems(new LinkedList<Advert>());
				for (Advert advert : adverts.getItems()) {
					mListItems.getItems().add(advert);
				}
				mListItems.setCurrency(adverts.getCurrency());
				mListItems.setResultsTotal(adverts.getResultsTotal());
				mAdapter = new ListAdvertAdapter(activity, mListItems, imageLoader, isNotification, isLastSearch);
				actualListView.setAdapter(mAdapter);
			}
			else {
				// A further page is appended at the end, keeping earlier pages in order ahead of
				// it.
				for (Advert advert : adverts.getItems()) {
					mListItems.getItems().addLast(advert);
				}
			}
			// Saving the merged list means reopening the screen restores every loaded page.
			Utilidades.putSettingsSharedPreferences("adverts", new Gson().toJson(mListItems), activity);
		}
		mAdapter.notifyDataSetChanged();
		// Call onRefreshComplete when the list has been refreshed.
		mPullRefreshListView.onRefreshComplete();
		// Cleared last, only after the list and refresh view are updated, so the next page request
		// can proceed.
		loadingResults = false;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}
	@Override
	public void onPause() {
		// The banner pauses before the activity does.
		if(adView != null){
			adView.pause();
		}
		super.onPause();
	}
	@Override
	public void onDestroy() {
		// The banner is destroyed before the activity is torn down.
		if(adView != null){
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// A result with code 1 and RESULT_OK closes this screen as well; any other result is
		// ignored.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}
	@Override
	public void onAnimationEnd(Animation animation) {
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	// installed once for the app; it holds no activity
	private static class AdWorkerExceptionHandler implements Thread.UncaughtExceptionHandler {
		/**
		 * The handler that was installed before this one; it may be null.
		 */
		private final Thread.UncaughtExceptionHandler defaultHandler;

		AdWorkerExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
			this.defaultHandler = defaultHandler;
		}

		/**
		 * Threads whose names start with "AdWorker" only log a warning and are not passed on; any
		 * other thread is forwarded to the previous handler, or rethrown wrapped in a
		 * RuntimeException when there was none.
		 */
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			if (thread.getName().startsWith("AdWorker")) {
				Log.w("ADMOB", "AdWorker thread thrown an exception.", ex);
			} else {
				if (defaultHandler == null) {
					throw new RuntimeException("No default uncaught exception handler.", ex);
				}
				defaultHandler.uncaughtException(thread, ex);
			}
		}
	}
}
