/*
 * Drives the property search start screen, where the user picks buy or rent, a home type from a
 * spinner, and either the device position or a place chosen on another screen; a
 * LoadFeaturesHelper then loads filter features and reports back through onLoadFeaturesChanged,
 * which opens FeaturesActivity or defers to BaseActivity. Selections travel through shared
 * preferences written with Utilidades (operation, filter_vivienda_selected, district, town,
 * province, myAddress), and onResume rebuilds the buttons, spinner and hint from filters stored
 * there as JSON. In the my-location path a GoogleApiClient is connected on demand. onConnected
 * uses a last fix younger than one minute, otherwise updateLocation registers a listener, and a
 * geocoded address triggers the feature load. The positioned flag keeps only the first resolved
 * fix per press.
 */
package com.jalvobex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnykov.fab.FloatingActionButton;
import com.jalvobex.app.adapters.ListTypeOfHomesAdapter;
import com.jalvobex.app.commons.Constants;
import com.jalvobex.app.datamodel.Filter;
import com.jalvobex.app.datamodel.LastSearch;
import com.jalvobex.app.forms.SearchValidator;
import com.jalvobex.app.helpers.LoadFeaturesHelper;
import com.jalvobex.app.listeners.LoadFeaturesListener;
import com.jalvobex.app.utils.GeoUtils;
import com.jalvobex.app.utils.Utilidades;
import com.parse.ParseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;

public class SearchActivity extends BaseActivity implements LoadFeaturesListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private Button buy;
	private Button rent;
	/**
	 * Operation filter decoded in onResume; its list is read by index, 0 for the buy button and 1
	 * for the rent button, so it must hold at least two entries.
	 */
	private Filter filter_operation;
	private Spinner spinner_type_of_homes;
	private ListTypeOfHomesAdapter adapter;
	private ArrayList<Filter> filters;
	private RadioButton my_location_radio_button;
	private RadioButton my_other_location_radio_button;
	private TextView your_last_searches;

	private EditText search;
	private SearchValidator validator;
	/**
	 * Fix that produced the current search, either the fresh last location from onConnected or the
	 * one a listener callback resolved; onLoadFeaturesChanged reads its coordinates when
	 * my-location is checked.
	 */
	private Location mLocClient;
	/**
	 * Locating dialog shown by onClickBuy or onClickRent; each path that ends locating dismisses
	 * it if it is still showing.
	 */
	private ProgressDialog pd;
	private Activity activity;
	/**
	 * Together with mSpinnerInitializedCount this lets the listener tell the first selection
	 * callback apart: addItemsOnSpinner sets this to 1 and the other counter only grows, so only
	 * the first callback in the activity's life takes the branch that stores the filter's own
	 * value.
	 */
	private int mSpinnerCount = 0;
	private int mSpinnerInitializedCount = 0;
	private View mCustomView;
	private LayoutInflater mInflater;
	private LoadFeaturesHelper loadFeaturesHelper;
	private Filter filter_vivienda;
	private GoogleApiClient mGoogleApiClient;
	private LocationListener listener;
	/**
	 * Static, so one request is shared by all instances; it stays null until createLocationRequest
	 * runs.
	 */
	static private LocationRequest mLocRequest;
	/**
	 * False while a location search is pending; set true once a fix geocodes to an address, so
	 * later updates are ignored until the next buy or rent press.
	 */
	private boolean positioned = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ParseAnalytics.trackAppOpenedInBackground(getIntent());

		// The client is built here but not connected; onClickBuy and onClickRent connect it on
		// demand and onStop disconnects it.
		buildGoogleApiClient();
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F2F2F2")));
		mInflater = LayoutInflater.from(this);
		mCustomView = mInflater.inflate(R.layout.custom_action_layout_search, null);
		getSupportActionBar().setCustomView(mCustomView);

		setContentView(R.layout.search);

		activity = this;

		buy = (Button) findViewById(R.id.buy);
		rent = (Button) findViewById(R.id.rent);

		spinner_type_of_homes = (Spinner) findViewById(R.id.spinner_type_of_search);

		validator = new SearchValidator(this);
		my_location_radio_button = (RadioButton) findViewById(R.id.mylocation);
		// Device position is the default source; clicking it clears the hint and the stored place
		// so the location path is used.
		my_location_radio_button.setChecked(true);
		my_location_radio_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search.setHint("");
				Utilidades.putSettingsSharedPreferences("district", null, activity);
				Utilidades.putSettingsSharedPreferences("town", null, activity);
				Utilidades.putSettingsSharedPreferences("province", null, activity);
			}
		});
		my_other_location_radio_button = (RadioButton) findViewById(R.id.otherLocation);
		my_other_location_radio_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SearchActivity.this, SelectOtherLocationActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			}
		});
		your_last_searches = (TextView) findViewById(R.id.txt_your_last_searches);
		your_last_searches.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SearchActivity.this, YourLastSearchesActivity.class);
				startActivityForResult(i, 1);
			}
		});
		search = (EditText) findViewById(R.id.edSearch);
		// TYPE_NULL keeps the keyboard closed, so the field acts as a button that opens the place
		// picker; onResume later builds the hint from the district, town and province stored in
		// preferences.
		search.setInputType(InputType.TYPE_NULL);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Cambiamos radiobutton
				my_other_location_radio_button.setChecked(true);
				Intent i = new Intent(SearchActivity.this, SelectOtherLocationActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			}
		});

		// Each fresh start clears the stored place, sort and home type, so a new screen begins
		// with no place and the spinner's first callback sets the home type again.
		Utilidades.putSettingsSharedPreferences("district", null, activity);
		Utilidades.putSettingsSharedPreferences("town", null, activity);
		Utilidades.putSettingsSharedPreferences("province", null, activity);
		Utilidades.putSettingsSharedPreferences("ind_sort", null, activity);
		Utilidades.putSettingsSharedPreferences("filter_vivienda_selected", null, activity);

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setColorNormal(getResources().getColor(R.color.font_color));
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(SearchActivity.this, SettingsActivity.class);
				startActivityForResult(i,1);
			}
		});

		Tracker t = ((AnalyticsApp) getApplication()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(Constants.SEARCH_VIEW);
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// A deep link start skips the form: operation is stored as "1" and features load with no
		// place, and the null-result callback then forwards the deep link data to
		// FeaturesActivity.
		if(getIntent().getBooleanExtra("isDeeplinkFirst",false)){
			Utilidades.putSettingsSharedPreferences("operation","1",activity);
			loadFeaturesHelper=new LoadFeaturesHelper(this);
			loadFeaturesHelper.setFeaturesListener(this);
			loadFeaturesHelper.loadFiltersFeatures(Utilidades.getSettingsSharedPreferences("filter_vivienda_selected", activity), Utilidades.getSettingsSharedPreferences("operation", activity), null, null, null, null);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The hint is built from whichever place parts are stored, each but the province followed
		// by ", ": district D, town T and province P give "D, T, P", only P gives "P", and D with
		// T but no province ends in "D, T, ".
		String search_text_hint = "";

		if (Utilidades.getSettingsSharedPreferences("district", activity) != null) {
			search_text_hint = search_text_hint.concat(Utilidades.getSettingsSharedPreferences("district", activity)+", ");
		}
		if (Utilidades.getSettingsSharedPreferences("town", activity) != null) {
			search_text_hint = search_text_hint.concat(Utilidades.getSettingsSharedPreferences("town", activity)+", ");
		}
		if (Utilidades.getSettingsSharedPreferences("province", activity) != null) {
			search_text_hint = search_text_hint.concat(Utilidades.getSettingsSharedPreferences("province", activity));
		}

		search.setHint(search_text_hint);

		// The three filter sets are decoded from JSON preferences on every resume; filter_vivienda
		// must decode to a non-null value because addItemsOnSpinner reads its list directly.
		filters = new Gson().fromJson(Utilidades.getSettingsSharedPreferences("filters", this), new TypeToken<ArrayList<Filter>>(){}.getType());
		filter_operation = new Gson().fromJson(Utilidades.getSettingsSharedPreferences("filter_operacion", this), Filter.class);
		filter_vivienda = new Gson().fromJson(Utilidades.getSettingsSharedPreferences("filter_vivienda", this), Filter.class);

		// The adapter and listener are replaced on each resume, and the spinner selection is
		// restored from filter_vivienda_selected.
		addItemsOnSpinner();
		addListenerOnSpinnerItemSelection();

		if (filter_operation != null) {
			buy.setText(filter_operation.getLista().get(0).getNombreTraducido());
			rent.setText(filter_operation.getLista().get(1).getNombreTraducido());
		}
		
		// A new helper per resume keeps its listener pointing at this activity; the click handlers
		// and location callbacks use this instance.
		loadFeaturesHelper=new LoadFeaturesHelper(this);
		loadFeaturesHelper.setFeaturesListener(this);
	}

	public void onClickBuy(View v) {
		// Item 0 of the operation list is buy; its filter value is stored first so the location
		// path can read it back from preferences once a fix arrives.
		Utilidades.putSettingsSharedPreferences("operation", filter_operation.getLista().get(0).getValorParaFiltro(), activity);
		//Deleting all selected filters
		if (filters != null) {
			// Clears checked items of the list, multi-choice and check filter types so a new
			// operation starts without earlier selections.
			Utilidades.resetItemsCheckedList(filters, "LISTA", activity);
			Utilidades.resetItemsCheckedList(filters, "LISTA_MULTICHOICE", activity);
			Utilidades.resetItemsCheckedList(filters, "CHECK", activity);
		}
		if (my_location_radio_button.isChecked()) {
			LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			// The location path only runs with the GPS provider on; otherwise the user gets the
			// GPS-disabled alert and nothing is loaded.
			if (locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
				Utilidades.putSettingsSharedPreferences("district", null, activity);
				Utilidades.putSettingsSharedPreferences("town", null, activity);
				Utilidades.putSettingsSharedPreferences("province", null, activity);
				// Place preferences are cleared and positioned reset so the next resolved fix is
				// accepted.
				positioned = false;
				pd = ProgressDialog.show(this, null,getResources().getString(R.string.txt_title_locating_your_position));
				if (isGooglePlaySevicesAvailable()){
					// An already connected client goes straight to onConnected; otherwise
					// connect() delivers onConnected or onConnectionFailed later.
					if (mGoogleApiClient.isConnected())
						onConnected(null);
					else
						mGoogleApiClient.connect();
					// startLocationUpdates sends nothing unless the client is connected and a
					// listener exists, so on a fresh connect the updates are started from
					// updateLocation instead.
					createLocationRequest();
					startLocationUpdates();	
				}			
			}else {
				GeoUtils.showGPSDisabledAlertToUser(activity);
			}
		} else {
			// With another place chosen, features load only when validaCampos returns 0, using the
			// stored home type, the buy value and the stored province, town and district.
			if (validator.validaCampos() == 0) {
				loadFeaturesHelper.loadFiltersFeatures(Utilidades.getSettingsSharedPreferences("filter_vivienda_selected", activity), filter_operation.getLista().get(0).getValorParaFiltro(), Utilidades.getSettingsSharedPreferences("province", activity), Utilidades.getSettingsSharedPreferences("town", activity), Utilidades.getSettingsSharedPreferences("district", activity), null);
			}
		}
	}

	public void onClickRent(View v) {
		// Same flow as onClickBuy, with item 1 of the operation list as the rent value.
		Utilidades.putSettingsSharedPreferences("operation", filter_operation.getLista().get(1).getValorParaFiltro(), activity);
		//Deleting all selected filters
		if (filters != null) {
			Utilidades.resetItemsCheckedList(filters, "LISTA", activity);
			Utilidades.resetItemsCheckedList(filters, "LISTA_MULTICHOICE", activity);
			Utilidades.resetItemsCheckedList(filters, "CHECK", activity);
		}
		if (my_location_radio_button.isChecked()) {

			LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			if (locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
				Utilidades.putSettingsSharedPreferences("district", null, activity);
				Utilidades.putSettingsSharedPreferences("town", null, activity);
				Utilidades.putSettingsSharedPreferences("province", null, activity);
				positioned = false;
				pd = ProgressDialog.show(this, null,getResources().getString(R.string.txt_title_locating_your_position));
				if (isGooglePlaySevicesAvailable()){
					if (mGoogleApiClient.isConnected())
						onConnected(null);
					else
						mGoogleApiClient.connect();
					createLocationRequest();
					startLocationUpdates();
				}
			}else {
				GeoUtils.showGPSDisabledAlertToUser(activity);
			}
		} else {
			// Loads with the rent value only when validaCampos returns 0.
			if (validator.validaCampos() == 0) {
				loadFeaturesHelper.loadFiltersFeatures(Utilidades.getSettingsSharedPreferences("filter_vivienda_selected", activity), filter_operation.getLista().get(1).getValorParaFiltro(), Utilidades.getSettingsSharedPreferences("province", activity), Utilidades.getSettingsSharedPreferences("town", activity), Utilidades.getSettingsSharedPreferences("district", activity), null);
			}
		}
	}

	public boolean isGooglePlaySevicesAvailable() {
		//Miramos si tenemos el servicio google play service
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		boolean isPlayServiceAvailable = true;

		// Showing status
		if (status != ConnectionResult.SUCCESS) { // Sino está disponible se pide al usuario actualizarlo o cancelar
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Error")
			.setMessage(this.getResources().getString(R.string.txt_google_play_service_not_avaiable))
			.setPositiveButton("Update", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms");
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
					startActivity(intent);

				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			isPlayServiceAvailable = false;
			if(pd.isShowing()) pd.dismiss();
		}
		return isPlayServiceAvailable;
	}

	public void addItemsOnSpinner() {
		adapter = new ListTypeOfHomesAdapter(this, filter_vivienda.getLista());
		adapter.notifyDataSetChanged();
		spinner_type_of_homes.setAdapter(adapter);
		// findHomeinArray gives the list position matching the stored filter_vivienda_selected
		// value.
		spinner_type_of_homes.setSelection(Utilidades.findHomeinArray(filter_vivienda.getLista(), "filter_vivienda_selected", activity));
		// Marks that the listener's first callback comes from this setup rather than from the
		// user.
		mSpinnerCount = 1;
	}

	public void addListenerOnSpinnerItemSelection() {
		spinner_type_of_homes.setOnItemSelectedListener(new CustomOnItemSelectedListener());
	}

	public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// The setup callback stores filter_vivienda.getValor(), the filter's own value,
			// instead of the item at pos; later callbacks store the picked item's filter value and
			// refresh the adapter.
			if(mSpinnerInitializedCount < mSpinnerCount){
				mSpinnerInitializedCount++;
				Utilidades.putSettingsSharedPreferences("filter_vivienda_selected", filter_vivienda.getValor(), activity);
			}else{
				Utilidades.putSettingsSharedPreferences("filter_vivienda_selected", filter_vivienda.getLista().get(pos).getValorParaFiltro(), activity);
				adapter.notifyDataSetChanged();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Extras are replaced with an empty bundle so the intent no longer carries isDeeplinkFirst
		// or the deep link data.
		if (this.getIntent().getExtras() != null)
			this.getIntent().replaceExtras(new Bundle());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Updates are removed and the dialog dismissed when the screen is left, so no location
		// callback or dialog outlives the visible activity.
		if(listener!=null){
			stopLocationUpdates();
		}
		if((pd!=null)&&pd.isShowing())
			pd.dismiss();
	}


	@Override
	public void onLoadFeaturesChanged(LastSearch lastSearch) {
		// A non-null last search is handled by BaseActivity; null means open FeaturesActivity with
		// either the position or the deep link data.
		if(lastSearch!=null){
			super.onLoadFeaturesChanged(lastSearch);
		}else{
			Intent i = new Intent(this, FeaturesActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if(!getIntent().getBooleanExtra("isDeeplinkFirst",false)){
				// Coordinates come from mLocClient, set by whichever path resolved the address;
				// the radius is passed as the string "5".
				if (my_location_radio_button.isChecked()) {
					i.putExtra("location", true);
					i.putExtra("lat", mLocClient.getLatitude());
					i.putExtra("lon", mLocClient.getLongitude());
					i.putExtra("radio", "5");//Radio inicial para la sugerencia de múltiples locations
				}
			}else{
				i.putExtra("isDeeplinkFirst", true);
				i.putExtra("deeplinkSearchData", getIntent().getStringExtra("deeplinkSearchData"));
			}
			startActivity(i);
		}
	}



	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Ends the locating state and tells the user no position is available; nothing here
		// retries the connection.
		if((pd!=null)&&(pd.isShowing())) pd.dismiss();
		Toast.makeText(activity, activity.getResources().getString(R.string.txt_no_localization_msg), Toast.LENGTH_SHORT).show();
	}



	@Override
	public void onConnected(Bundle connectionHint) {
		mLocClient = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		// A last fix is used only if under 60,000 ms old (1*60*1000): a 45 s old fix is geocoded
		// now, while a 90 s old fix or none falls through to updateLocation.
		if (mLocClient!=null && ((Calendar.getInstance().getTimeInMillis() - mLocClient.getTime())<1*60*1000)) { //Último valor local dentro de intervalo aceptable (1 min)
			ArrayList<String> coordenate = new ArrayList<String>();
			coordenate.add(String.valueOf(mLocClient.getLatitude()));
			coordenate.add(String.valueOf(mLocClient.getLongitude()));
			Address address = GeoUtils.getAddress(activity, mLocClient);
			if((pd!=null)&&(pd.isShowing())) pd.dismiss();
			if (address != null) {
				positioned = true;
				String my_address = address.getAddressLine(0)+","+address.getAddressLine(1);
				search.setHint(my_address);
				Utilidades.putSettingsSharedPreferences("myAddress", my_address, activity);
				loadFeaturesHelper.loadFiltersFeatures(Utilidades.getSettingsSharedPreferences("filter_vivienda_selected", activity), Utilidades.getSettingsSharedPreferences("operation", activity), null, null, null, null);
			} else {
				Toast toast = Toast.makeText(activity, "No se puede posicionar", Toast.LENGTH_SHORT);
				toast.show();
			}
		} else {
			updateLocation();
		}
	}



	@Override
	public void onConnectionSuspended(int cause) {
	}


	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(LocationServices.API)
		.build();
	}

	public void updateLocation(){		
		// Each call makes a new listener and registers it; the positioned check lets only the
		// first fix that geocodes count, and a fix that fails to geocode shows a message while
		// updates keep arriving.
		listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {	
				if(!positioned){
					ArrayList<String> coordenate = new ArrayList<String>();
					coordenate.add(String.valueOf(location.getLatitude()));
					coordenate.add(String.valueOf(location.getLongitude()));
					Address address = GeoUtils.getAddress(activity, location);
					if((pd!=null)&&(pd.isShowing())) pd.dismiss();
					if (address != null) {
						positioned = true;
						// Keep the fix used for the search so its coordinates are passed on
						mLocClient = location;
						String my_address = address.getAddressLine(0)+","+address.getAddressLine(1);
						search.setHint(my_address);
						Utilidades.putSettingsSharedPreferences("myAddress", my_address, activity);
						loadFeaturesHelper.loadFiltersFeatures(Utilidades.getSettingsSharedPreferences("filter_vivienda_selected", activity), Utilidades.getSettingsSharedPreferences("operation", activity), null, null, null, null);
					} else {
						Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.txt_no_localization_msg), Toast.LENGTH_SHORT);
						toast.show();
					}
				}			
			}
		}; 
		startLocationUpdates();
	}

	protected void createLocationRequest() {
		mLocRequest = new LocationRequest();
		// Asks for a fix every 30 s (30*1000 ms) but accepts them as often as every 5 s, at
		// balanced power accuracy.
		mLocRequest.setInterval(30*1000); 
		mLocRequest.setFastestInterval(5*1000);
		mLocRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	}

	protected void startLocationUpdates() {
		// Does nothing unless the client is connected and a listener exists.
		if((mGoogleApiClient!=null)&&(mGoogleApiClient.isConnected())&&(listener!=null))
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocRequest, listener);
	}

	protected void stopLocationUpdates() {
		if((mGoogleApiClient!=null)&&(mGoogleApiClient.isConnected())&&(listener!=null))
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, listener);
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Updates are removed before disconnecting, since removal needs a connected client;
		// onStart does not reconnect, so the next buy or rent press connects again.
		stopLocationUpdates();
		mGoogleApiClient.disconnect();
		super.onStop();
	}
}
