/*
 * Runs the settings screen: a custom action bar, a country spinner, a notifications checkbox, and
 * clickable texts that clear search history or send feedback by email. On create it asks
 * GetCountriesHelper for countries, and its callback wires the spinner and fills it from the
 * "countries" JSON held in settings preferences. Picking a different country stores its host,
 * locale and id, disables the back button and asks LoadPropertiesHelper to reload properties. That
 * callback enables notifications through ManageRecentSearchesHelper, whose callback shows a toast
 * and re-enables back. Confirmation dialogs send delete and disable actions through the same
 * helper.
 */
package com.jalvobex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvobex.app.adapters.ListSettingsCountriesAdapter;
import com.jalvobex.app.commons.Constants;
import com.jalvobex.app.datamodel.Country;
import com.jalvobex.app.helpers.GetCountriesHelper;
import com.jalvobex.app.helpers.LoadPropertiesHelper;
import com.jalvobex.app.helpers.ManageRecentSearchesHelper;
import com.jalvobex.app.listeners.GetCountriesListener;
import com.jalvobex.app.listeners.LoadPropertiesListener;
import com.jalvobex.app.listeners.ManageRecentSearchesListener;
import com.jalvobex.app.utils.Utilidades;

import java.util.ArrayList;

/**
 * Implements the three helper listener interfaces, so each helper created in onCreate reports back
 * to this activity.
 */
public class SettingsActivity extends ActionBarActivity implements GetCountriesListener, LoadPropertiesListener, ManageRecentSearchesListener{
	/**
	 * Holds this activity for use as a context inside anonymous listener classes, where a bare
	 * this would mean the listener.
	 */
	private Activity activity;
	
	private LoadPropertiesHelper  loadPropertiesHelper;
	private GetCountriesHelper  getCountriesHelper;
	private ManageRecentSearchesHelper manageRecentSearchesHelper;
	
	private Spinner spinner_countries;
	private CheckBox checkNotifications;
	
	/**
	 * Parsed in addItemsOnSpinner; its positions are the spinner positions, so onItemSelected
	 * reads the chosen country with countries.get(pos).
	 */
	private ArrayList<Country> countries;
	
	private ListSettingsCountriesAdapter adapter;
	
	private TextView txt_description_remove_historial, txt_description_extended_remove_historial;
	
	private TextView txt_description_feedback;
	
	private Gson gson;
	
	private View mCustomView;
    private LayoutInflater mInflater;
    private ImageView back;
    private TextView title;
    private ArrayList<String> values;
	
    /**
     * Set to 1 once the spinner is filled; together with mSpinnerInitializedCount it makes the
     * first selection event after filling be skipped. Trace: first event 0 < 1, so the counter
     * becomes 1 and nothing is saved; next event 1 < 1 is false, so the choice is stored.
     */
    private int mSpinnerCount = 0;
    private int mSpinnerInitializedCount = 0;
	
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Keeps the soft keyboard hidden whenever this screen shows.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.settings);
		
		// Sends one screen-view hit to the app tracker each time the activity is created.
		Tracker t = ((AnalyticsApp) getApplication()).getTracker(
				AnalyticsApp.TrackerName.APP_TRACKER);
		
		t.setScreenName(Constants.SETTINGS_VIEW);
		t.send(new HitBuilders.AppViewBuilder().build());
		
		
		// CAMBIO DE CAB
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F2F2F2")));  
		
        mInflater = LayoutInflater.from(this);

        // Inflated with no parent because it is handed to the action bar as its custom view below.
        mCustomView = mInflater.inflate(R.layout.custom_action_layout_settings, null);
        
        back = (ImageView) mCustomView.findViewById(R.id.back);
        

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The custom back icon closes the screen; it is disabled while a country change is
            	// being applied.
            	finish();
            }
        });

        title = (TextView) mCustomView.findViewById(R.id.title);
        title.setText(this.getResources().getString(R.string.txt_app_settings));
        
        
     // Show the custom action bar view.
        getSupportActionBar().setCustomView(mCustomView);
        
        
        values = new ArrayList<String>();
        values.add(this.getResources().getString(R.string.txt_app_settings));
        
		// Each helper gets this activity as its listener before any request is made, so
		// getCountries at the end of onCreate already has a receiver.
		loadPropertiesHelper = new LoadPropertiesHelper(this);
		loadPropertiesHelper.setloadPropertiesListener(this);
		
		getCountriesHelper = new GetCountriesHelper(this);
		getCountriesHelper.setgetCountriesListener(this);
		
		manageRecentSearchesHelper = new ManageRecentSearchesHelper(this);
		manageRecentSearchesHelper.setmanageRecentSearchesListener(this);
		
		spinner_countries = (Spinner) findViewById(R.id.spinner_countries);
		
		checkNotifications = (CheckBox) findViewById(R.id.checkNotifications);

		activity = this;
		
		gson = new Gson();
		
		txt_description_remove_historial = (TextView) findViewById(R.id.txt_description_remove_historical);
		
        txt_description_remove_historial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Both history texts open the same confirmation with ACTION_DELETE; nothing is
            	// removed until the user accepts.
            	showDialogManage(SettingsActivity.this.getResources().getString(R.string.txt_title_remove_historical), SettingsActivity.this.getResources().getString(R.string.txt_confirmation_remove_historical), Constants.ACTION_DELETE, checkNotifications);
            }
        });
        
        txt_description_extended_remove_historial = (TextView) findViewById(R.id.txt_description_extended_remove_historical);
        
        txt_description_extended_remove_historial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	showDialogManage(SettingsActivity.this.getResources().getString(R.string.txt_title_remove_historical), SettingsActivity.this.getResources().getString(R.string.txt_confirmation_remove_historical), Constants.ACTION_DELETE, checkNotifications);
            }
        });
        
        
    	txt_description_feedback = (TextView) findViewById(R.id.txt_description_extended_feedback);
    	
        txt_description_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
        		sendFeedback();
            }
        });
        
        
		// Preferences store the flag as a string; Boolean.valueOf gives true only for "true" in
		// any case. When no value is stored, the checkbox keeps its layout default.
		if(Utilidades.getSettingsSharedPreferences("checkNotification", activity)!=null)
		   checkNotifications.setChecked(Boolean.valueOf(Utilidades.getSettingsSharedPreferences("checkNotification", activity)));

		
	    // Called last, so views and listeners are ready when the countries callback fills the
	    // spinner.
	    getCountriesHelper.getCountries();

	}
	
	
	/**
	 * Shared confirmation dialog. Accept: for ACTION_DISABLE it first saves "false", then passes
	 * any action to the recent-searches helper. Cancel: for ACTION_DISABLE it re-checks the box,
	 * undoing the user's uncheck, and nothing is saved; for other actions it only closes.
	 */
	public void showDialogManage(String title, String msg, String action, CheckBox check){

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		 builder.setTitle(title)
		        .setMessage(msg)
		        .setPositiveButton(SettingsActivity.this.getResources().getString(R.string.txt_title_aceptar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
		        	   
		        	   if(action.equalsIgnoreCase(Constants.ACTION_DISABLE)){
		        		   Utilidades.putSettingsSharedPreferences("checkNotification", String.valueOf(false), activity);
		        		}

		        		manageRecentSearchesHelper.manageRecentSearches(action);
		        		
		        		dialog.cancel();
		           }
		        })
		        .setNegativeButton(SettingsActivity.this.getResources().getString(R.string.txt_title_cancelar), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   
		        	   if(action.equalsIgnoreCase(Constants.ACTION_DISABLE)){
		        		  check.setChecked(true);
		        	   }

		        		dialog.cancel();
		           }
		       });
		 AlertDialog alert = builder.create();
		 alert.show();
	}
	
	/**
	 * Checking saves "true" and enables at once; unchecking saves nothing yet and asks for
	 * confirmation through showDialogManage.
	 */
	public void onCheckboxClicked(View view) {
		
		boolean checked = ((CheckBox) view).isChecked();
		
		if (checked) {
			Utilidades.putSettingsSharedPreferences("checkNotification", String.valueOf(checked), activity);
			
			manageRecentSearchesHelper.manageRecentSearches(Constants.ACTION_ENABLE);
			
		}
		else{
			showDialogManage(SettingsActivity.this.getResources().getString(R.string.txt_title_notifications), SettingsActivity.this.getResources().getString(R.string.txt_confirmation_disable_notifications), Constants.ACTION_DISABLE, checkNotifications);
		}
	}
	
	
	@Override
    protected void onResume() {
        super.onResume();

    }
	
	@Override
 	protected void onDestroy() {
 		super.onDestroy();
 	}
 	
 	@Override
 	protected void onPause() {
 		super.onPause();
 	}
 	
	
	/**
	 * Reads the country list from the "countries" preference as JSON, selects the stored country
	 * and marks one selection event to be ignored.
	 */
	public void addItemsOnSpinner() {

        countries = gson.fromJson(Utilidades.getSettingsSharedPreferences("countries", this),  new TypeToken<ArrayList<Country>>(){}.getType());

        int ind_country_selected = findMyCountry(countries);
        
        adapter = new ListSettingsCountriesAdapter(this, countries);
        adapter.notifyDataSetChanged();
        spinner_countries.setAdapter(adapter);
        spinner_countries.setSelection(ind_country_selected);
        // Set after setSelection so the listener treats the selection caused by filling the
        // spinner as initial, not as a user choice.
        mSpinnerCount = 1;

	}
	
	/**
	 * Returns the list index of the country whose id equals the stored "idPais", or 0 when none
	 * matches. Example: ids [3, 7, 9] with stored "7" gives 1; stored "5" gives 0. The stored
	 * value must be a decimal integer string, or Integer.valueOf throws.
	 */
	private int findMyCountry(ArrayList<Country> countries) {
		int idPais = Integer.valueOf(Utilidades.getSettingsSharedPreferences("idPais",this));
		
		int ind_country_selected = 0;
		for(Country country: countries){
			
			if(country.getIdPais() == idPais){
				return ind_country_selected;
			}
			ind_country_selected ++;
		}
		
		return 0;
	}

	/**
	 * Called before addItemsOnSpinner in onGetCountriesListenerChange, so the listener is in place
	 * when the initial selection is made.
	 */
	public void addListenerOnSpinnerItemSelection() {
		spinner_countries.setOnItemSelectedListener(new CustomOnItemSelectedListener());
	}
	
	public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		 
		 @Override
		 public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
		    	 
				 // Ignore the selection fired by the initial setSelection
				 if (mSpinnerInitializedCount < mSpinnerCount) {
					 mSpinnerInitializedCount++;
		         } 
		         else {
		        	 
			     	 Utilidades.putSettingsSharedPreferences("host", "https://"+countries.get(pos).getHost(), activity);
			    	 Utilidades.putSettingsSharedPreferences("localeContent", countries.get(pos).getLocale(), activity);
			    	 Utilidades.putSettingsSharedPreferences("idPais", String.valueOf(countries.get(pos).getIdPais()), activity);
			    	 
			    	 adapter.notifyDataSetChanged();
			    	 
			    	 // Back stays disabled until onManageRecentSearchesListenerChange runs at the
			    	 // end of the load, enable and toast chain.
			    	 back.setEnabled(false);
			    	 
			    	 // Reads back the id just written above, so properties load for the newly
			    	 // chosen country.
			    	 loadPropertiesHelper.loadProperties(Integer.valueOf(Utilidades.getSettingsSharedPreferences("idPais", activity)));
		         }
		 }
	 
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			 
		}
	}
	
	
	/**
	 * After the new country's properties load, notifications are enabled on the server side and
	 * the checkbox and preference are forced to true, whatever they were before.
	 */
	@Override
	public void onLoadPropertiesListenerChange() {
		
		manageRecentSearchesHelper.manageRecentSearches(Constants.ACTION_ENABLE);
    	
		checkNotifications.setChecked(true);
		Utilidades.putSettingsSharedPreferences("checkNotification", String.valueOf(true), activity);
		
	    
	}
	
	/**
	 * Attaches the listener first, then fills the spinner; see addListenerOnSpinnerItemSelection.
	 */
	@Override
	public void onGetCountriesListenerChange() {
		addListenerOnSpinnerItemSelection();
		addItemsOnSpinner();
	}

	/**
	 * Delete also clears the stored "lastSearches" by writing null; any action other than delete
	 * or enable gets the disable message. Every action re-enables back.
	 */
	@Override
	public void onManageRecentSearchesListenerChange(String action) {
		
		String msg;
		
		if(action.equalsIgnoreCase(Constants.ACTION_DELETE)){
			Utilidades.putSettingsSharedPreferences("lastSearches", null, activity);
			msg = this.getResources().getString(R.string.txt_affirmation_remove_historical);
		}
		else if(action.equalsIgnoreCase(Constants.ACTION_ENABLE)){
			msg = this.getResources().getString(R.string.txt_affirmation_enable_notifications);
		}
		else{
			msg = this.getResources().getString(R.string.txt_affirmation_disable_notifications);
		}
		
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
	    toast.show();
	    
	    back.setEnabled(true);

	}
	
	/**
	 * Builds an email intent addressed to the feedback recipient and subject from resources, then
	 * lets the user pick a mail app.
	 */
	public void sendFeedback() {
		
	    Intent emailIntent = new Intent(Intent.ACTION_SEND);
	    emailIntent.setData(Uri.parse("mailto:"));
	    emailIntent.setType("message/rfc822");
	    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.feedback_email_recipient)});
	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_email_subject));
	        
	    // Get color code of the gris_claro color
	    int colorCode = getResources().getColor(R.color.gris_claro);

	    try {
	        // The body format string receives, in order, the colour code, the app version name,
	        // the locale's display name and the device model, so its placeholders must match that
	        // order. If package info lookup fails, no EXTRA_TEXT is added and the mail opens
	        // without a body.
	        final Spanned body = Html.fromHtml(String.format(getString(R.string.feedback_email_body),
	                                            colorCode,
	                                            getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
	                                            getResources().getConfiguration().locale.getDisplayName(),
	                                            Build.MODEL));
	        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
	        
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	        
	    try {
	        // When no app can handle the chooser, a toast is shown instead of failing.
	        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.txt_send_email_msg)));
	    } catch(ActivityNotFoundException ex) {
	        Toast.makeText(this, getResources().getString(R.string.txt_no_email_client_msg), Toast.LENGTH_SHORT).show();
	    }
	}
}
