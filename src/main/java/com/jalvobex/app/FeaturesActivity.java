/*
 * Shows the stored feature filters for a property search and lets the user start that search,
 * either by text built from the stored location filters or by the saved address. onCreate first
 * checks for a deep link that arrives before the required settings exist and, if so, hands off to
 * SplashActivity. Otherwise it builds the custom action bar, works out the query (kept as the
 * search field's hint), the radius and the coordinates, logs the screen, and for deep links starts
 * the search at once. onResume rebuilds the SearchHelper and the list adapter. SearchHelper
 * reports back through onSearchListenerChange, which opens the results or no-results screen, while
 * onStart and onStop report the deep-link view to App Indexing.
 */
package com.jalvobex.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.AndroidAppUri;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.AppIndexApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvobex.app.adapters.ListFeaturesAdapter;
import com.jalvobex.app.commons.Constants;
import com.jalvobex.app.datamodel.Adverts;
import com.jalvobex.app.datamodel.Filter;
import com.jalvobex.app.helpers.SearchHelper;
import com.jalvobex.app.listeners.SearchListener;
import com.jalvobex.app.utils.Utilidades;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeaturesActivity extends ActionBarActivity implements SearchListener {

	/**
	 * Read again from the "filtersFeatures" preference on every onResume and given to
	 * ListFeaturesAdapter as the rows of the list.
	 */
	private ArrayList<Filter> filtersFeatures;

	private ArrayList<Filter> filters;
	private String action;
	private String type_of_home;
	private String search_text_hint="";
	private TextView txt_action;
	private ImageView back;
	private LayoutInflater mInflater;
	private View mCustomView;
	private TextView title;
	private ListView list_filters_list;
	private ImageView search_action_bar;
	/**
	 * Passed as the last argument of each search. It turns false when the screen comes from a last
	 * search and after any search result comes back.
	 */
	private boolean primeraBusqueda = true; 
	private boolean isNotification=false;
	private boolean isLastSearch=false;
	private String typeSearch;
	/**
	 * Created in onResume, or earlier in onCreate for deep links. The search click handlers use
	 * it, so they depend on one of those paths having run.
	 */
	private SearchHelper helperSearchConsultas;
	private EditText search;
	private String radio;
	/**
	 * Null unless both the lat and lon extras are nonzero. Otherwise it holds the two values as
	 * strings, latitude first.
	 */
	private ArrayList<String> coordenate;
	private Tracker t;
	private GoogleApiClient mClient;
	private Uri mDeepLinkUri;
	private Uri mAndroidDeepLinkUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.features);
		mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F2F2F2")));
		t=((AnalyticsApp)getApplication()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
		// A true result means SplashActivity was started and this activity finished, so all of the
		// setup below is skipped.
		if (!handledEmptyDataFromDeepLink()){
			if(getIntent().getBooleanExtra("isLastSearch",false)){
				primeraBusqueda=false;
			}
			mInflater = LayoutInflater.from(this);
			mCustomView = mInflater.inflate(R.layout.custom_action_layout_features, null);
			back=((ImageView) mCustomView.findViewById(R.id.back));
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			title=(TextView)mCustomView.findViewById(R.id.title);
			title.setText(getResources().getString(R.string.txt_app_features));
			search_action_bar=(ImageView) mCustomView.findViewById(R.id.lupa);
			search_action_bar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					helperSearchConsultas.search(search.getHint().toString(),typeSearch,"1",true,radio,coordenate,false,false,primeraBusqueda);
				}
			});
			getSupportActionBar().setCustomView(mCustomView);
			search = (EditText)findViewById(R.id.edSearch);
			// With TYPE_NULL the field takes no typed input. The query lives in the hint, and the
			// search handlers read it back from there.
			search.setInputType(InputType.TYPE_NULL);
			list_filters_list = (ListView)findViewById(R.id.list_filters); 
			txt_action = (TextView) findViewById(R.id.txt_action);
			// The search filters are kept as a JSON array under "filters". Later lookups by type
			// read from this list.
			filters = new Gson().fromJson(Utilidades.getSettingsSharedPreferences("filters",this), new TypeToken<ArrayList<Filter>>(){}.getType());
			Filter filter_operation =Utilidades.getFilter(filters, Constants.TIPO_OPERACION);
			if(filter_operation!=null){
				action = Utilidades.getNombreTraducido(filter_operation.getLista(), filter_operation.getValor());
			}
			// Three cases for the header text. A last search shows the stored home-type value, or
			// hides the header if it is empty. A normal entry shows the translated selected home
			// type. A deep-link relaunch leaves the layout's own text.
			if(getIntent().getBooleanExtra("isLastSearch",false)){
				Filter filter_vivienda =Utilidades.getFilter(filters, Constants.TIPO_VIVIENDA);
				if(filter_vivienda!=null && !filter_vivienda.getValor().isEmpty()){
					txt_action.setText(action+" "+filter_vivienda.getValor());
				} else {
					txt_action.setVisibility(View.GONE);
				}
			}else if(!getIntent().getBooleanExtra("isDeeplinkFirst",false)){
				Filter filter_vivienda = new Gson().fromJson(Utilidades.getSettingsSharedPreferences("filter_vivienda",this),Filter.class);
				type_of_home =Utilidades.getNombreTraducido(filter_vivienda.getLista(), Utilidades.getSettingsSharedPreferences("filter_vivienda_selected",this));
				txt_action.setText(action+" "+type_of_home);
			}
			// A location search uses the saved address as the hint. A text search joins district,
			// town and province: district "A", town "B" and province "C" give "A,B,C", while only
			// town "B" gives "B,".
			if(getIntent().getBooleanExtra("location",false)){
				if(Utilidades.getSettingsSharedPreferences("myAddress", this)!=null){
					search_text_hint=search_text_hint.concat(Utilidades.getSettingsSharedPreferences("myAddress", this));
				}
				typeSearch=Constants.SEARCH_LOCATION;
			} else {
				if(!getIntent().getBooleanExtra("isDeeplinkFirst",false)){
					String district = Utilidades.getFilter(filters, "DISTRITO").getValor();
					if (district!=null && !district.isEmpty()) {
						search_text_hint=search_text_hint.concat(district+",");
					}
					String town = Utilidades.getFilter(filters, Constants.POBLACION).getValor();
					if (town!=null && !town.isEmpty()) {
						search_text_hint=search_text_hint.concat(town+",");
					}
					String province = Utilidades.getFilter(filters, Constants.PROVINCIA).getValor();
					if (province!=null && !province.isEmpty()) {
						search_text_hint=search_text_hint.concat(province);
					}
					
					// When no location part was found, the "query" extra is used as the hint
					// instead.
					if(search_text_hint.equalsIgnoreCase("") &&  getIntent().getStringExtra("query")!=null){
						search_text_hint = getIntent().getStringExtra("query");
					}

				}
				typeSearch=Constants.SEARCH_TEXT;
			}
			search.setHint(search_text_hint);
			if(getIntent().getStringExtra("radio")!=null){
				radio =getIntent().getStringExtra("radio");
			} else {
				radio=null;
			}
			// A missing extra reads as 0, so the coordinates are used only when both are present
			// and nonzero.
			if(getIntent().getDoubleExtra("lat", 0)==0 || getIntent().getDoubleExtra("lon", 0)==0){
				coordenate=null;
			} else {
				coordenate = new ArrayList<String>();
				coordenate.add(String.valueOf(getIntent().getDoubleExtra("lat", 0)));
				coordenate.add(String.valueOf(getIntent().getDoubleExtra("lon", 0)));
			}
			if(getIntent().getBooleanExtra("isLastSearch",false)){
				primeraBusqueda=false;
			} 
			// A notification entry takes precedence over a last-search entry. The flags set here
			// are passed on to AdvertsActivity in onSearchListenerChange.
			if(getIntent().getBooleanExtra("isNotification", false)){
				t.setScreenName(Constants.FEATURES_VIEW+"_NOTIFICATION");	
				isNotification=true;
			} else if(getIntent().getBooleanExtra("isLastSearch", false)){
				t.setScreenName(Constants.FEATURES_VIEW+"_LASTSEARCH");
				isLastSearch=true;
			} else {
				t.setScreenName(Constants.FEATURES_VIEW);
			}
			t.send(new HitBuilders.AppViewBuilder().build());
			Intent intent = getIntent();
			String action = intent.getAction();
			final Uri data = intent.getData();
			// This is the deep-link path: either a VIEW intent with data, or a relaunch through
			// the splash flow marked isDeeplinkFirst. The helper is made here because onResume has
			// not run yet. The query comes from the link's last path segment or from the
			// "deeplinkSearchData" extra, and the search starts without waiting for a tap.
			if((data != null && action == Intent.ACTION_VIEW) || (getIntent().getBooleanExtra("isDeeplinkFirst",false))) {	
				if (helperSearchConsultas==null){
					helperSearchConsultas= new SearchHelper(this);
					helperSearchConsultas.setSearchListener(this);	
				}
				if(!getIntent().getBooleanExtra("isDeeplinkFirst",false)){
					search_text_hint = data.getLastPathSegment();
				}else {
					search_text_hint=getIntent().getStringExtra("deeplinkSearchData");
				}
				Log.d("DeepLinking", search_text_hint);
				helperSearchConsultas.search(search_text_hint,Constants.SEARCH_TEXT,"1",false,null,null,true,false,true);
				//Analytics
				t.send(new HitBuilders.EventBuilder().setCategory("deepLink_"+Utilidades.getSettingsSharedPreferences("localeContent", this)).setAction("goToAdvertsActivity").setLabel(search_text_hint).build());

			}
			// Dashes in the slug are shown as spaces, so "old-town" appears as "old town".
			// search_text_hint itself keeps the dashes and is the value later sent as the "query"
			// extra.
			search.setHint(search_text_hint.replace("-", " "));
		}
	}
	
	/**
	 * The redirect happens only for a VIEW intent with data that carries no "deeplinkSearchData"
	 * extra, and only while any of the idPais, filter_vivienda or filters preferences is missing.
	 * The splash relaunch passes the last path segment as that extra, so when the flow comes back
	 * here this check is false.
	 */
	private boolean handledEmptyDataFromDeepLink() {
		Intent intent = getIntent();
		String action = intent.getAction();
		Uri data = intent.getData();
		if((data != null && action == Intent.ACTION_VIEW) && (getIntent().getStringExtra("deeplinkSearchData")==null) && (Utilidades.getSettingsSharedPreferences("idPais", this)==null 
				|| Utilidades.getSettingsSharedPreferences("filter_vivienda", this)==null|| Utilidades.getSettingsSharedPreferences("filters", this)==null)) {
			Locale locale = getResources().getConfiguration().locale;
			String language = Locale.getDefault().toString();
			//Analytics
			t.send(new HitBuilders.EventBuilder().setCategory("deepLink_"+language).setAction("goToSplashActivity").setLabel(data.getLastPathSegment()).build());
			Intent intentReset = new Intent(this, SplashActivity.class);
			// NEW_TASK with CLEAR_TOP starts the splash flow over, and finish() below removes this
			// screen, so Back does not return to it.
			intentReset.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			intentReset.putExtra("isDeeplinkFirst", true);
			intentReset.putExtra("deeplinkSearchData", data.getLastPathSegment());
			startActivity(intentReset); 
			finish();
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!handledEmptyDataFromDeepLink()){
			// A new helper is made on every resume and replaces any helper that onCreate created.
			helperSearchConsultas = new SearchHelper(this);
			helperSearchConsultas.setSearchListener(this);
			filtersFeatures = new Gson().fromJson(Utilidades.getSettingsSharedPreferences("filtersFeatures",this), new TypeToken<ArrayList<Filter>>(){}.getType());
			filters = new Gson().fromJson(Utilidades.getSettingsSharedPreferences("filters",this), new TypeToken<ArrayList<Filter>>(){}.getType());
			ListFeaturesAdapter adapter = new ListFeaturesAdapter(this,filtersFeatures);
			adapter.notifyDataSetChanged();
			list_filters_list.setAdapter(adapter);
		}
	}

	
	/**
	 * Click handler bound from the layout. It makes the same call as the magnifier icon in the
	 * action bar, using the hint as the query and the radius and coordinates taken from the
	 * intent.
	 */
	public void onClickSearch(View view){
		helperSearchConsultas.search(search.getHint().toString(),typeSearch,"1",true,radio,coordenate,false,false,primeraBusqueda);
	}
	
	@Override
	public void onSearchListenerChange(Adverts datos_list,boolean location,boolean sort,ArrayList<String> coordenate) {
		// Called by SearchHelper when results arrive. After this, any later search from this
		// screen is no longer marked as the first.
		primeraBusqueda=false;
		Intent i = new Intent(this, AdvertsActivity.class);
		if(location){
			i.putExtra("location",true);
			// This parameter hides the field of the same name. It must hold latitude at index 0
			// and longitude at index 1, and the radius is set to a fixed "5".
			i.putExtra("lat",Double.valueOf(coordenate.get(0)));
			i.putExtra("lon",Double.valueOf(coordenate.get(1)));
			i.putExtra("radio","5");
		}
		Intent intent = getIntent();
		String action = intent.getAction();
		Uri data = intent.getData();
		// A positive total opens AdvertsActivity and forwards the notification and last-search
		// flags. A deep-link entry also finishes this screen so Back skips it. A zero total opens
		// ResultsNotFoundActivity instead.
		if (datos_list.getResultsTotal()>0){
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
			i.putExtra("query",search_text_hint);
			i.putExtra("numResultsTotal", datos_list.getResultsTotal());
			if(isNotification){
				i.putExtra("isNotification", true);
			}
			if(isLastSearch){
				i.putExtra("isLastSearch", true);
			}
			if(((data != null && action == Intent.ACTION_VIEW) || (getIntent().getBooleanExtra("isDeeplinkFirst",false)))){
				i.putExtra("isDeepLink", true);
				i.putExtra("isDeeplinkFirst", true);
				startActivity(i);
				finish();
			} else {
				startActivity(i);
			}
		} else {
			Intent i_ = new Intent(this,ResultsNotFoundActivity.class);
			i_.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
			i_.putExtra("query",search_text_hint);
			startActivity(i_);
			// Only a direct VIEW deep link closes this screen here. A splash-relaunched deep link
			// stays open behind the no-results screen.
			if((data != null && action == Intent.ACTION_VIEW)){
				finish();
			}
		}
	}	
	

	@Override
	public void onStart() {
		super.onStart();
		// The client connects even when there is no deep link, so onStop can always disconnect it.
		mClient.connect();
		Intent intent = getIntent();
		String action = intent.getAction();
		Uri data = intent.getData();
		if (data != null && action == Intent.ACTION_VIEW) {
			mDeepLinkUri = data;
			try {
				// The android-app URI is built from this package name and the incoming link. For a
				// link ending in "/old-town", the title is "old town" and the web URL is the link
				// with "old-town" removed.
				mAndroidDeepLinkUri = AndroidAppUri.newAndroidAppUri(getApplicationContext().getPackageName(), mDeepLinkUri).toUri();
				AppIndexApi.AppIndexingLink item1 = new AppIndexApi.AppIndexingLink(mAndroidDeepLinkUri,mDeepLinkUri,findViewById(R.id.search));
				List<AppIndexApi.AppIndexingLink> outlinks = new ArrayList<AppIndexApi.AppIndexingLink>();
				outlinks.add(item1);
				String TITLE = data.getLastPathSegment().replace("-", " ");
				Uri WEBURL = Uri.parse(data.toString().replace(data.getLastPathSegment(),""));

				AppIndex.AppIndexApi.view(mClient,this,mAndroidDeepLinkUri,TITLE,WEBURL, outlinks);
			} catch (java.lang.IllegalArgumentException e) {
				e.printStackTrace();
				if (mClient.isConnected()){
					mClient.disconnect();
				}
			}
		}
	}
	
	@Override
	public void onStop() {
		// viewEnd is sent only when a deep-link URI was recorded and the client is still
		// connected. The disconnect below runs in every case.
		if (mAndroidDeepLinkUri != null && mClient.isConnected()) {
			AppIndex.AppIndexApi.viewEnd(mClient, this, mAndroidDeepLinkUri);
		}
		mClient.disconnect();
		super.onStop();
	}
}
