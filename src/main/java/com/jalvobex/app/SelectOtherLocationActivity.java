/*
 * Lets the user choose a province, then a town, then a district through three chained spinners,
 * and stores each choice in shared preferences. Each list is a Filter read as JSON from the
 * preferences filter_province, filter_town and filter_district, and a title item is added to the
 * end of it. Choosing a province clears town and district and asks LoadLocationHelper for towns;
 * the onLoadProvinceChanged callback then rebuilds the town spinner, and a town choice does the
 * same for districts through onLoadTownChanged. Counter pairs skip the selection event a spinner
 * fires when it is filled, so only real user choices write preferences. Leaving by either back
 * control clears the three choices; the apply button keeps them.
 */
package com.jalvobex.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.jalvobex.app.adapters.ListSelectLocationAdapter;
import com.jalvobex.app.commons.Constants;
import com.jalvobex.app.datamodel.Filter;
import com.jalvobex.app.datamodel.TypeResult;
import com.jalvobex.app.helpers.LoadLocationHelper;
import com.jalvobex.app.listeners.LoadLocationListener;
import com.jalvobex.app.utils.CustomSpinner;
import com.jalvobex.app.utils.Utilidades;

/**
 * 
 * Clase que gestiona la selección de otra ubicación
 *
 */
public class SelectOtherLocationActivity extends ActionBarActivity implements LoadLocationListener {
	
	private int mSpinnerCountProvince = 0; // número de selecciones iniciales del spinner que se ignoran
	private int mSpinnerCountTown = 0; // número de selecciones iniciales del spinner que se ignoran
	private int mSpinnerCountDistrict = 0; // número de selecciones iniciales del spinner que se ignoran
	/**
	 * Compared against the matching mSpinnerCount field: while this is lower, onItemSelected only
	 * increments it and ignores the event. The town and district ones are reset to 0 before their
	 * spinner is rebuilt.
	 */
	private int mSpinnerInitializedCountProvince = 0; // idicador para saber si es la primera vez que se inicializa el spinner
	private int mSpinnerInitializedCountTown = 0; // idicador para saber si es la primera vez que se inicializa el spinner
	private int mSpinnerInitializedCountDistrict = 0; // idicador para saber si es la primera vez que se inicializa el spinner
	/**
	 * Each filter's list is what its adapter shows and what its listener indexes by position, so
	 * positions must line up with the spinner, including the title item at the end.
	 */
	private Filter filter_province;
	private Filter filter_town;
	private Filter filter_district;
	private CustomSpinner spinner_provinces;
	private CustomSpinner spinner_towns;
	private CustomSpinner spinner_districts;
	private ListSelectLocationAdapter adapter_provinces;
	private ListSelectLocationAdapter adapter_towns;
	private ListSelectLocationAdapter adapter_districts;
	private LoadLocationHelper loadLocationHelper;
	/**
	 * Assigned in onCreate only after the spinners and listeners are set up; the listeners and the
	 * back handlers use it as the Context for preference writes.
	 */
	private Activity activity;
	private Button apply;
	private RelativeLayout relative_towns;
	private RelativeLayout relative_districts;
	
	//action bar
	private LayoutInflater mInflater;
	private View mCustomView;
	private TextView title;
	private ImageView back;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard hidden whenever this screen is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.select_other_location);
		
		//action bar
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F2F2F2")));
        
        
        mInflater=LayoutInflater.from(this);
        // Inflated with a null root because it is attached later through setCustomView, not to a
        // parent view.
        mCustomView=mInflater.inflate(R.layout.custom_action_layout_elsewhere, null);
        
        
        back=(ImageView)mCustomView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the stored choices in the reverse order of the chain before closing, so
				// the caller sees no partial choice; onBackPressed does the same.
				Utilidades.putSettingsSharedPreferences("district", null, activity);
				Utilidades.putSettingsSharedPreferences("town", null, activity);
				Utilidades.putSettingsSharedPreferences("province", null, activity);
				finish();
			}
		});
        
        title=(TextView)mCustomView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.txt_app_elsewhere));
        
        getSupportActionBar().setCustomView(mCustomView);
        
        spinner_provinces = (CustomSpinner) findViewById(R.id.spinner_provinces);
        relative_towns =(RelativeLayout)findViewById(R.id.relative_towns);
        relative_districts =(RelativeLayout)findViewById(R.id.relative_districts);
        spinner_towns = (CustomSpinner) findViewById(R.id.spinner_towns);
		spinner_districts = (CustomSpinner) findViewById(R.id.spinner_districts);
		
		//cargo las provincias en el spinner
		filter_province=new Gson().fromJson(Utilidades.getSettingsSharedPreferences("filter_province", SelectOtherLocationActivity.this), Filter.class);
		TypeResult title_provinces_spinner=new TypeResult();
		title_provinces_spinner.setNombreTraducido(getResources().getString(R.string.province));
		// Adds a title item with only a translated name at the end of the list; with 3 provinces
		// the list becomes 4 long and the title sits at index 3.
		filter_province.getLista().add(title_provinces_spinner);
		// May, through addItemsOnSpinnerTown and addItemsOnSpinnerDistrict, rebuild all three
		// spinners at once when a province and town are already stored.
		addItemsOnSpinnerProvince();
        addListenerOnSpinnerProvinceItemSelection();
        addListenerOnSpinnerTownItemSelection();
        addListenerOnSpinnerDistrictItemSelection();
        
        activity=SelectOtherLocationActivity.this;
		
        loadLocationHelper = new LoadLocationHelper(SelectOtherLocationActivity.this);
       	loadLocationHelper.setLoadLocationListener(this);
        
        apply=(Button)findViewById(R.id.apply);
        
		filter_town =new Gson().fromJson(Utilidades.getSettingsSharedPreferences("filter_town", SelectOtherLocationActivity.this), Filter.class);
		// These fresh parses replace the objects that addItemsOnSpinnerTown and
		// addItemsOnSpinnerDistrict filled and added a title item to.
		filter_district =new Gson().fromJson(Utilidades.getSettingsSharedPreferences("filter_district", SelectOtherLocationActivity.this), Filter.class);
		
		//analytics
    	Tracker t = ((AnalyticsApp) getApplication()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
    	
    	// Send a screen view.
    	t.setScreenName(Constants.SELECT_OTHER_LOCATION_VIEW);
    	t.send(new HitBuilders.AppViewBuilder().build());
        
	}
	
	public void onClickUseThisValues(View v)
	{
		// Vibrates even if the user turned off haptic feedback. It closes without clearing
		// anything, so the stored province, town and district are kept as the result.
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		finish();
	}
	
	/**
	 * 
	 * Método para incializar el spinner de provincias
	 */
	public void addItemsOnSpinnerProvince() {
		adapter_provinces = new ListSelectLocationAdapter(this, filter_province.getLista(), "province");
		adapter_provinces.notifyDataSetChanged();
		spinner_provinces.setAdapter(adapter_provinces);
		// Set before setSelection so the listener ignores the event that filling the spinner
		// fires.
		mSpinnerCountProvince = 1;
		// Starts on the index Utilidades.findLocationinArray returns for the stored "province"
		// key.
		spinner_provinces.setSelection(Utilidades.findLocationinArray(filter_province.getLista(), "province", SelectOtherLocationActivity.this));
	    
		//Compruebo si hay una provincia cargada
		if (Utilidades.getSettingsSharedPreferences("province", SelectOtherLocationActivity.this) != null)
		{
			addItemsOnSpinnerTown();
		}
	}
	
	//listener provincias
		@SuppressWarnings("rawtypes")
		public class CustomOnItemProvinceSelectedListener implements AdapterView.OnItemSelectedListener 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{
				// login count of initialized (first) spinner
				if (mSpinnerInitializedCountProvince < mSpinnerCountProvince) 
				{
					mSpinnerInitializedCountProvince ++;
				} 
				else 
				{
					// Makes the town spinner, rebuilt once towns load, ignore its first selection
					// event, which would otherwise clear the district again.
					mSpinnerInitializedCountTown =0;
					
					//oculto el relativo
					relative_districts.setVisibility(View.GONE);

					Utilidades.putSettingsSharedPreferences("province", filter_province.getLista().get(pos).getValorParaFiltro(), activity);
					Utilidades.putSettingsSharedPreferences("town", null, activity);
					Utilidades.putSettingsSharedPreferences("district", null, activity);
					
					adapter_provinces.notifyDataSetChanged();
					
					// Apply stays disabled until onLoadProvinceChanged runs after the towns load.
					apply.setEnabled(false);
					 
					loadLocationHelper.getTowns(String.valueOf(filter_province.getLista().get(pos).getNombreTraducido()));
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
		}
		
		/**
		 * 
		 * Método que configura el listener de las provincias
		 */
		public void addListenerOnSpinnerProvinceItemSelection() {
		    spinner_provinces.setOnItemSelectedListener(new CustomOnItemProvinceSelectedListener());
		  }
		
		/**
		 * 
		 * Método para incializar el spinner de municipios
		 */
		@SuppressWarnings("unchecked")
		public void addItemsOnSpinnerTown()
		{
			filter_town=new Gson().fromJson(Utilidades.getSettingsSharedPreferences("filter_town", SelectOtherLocationActivity.this), Filter.class);
			
			// A null list hides the town row without changing the adapter, so the old town
			// adapter, if any, stays in the spinner.
			if  (filter_town.getLista() != null)
			{
			
			TypeResult title_towns_spinner=new TypeResult();
			title_towns_spinner.setNombreTraducido(getResources().getString(R.string.town));
			filter_town.getLista().add(title_towns_spinner);
			
			adapter_towns = new ListSelectLocationAdapter(this, filter_town.getLista(), "town");
			adapter_towns.notifyDataSetChanged();
			spinner_towns.setAdapter(adapter_towns);
			// After the province listener has reset the initialized count to 0, the first event
			// sees 0 < 1, counts up to 1 and returns; the next sees 1 < 1 false and is handled as
			// a user choice.
			mSpinnerCountTown = 1;
			spinner_towns.setSelection(Utilidades.findLocationinArray(filter_town.getLista(), "town", SelectOtherLocationActivity.this));
		    
			//muestro el relativo
			relative_towns.setVisibility(View.VISIBLE);
			
			//Compruebo si hay un municipio cargado
			if (Utilidades.getSettingsSharedPreferences("town", SelectOtherLocationActivity.this) != null)
			{
				// Rebuilds districts only if a town is stored; a new province choice clears it
				// first, so in that case the district row stays hidden.
				addItemsOnSpinnerDistrict();
			}
			
			}
			
			else
			{
				//oculto el relativo
				relative_towns.setVisibility(View.GONE);
			}
		}
		
		//listener municipios
		@SuppressWarnings("rawtypes")
		public class CustomOnItemTownSelectedListener implements AdapterView.OnItemSelectedListener 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{
				// login count of initialized (first) spinner
				if (mSpinnerInitializedCountTown < mSpinnerCountTown) 
				{
					mSpinnerInitializedCountTown ++;
				} 
				else 
				{
					// Lets the rebuilt district spinner ignore its first selection event in the
					// same way.
					mSpinnerInitializedCountDistrict=0;
					Utilidades.putSettingsSharedPreferences("town", filter_town.getLista().get(pos).getNombreTraducido(), activity);
					Utilidades.putSettingsSharedPreferences("district", null, activity);
					adapter_towns.notifyDataSetChanged();
					
					apply.setEnabled(false);
					
					loadLocationHelper.getDistricts(String.valueOf(Utilidades.getSettingsSharedPreferences("province", SelectOtherLocationActivity.this)), String.valueOf(filter_town.getLista().get(pos).getValorParaFiltro()));
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
				
			}
		}
		
		/**
		 * 
		 * Método que configura el listener de los municipios
		 */
		public void addListenerOnSpinnerTownItemSelection() {
		    spinner_towns.setOnItemSelectedListener(new CustomOnItemTownSelectedListener());
		  }
		
		//listener distritos
		@SuppressWarnings("rawtypes")
		public class CustomOnItemDistrictSelectedListener implements AdapterView.OnItemSelectedListener 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{
				// login count of initialized (first) spinner
				if (mSpinnerInitializedCountDistrict < mSpinnerCountDistrict) 
				{
					// No count is reset here, because nothing depends on the district choice.
					mSpinnerInitializedCountDistrict ++;
				} 
				else 
				{
					
					// Only writes the preference: no load starts and apply is not disabled.
					Utilidades.putSettingsSharedPreferences("district", filter_district.getLista().get(pos).getNombreTraducido(), activity);
					
					adapter_districts.notifyDataSetChanged();
					
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
		}
		
		/**
		 * 
		 * Método que configura el listener de los distritos
		 */
		public void addListenerOnSpinnerDistrictItemSelection() {
		    spinner_districts.setOnItemSelectedListener(new CustomOnItemDistrictSelectedListener());
		  }
		
		/**
		 * 
		 * Método para incializar el spinner de distritos
		 */
		@SuppressWarnings("unchecked")
		public void addItemsOnSpinnerDistrict()
		{
			filter_district=new Gson().fromJson(Utilidades.getSettingsSharedPreferences("filter_district", SelectOtherLocationActivity.this), Filter.class);
			if (filter_district.getLista()!=null)
			{
				TypeResult title_districts_spinner=new TypeResult();
				title_districts_spinner.setNombreTraducido(getResources().getString(R.string.district));
				filter_district.getLista().add(title_districts_spinner);
				
				adapter_districts = new ListSelectLocationAdapter(this, filter_district.getLista(), "district");
				adapter_districts.notifyDataSetChanged();
				spinner_districts.setAdapter(adapter_districts);
				// Set before setSelection so the district listener skips the event this selection
				// causes.
				mSpinnerCountDistrict = 1;
				spinner_districts.setSelection(Utilidades.findLocationinArray(filter_district.getLista(), "district", SelectOtherLocationActivity.this));
			    
				//muestro el relativo
				relative_districts.setVisibility(View.VISIBLE);
			}
			
			else
			{
				//oculto el relativo
				relative_districts.setVisibility(View.GONE);
			}
		}

		/**
		 * Registered through setLoadLocationListener in onCreate; it rebuilds from whatever the
		 * filter_town preference holds now, then enables apply again.
		 */
		@Override
		public void onLoadProvinceChanged() {
			addItemsOnSpinnerTown();
			apply.setEnabled(true);
		}

		@Override
		public void onLoadTownChanged() {
			// Same as onLoadProvinceChanged, but for the district level after a town choice.
			addItemsOnSpinnerDistrict();
			apply.setEnabled(true);
		}
		
	@Override
	public void onBackPressed()
	{
		// Replaces the default back handling without calling super: it clears the choices just as
		// the custom arrow does, then finishes.
		Utilidades.putSettingsSharedPreferences("district", null, activity);
		Utilidades.putSettingsSharedPreferences("town", null, activity);
		Utilidades.putSettingsSharedPreferences("province", null, activity);
		finish();
	}
	
	
}
