/*
 * Acts as the launch screen: it stores the device's Android ID on the current Parse installation
 * and, once the save completes, waits one second and routes the user. If the stored isFirstTime
 * flag is not "true", or no idPais value is stored, it opens LetStartActivity. Otherwise it loads
 * properties for that country id, and that helper's callback either opens SearchActivity or calls
 * the recent-searches helper. The recent-searches callback then opens SearchActivity or
 * UpdateAppActivity. Deep-link extras received at launch are forwarded to the next screen on every
 * route except UpdateAppActivity.
 */
package com.jalvobex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.jalvobex.app.commons.Constants;
import com.jalvobex.app.helpers.LoadPropertiesHelper;
import com.jalvobex.app.helpers.ManageRecentSearchesHelper;
import com.jalvobex.app.listeners.LoadPropertiesListener;
import com.jalvobex.app.listeners.ManageRecentSearchesListener;
import com.jalvobex.app.utils.Utilidades;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class SplashActivity extends Activity implements LoadPropertiesListener , ManageRecentSearchesListener{

	private LoadPropertiesHelper  loadPropertiesHelper;
	private ManageRecentSearchesHelper manageRecentSearchesHelper;
	
	private Context ctx;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		
		
		
		ctx = this;
		
		// Both helpers report back to this activity through their listener methods, so the
		// listeners are registered before any load can start.
		loadPropertiesHelper = new LoadPropertiesHelper(this);
		
		loadPropertiesHelper.setloadPropertiesListener(this);
		
		manageRecentSearchesHelper = new ManageRecentSearchesHelper(this);
		manageRecentSearchesHelper.setmanageRecentSearchesListener(this);
		
			
		ParseUser.enableAutomaticUser();
		ParseACL defaultACL = new ParseACL();
		ParseACL.setDefaultACL(defaultACL, true);

		ctx = this;

		// The Android ID is saved as uniqueId on the installation so that the same value can be
		// read back and cached in preferences.
		String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
		                                      Settings.Secure.ANDROID_ID); 
		
		Log.e("LOG", "android id >>"+android_id);
		
		final ParseInstallation installation = ParseInstallation.getCurrentInstallation();

	    installation.put("uniqueId",android_id);
	    
	    installation.saveInBackground();
	    
		// done runs whether or not the save failed, because e is never checked. So routing always
		// proceeds, and uniqueId is read back from the local installation object.
		installation.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException e) {
				String uniqueId = (String) installation.get("uniqueId");

				Utilidades.putSettingsSharedPreferences("uniqueId", uniqueId, ctx);
				
				Handler hnd = new Handler();

				// Delays routing by 1000 ms so that the splash layout stays visible.
				hnd.postDelayed(new Runnable() {
		            public void run() {
		            	
		            	// Boolean.valueOf returns false for null or any text other than "true". A
		            	// fresh install with no stored flag therefore goes to LetStartActivity.
		            	if(!Boolean.valueOf(Utilidades.getSettingsSharedPreferences("isFirstTime", ctx))){
		            		Intent i = new Intent(SplashActivity.this, LetStartActivity.class);
		            		
		            		if(getIntent().getBooleanExtra("isDeeplinkFirst", false)){
		            			
		            			i.putExtra("isDeeplinkFirst", true);
	                            i.putExtra("deeplinkSearchData", getIntent().getStringExtra("deeplinkSearchData"));
		            		}
		            		
                            startActivity(i);
	                        finish();
		            	}
		            	else{
		            		if(Utilidades.getSettingsSharedPreferences("idPais", ctx)!=null){
		            			// idPais is stored as text and must parse as an integer; for
		            			// example, "3" loads properties for country 3, while non-numeric
		            			// text would make Integer.valueOf throw.
		            			loadPropertiesHelper.loadProperties(Integer.valueOf(Utilidades.getSettingsSharedPreferences("idPais", ctx)));
		            		}
		            		else{
		            			Intent i = new Intent(SplashActivity.this, LetStartActivity.class);
		            			
                                
                                if(getIntent().getBooleanExtra("isDeeplinkFirst", false)){
	                            	i.putExtra("isDeeplinkFirst", true);
	                            	i.putExtra("deeplinkSearchData", getIntent().getStringExtra("deeplinkSearchData"));
	                            }
                                
                                startActivity(i);
		            			finish();
		            		}

		            	}
		            }
		        }, 1000);
				
			}
	    	
	    });
		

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
	
	@Override
	public void onLoadPropertiesListenerChange() {
		
		// Unless acceso is "true", recent searches are disabled, and
		// onManageRecentSearchesListenerChange then sends the user to UpdateAppActivity.
		if(!Boolean.valueOf(Utilidades.getSettingsSharedPreferences("acceso", this))){
			manageRecentSearchesHelper.manageRecentSearches(Constants.ACTION_DISABLE);
		}
		else{
			if(Utilidades.getSettingsSharedPreferences("checkNotification", this)!=null){
				
				Intent i = new Intent(SplashActivity.this, SearchActivity.class);
				putDeeplinkExtras(i);
            	startActivity(i);
            	finish();
				
			}
			else{
				
				// ACTION_ENABLE runs only until manageNotificationsInitial is "true". The
				// recent-searches callback sets that flag, so later launches skip this step.
				if(Boolean.valueOf(Utilidades.getSettingsSharedPreferences("manageNotificationsInitial", this))){
					Intent i = new Intent(SplashActivity.this, SearchActivity.class);
					putDeeplinkExtras(i);
					startActivity(i);
					finish();
				}
				else{
					manageRecentSearchesHelper.manageRecentSearches(Constants.ACTION_ENABLE);
				}

			}
		}
	    
	}

	/**
	 * Copies the deep-link flag and search data only when this activity was started with
	 * isDeeplinkFirst set to true.
	 */
	private void putDeeplinkExtras(Intent i){
		if(getIntent().getBooleanExtra("isDeeplinkFirst", false)){
			i.putExtra("isDeeplinkFirst", true);
			i.putExtra("deeplinkSearchData", getIntent().getStringExtra("deeplinkSearchData"));
		}
	}

	@Override
	public void onManageRecentSearchesListenerChange(String action) {
		
		// Checks acceso again instead of using action, so the route follows whatever value the
		// preference holds now.
		if(!Boolean.valueOf(Utilidades.getSettingsSharedPreferences("acceso", this))){
			Intent i = new Intent(SplashActivity.this, UpdateAppActivity.class);
	        startActivity(i);
	        finish();
		}
		else{
			Utilidades.putSettingsSharedPreferences("manageNotificationsInitial", "true", this);
			Intent i = new Intent(SplashActivity.this, SearchActivity.class);
			putDeeplinkExtras(i);
	        startActivity(i);
	        finish();
		}
		
		
	}

}
