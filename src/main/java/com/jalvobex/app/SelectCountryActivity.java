/*
 * Lets the user confirm a country from a list kept as JSON in shared preferences, then moves on to
 * the next screen. Confirming starts a chain of callbacks. Loading properties for the stored
 * "idPais" calls back onLoadPropertiesListenerChange. That asks the recent-searches helper to
 * enable or disable searches by the "acceso" flag. The helper's callback then opens the update
 * screen or the search screen and closes this one. A deep-link launch starts the chain straight
 * from onCreate without a tap.
 */
package com.jalvobex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvobex.app.adapters.ListCountryAdapter;
import com.jalvobex.app.commons.Constants;
import com.jalvobex.app.datamodel.Country;
import com.jalvobex.app.helpers.LoadPropertiesHelper;
import com.jalvobex.app.helpers.ManageRecentSearchesHelper;
import com.jalvobex.app.listeners.LoadPropertiesListener;
import com.jalvobex.app.listeners.ManageRecentSearchesListener;
import com.jalvobex.app.utils.DialogOneChoice;
import com.jalvobex.app.utils.Utilidades;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class SelectCountryActivity extends ActionBarActivity implements LoadPropertiesListener, ManageRecentSearchesListener {

	private ListView list_countries;
	private LoadPropertiesHelper loadPropertiesHelper;
	private ManageRecentSearchesHelper manageRecentSearchesHelper;
	private Activity activity;
	private ArrayList<Country> countries;
	private Gson gson;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();
    	setContentView(R.layout.selectcountry);
    	
    	activity=SelectCountryActivity.this;
    	// Both helpers report back through this activity's listener methods, so they are wired
    	// here before loadProperties can be called below.
    	loadPropertiesHelper=new LoadPropertiesHelper(this);
    	loadPropertiesHelper.setloadPropertiesListener(this);
    	
    	manageRecentSearchesHelper=new ManageRecentSearchesHelper(this);
    	manageRecentSearchesHelper.setmanageRecentSearchesListener(this);
    	
    	gson=new Gson();
    	
    	//componentes
        list_countries=(ListView)findViewById(R.id.list_countries);
        
        //compruebo que llega una búsqueda inicial por parámetro
		if (getIntent().getBooleanExtra("isDeeplinkFirst", false)) 
		{
			// With a deep link the stored country is used directly, so the chain starts without
			// the user touching the list.
			loadPropertiesHelper.loadProperties(Integer.valueOf(Utilidades.getSettingsSharedPreferences("idPais", activity)));
		}  	
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	//cargo los países en el spinner
    	countries=gson.fromJson(Utilidades.getSettingsSharedPreferences("countries", this), new TypeToken<ArrayList<Country>>(){}.getType());
    	ListCountryAdapter adapter=new ListCountryAdapter(SelectCountryActivity.this,countries);
    	adapter.notifyDataSetChanged();
    	list_countries.setAdapter(adapter);
    	list_countries.setSelection(adapter.getmItemSelected());
    }
    
    //click aceptar
    public void onClickSelectCountry(View v)
 	{		
		// The country is read from the "idPais" preference, not from the list view; when none is
		// stored, a dialog asks the user to choose one instead of loading properties.
		if (Utilidades.getSettingsSharedPreferences("idPais", activity) !=null) 
    	{
			loadPropertiesHelper.loadProperties(Integer.valueOf(Utilidades.getSettingsSharedPreferences("idPais", activity)));
    	}
    	else
    	{
    		DialogOneChoice dialogSimple = new DialogOneChoice(activity, getString(R.string.txt_title_sorry), getString(R.string.txt_title_sorry_message_choose_country),getString(R.string.txt_title_aceptar));
        	dialogSimple.show();
    	}
    }
    
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() 
    {
    	super.onPause();
    }


	@Override
	public void onLoadPropertiesListenerChange() {
		// Boolean.valueOf returns true only for the text "true" in any case, so a missing or other
		// "acceso" value counts as no access and disables recent searches.
		if (!Boolean.valueOf(Utilidades.getSettingsSharedPreferences("acceso", SelectCountryActivity.this))) 
		{
			manageRecentSearchesHelper.manageRecentSearches(Constants.ACTION_DISABLE);
		}
		else
		{
			manageRecentSearchesHelper.manageRecentSearches(Constants.ACTION_ENABLE);
		}
		
	}

	@Override
	public void onManageRecentSearchesListenerChange(String action) {
		// Written on both routes, before this activity finishes.
		Utilidades.putSettingsSharedPreferences("isFirstTime", "true", activity);
		
		if (!Boolean.valueOf(Utilidades.getSettingsSharedPreferences("acceso", SelectCountryActivity.this))) 
		{
	        Intent i = new Intent(this, UpdateAppActivity.class);
	        startActivity(i);
	        finish();
		}
		else
		{
			Utilidades.putSettingsSharedPreferences("manageNotificationsInitial", "true", SelectCountryActivity.this);
	        
	        Intent i = new Intent(this, SearchActivity.class);
	        
	        // The deep-link flag and its search data are copied from this activity's intent so the
	        // search screen receives them too.
	        if (getIntent().getBooleanExtra("isDeeplinkFirst", false)) 
	        {
				i.putExtra("isDeeplinkFirst", true);
				i.putExtra("deeplinkSearchData", getIntent().getStringExtra("deeplinkSearchData"));
			}
	        startActivity(i);
	        finish();
		}
		
	}   
}
