/*
 * Resumes a saved search when the activity is opened from a push notification payload or a
 * deeplink flag. onCreate loads properties, onLoadPropertiesListenerChange checks access and
 * parses the payload into a LastSearch, onLoadFeaturesChanged runs the search, and
 * onSearchListenerChange opens the results or not-found screen. Each step starts the next through
 * its helper's listener callback, and the launching intent's extras carry the data between steps.
 */
package com.jalvobex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvobex.app.commons.Constants;
import com.jalvobex.app.datamodel.Adverts;
import com.jalvobex.app.datamodel.LastSearch;
import com.jalvobex.app.helpers.LoadFeaturesHelper;
import com.jalvobex.app.helpers.LoadPropertiesHelper;
import com.jalvobex.app.helpers.SearchHelper;
import com.jalvobex.app.listeners.LoadFeaturesListener;
import com.jalvobex.app.listeners.LoadPropertiesListener;
import com.jalvobex.app.listeners.SearchListener;
import com.jalvobex.app.utils.Utilidades;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends ActionBarActivity implements
SearchListener, LoadPropertiesListener, LoadFeaturesListener{

	
	private LoadPropertiesHelper loadPropertiesHelper;
	private LoadFeaturesHelper loadFeaturesHelper;
	private SearchHelper helperSearchConsultas;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// cuando viene de una notificacion push (parse) o de un deeplink tiene que cargar las propiedades primero
		if (getIntent().getExtras() != null) {
			// Either a "com.parse.Data" payload or the isDeeplinkFirst flag starts the chain; the
			// stored "idPais" text must parse as an integer or Integer.valueOf throws.
			if(getIntent().getExtras().getString(
					"com.parse.Data") != null
					|| getIntent().getBooleanExtra(
							"isDeeplinkFirst", false)){
				loadPropertiesHelper = new LoadPropertiesHelper(this);
				loadPropertiesHelper.setloadPropertiesListener(this);
				loadPropertiesHelper.loadProperties(Integer.valueOf(Utilidades.getSettingsSharedPreferences("idPais",this)));
			}
		}

	}
	
	// listener
	@Override
	public void onSearchListenerChange(Adverts adverts, boolean isLocation,
			boolean isSort, ArrayList<String> coordenate) {
		// Zero results sends the user to ResultsNotFoundActivity with only the query.
		if (adverts.getResultsTotal() > 0) {
			Intent i = new Intent(this, AdvertsActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("query", adverts.getQuery());
			i.putExtra("numResultsTotal", adverts.getResultsTotal());
			// que sepas que es un ultima busqueda.
			i.putExtra("isLastSearch", true);
			i.putExtra("isNotification", true);
			// The coordinate list holds latitude at index 0 and longitude at index 1 as strings,
			// and the radius "5" matches the one passed to the search in onLoadFeaturesChanged.
			if(isLocation){
				i.putExtra("location", isLocation);
				i.putExtra("lat", Double.valueOf(coordenate.get(0)));
				i.putExtra("lon", Double.valueOf(coordenate.get(1)));
				i.putExtra("radio", "5");
			}
			startActivity(i);
		} else {
			Intent i = new Intent(this, ResultsNotFoundActivity.class);
			i.putExtra("query", adverts.getQuery());
			startActivity(i);
		}
	}
	
	@Override
	public void onLoadPropertiesListenerChange() {
		// Boolean.valueOf gives true only for the text "true" in any case, so an absent or other
		// value sends the user to UpdateAppActivity and closes this one.
		Boolean valid = Boolean.valueOf(Utilidades.getSettingsSharedPreferences("acceso",this));
		if (!valid) {
			Intent i = new Intent(this, UpdateAppActivity.class);
			startActivity(i);
			finish();
		}
		
		else {
			// Deeplink launches stop after the access check; only notification launches go on to
			// parse the payload.
			if(!getIntent().getBooleanExtra(
					"isDeeplinkFirst", false)){
					try {
					JSONObject search_object = new JSONObject(
							getIntent().getStringExtra("com.parse.Data"));
					// The payload is consumed from the intent once it has been parsed.
					getIntent().removeExtra("com.parse.Data");
					String title_search = search_object
							.getString("customdata");
					String typeSearch = search_object.getString("tipoBusqueda");
					// getString throws JSONException for a missing key, so the null checks below
					// never see a missing key; the empty catch then ends the chain without a
					// search.
					String idAcceso = search_object.getString("idAcceso");
					
					loadFeaturesHelper = new LoadFeaturesHelper(this);
					loadFeaturesHelper.setFeaturesListener(this);
					LastSearch lastSearch = new LastSearch();
					if (idAcceso != null) {
						lastSearch.setIdAcceso(Integer.valueOf(idAcceso));
					}
					if (typeSearch != null) {
						lastSearch.setType(typeSearch);
					}
					if (title_search != null) {
						lastSearch.setTitle(title_search);
					}
					// Only the LastSearch argument is set, and it comes back in
					// onLoadFeaturesChanged.
					loadFeaturesHelper.loadFiltersFeatures(null,null,null,null,null, lastSearch);
					} catch (JSONException e) {
					}
				}
		}
	}

	@Override
	public void onLoadFeaturesChanged(LastSearch lastSearch) {
		
			helperSearchConsultas = new SearchHelper(this);
			helperSearchConsultas.setSearchListener(this);
			// Text searches use the title as the query; any other type treats the title as encoded
			// coordinates.
			if(lastSearch.getTypeSearch().equalsIgnoreCase(Constants.SEARCH_TEXT)){
					helperSearchConsultas.search(lastSearch.getTitle(), Constants.SEARCH_TEXT, "1", true, null, null, true, false, true);
			}
			else{
				if(lastSearch.getTitle() != null && !lastSearch.getTitle().isEmpty()){
					// el titulo lleva las coordenadas (JSON) y el texto separados por "###&&&"
					String[] title = lastSearch.getTitle().split("###&&&");
					String title_search = "";
					// For example, "[\"40.4\",\"-3.7\"]###&&&Madrid" gives the coordinate JSON and
					// "Madrid"; with no separator the query text stays empty and the whole title
					// is parsed as coordinates.
					if (title.length > 1) {
						title_search = title[1];
					}
					String coordenate = title[0];
					ArrayList<String> coordenate_array = new Gson().fromJson(coordenate,new TypeToken<ArrayList<String>>(){}.getType());
					// This passes page "1" and radius "5" for a location search.
					helperSearchConsultas.search(title_search, Constants.SEARCH_LOCATION, "1", true, "5", coordenate_array, true, false, true);
				}
			}
	}
}
