/*
 * Lists recent searches stored as JSON under the "lastSearches" settings preference and reruns one
 * when asked. The search and features helpers and the list are rebuilt on every resume. The
 * features helper is passed to the list adapter, and its callback onLoadFeaturesChanged turns a
 * stored search into a text or location query on SearchHelper. SearchHelper's callback then opens
 * the adverts screen when there are results, or the no-results screen otherwise.
 */
package com.jalvobex.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvobex.app.adapters.ListLastSearchesAdapter;
import com.jalvobex.app.commons.Constants;
import com.jalvobex.app.datamodel.Adverts;
import com.jalvobex.app.datamodel.LastSearch;
import com.jalvobex.app.helpers.LoadFeaturesHelper;
import com.jalvobex.app.helpers.SearchHelper;
import com.jalvobex.app.listeners.LoadFeaturesListener;
import com.jalvobex.app.listeners.SearchListener;
import com.jalvobex.app.utils.Utilidades;

import java.util.ArrayList;

public class YourLastSearchesActivity  extends ActionBarActivity implements SearchListener ,LoadFeaturesListener{
	private ListView list_last_searches;

	private ArrayList<LastSearch> last_searches;

	private SearchHelper helperSearchConsultas;
	
	private View mCustomView;
    private LayoutInflater mInflater;
    private ImageView back;
    private TextView title;
	
	private LoadFeaturesHelper loadFeaturesHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.yourlastsearches);
		
		
		// CAMBIO DE CAB
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F2F2F2")));  
		
        mInflater = LayoutInflater.from(this);

        mCustomView = mInflater.inflate(R.layout.custom_action_layout_your_last_searches, null);
        
        back = (ImageView) mCustomView.findViewById(R.id.back);
        

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });

        title = (TextView) mCustomView.findViewById(R.id.title);
        title.setText(this.getResources().getString(R.string.txt_app_your_last_searches));
        
        
     // Show the custom action bar view.
        getSupportActionBar().setCustomView(mCustomView);

		
		list_last_searches = (ListView) findViewById(R.id.list_last_searches);
        
        Tracker t = ((AnalyticsApp) getApplication()).getTracker(
				AnalyticsApp.TrackerName.APP_TRACKER);
				
		t.setScreenName(Constants.LAST_SEARCHES_VIEW);
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Helpers are recreated and the stored list reread on every resume, so changes made
		// elsewhere to "lastSearches" appear when returning here.
		helperSearchConsultas = new SearchHelper(this);
		helperSearchConsultas.setSearchListener(this);
		
		loadFeaturesHelper = new LoadFeaturesHelper(this);
		loadFeaturesHelper.setFeaturesListener(this);

	    last_searches =  new Gson().fromJson(Utilidades.getSettingsSharedPreferences("lastSearches", this),  new TypeToken<ArrayList<LastSearch>>(){}.getType());
	
		// No adapter is set when the stored value is missing or an empty array.
		if(last_searches!=null && last_searches.size()!=0){
			ListLastSearchesAdapter adapter = new ListLastSearchesAdapter(this, last_searches, loadFeaturesHelper);
			list_last_searches.setAdapter(adapter);
		}

	}

	@Override
	public void onSearchListenerChange(Adverts adverts, boolean isLocation, boolean sort, ArrayList<String> coordenate) {
		// Any positive total opens the adverts list; zero results open the not-found screen with
		// just the query.
		if(adverts.getResultsTotal()>0){
			Intent i = new Intent(this, AdvertsActivity.class);
			// SINGLE_TOP reuses an AdvertsActivity already at the top of the stack instead of
			// stacking another.
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("query", adverts.getQuery());
			i.putExtra("numResultsTotal", adverts.getResultsTotal());
			i.putExtra("isLastSearch", true);
			// For location searches, coordenate index 0 is read as latitude and index 1 as
			// longitude, both parsed to double, with radius "5" passed as a string.
			if(isLocation){
				i.putExtra("location", isLocation);
				i.putExtra("lat", Double.valueOf(coordenate.get(0)));
				i.putExtra("lon", Double.valueOf(coordenate.get(1)));
				i.putExtra("radio", "5");
			}
			
			startActivity(i);
			
		}
		else{
			Intent i = new Intent(this, ResultsNotFoundActivity.class);
			i.putExtra("query", adverts.getQuery());
			
			startActivity(i);
		}
	}

	
	@Override
	public void onLoadFeaturesChanged(LastSearch lastSearch) {
		// Text searches use the stored title directly as the query and pass null where location
		// searches pass radius "5" and coordinates.
		if(lastSearch.getTypeSearch().equalsIgnoreCase(Constants.SEARCH_TEXT)){
			helperSearchConsultas.search(lastSearch.getTitle(), Constants.SEARCH_TEXT, "1", true, null, null, false, false, true);
		}
		else{
			if(lastSearch.getTitle()!=null&&!lastSearch.getTitle().isEmpty()){
				// Location searches are stored as "<coordinates json>###&&&<title>"
				String[] title = lastSearch.getTitle().split("###&&&");
				String title_search ="";
				if(title.length>1) title_search = title[1];
				String coordenate = title[0];
				
				ArrayList<String> coordenate_array = new Gson().fromJson(coordenate,  new TypeToken<ArrayList<String>>(){}.getType());

				helperSearchConsultas.search(title_search, Constants.SEARCH_LOCATION, "1", true, "5", coordenate_array, false, false, true);
			}
		}
		
	}

}
