/*
 * Entry screen of the first-run flow, which asks GetCountriesHelper for the country list either
 * when the user taps the start button or at once after a deep-link relaunch. The helper reports
 * back through onGetCountriesListenerChange, which reads the list from the "countries" preference.
 * It presets the country that matches the device locale and moves on to SelectCountryActivity,
 * passing along any deep-link data. When nothing was stored, it shows an error dialog and the
 * screen stays open.
 */
package com.jalvobex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvobex.app.datamodel.Country;
import com.jalvobex.app.helpers.GetCountriesHelper;
import com.jalvobex.app.listeners.GetCountriesListener;
import com.jalvobex.app.utils.DialogOneChoice;
import com.jalvobex.app.utils.Utilidades;

import java.util.ArrayList;
import java.util.Locale;

public class LetStartActivity extends ActionBarActivity implements GetCountriesListener{
	private GetCountriesHelper helperGetCountriesHelper;
	private ArrayList<Country> countries;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();
		setContentView(R.layout.letstart);
		// helper para obtener los paises
		helperGetCountriesHelper = new GetCountriesHelper(this);
		// The listener must be set before getCountries is called, or the result would not reach
		// this activity.
		helperGetCountriesHelper.setgetCountriesListener(this);
		//Si la aplicación se lanzó con un deeplink se cargan los países directamente
		if (getIntent().getBooleanExtra("isDeeplinkFirst", false)){
			helperGetCountriesHelper.getCountries();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClickLetStart(View view) {
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
				HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		// Se obtiene el listado de paises
		helperGetCountriesHelper.getCountries();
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
	public void onGetCountriesListenerChange() {
		// A missing "countries" preference is treated as a failed load. The dialog is shown and
		// the user stays here to try again.
		if (Utilidades.getSettingsSharedPreferences("countries", this) != null) {
			countries = new Gson().fromJson(
					Utilidades.getSettingsSharedPreferences("countries", this),
					new TypeToken<ArrayList<Country>>() {}.getType());
			setMyCountrybyDefault(countries);
			Intent i = new Intent(this, SelectCountryActivity.class);
			// The deep-link flag and search data are passed forward so the deep-link search can
			// resume once the setup screens are done.
			if(getIntent().getBooleanExtra("isDeeplinkFirst",false)){
				i.putExtra("isDeeplinkFirst",true);
				i.putExtra("deeplinkSearchData",getIntent().getStringExtra("deeplinkSearchData") );
			}
			startActivity(i);
			finish();
		} else {
			final DialogOneChoice dialogSimple = new DialogOneChoice(this,
					this.getString(R.string.txt_title_sorry),this.getString(R.string.txt_title_sorry_impossible_load_countries),getString(R.string.txt_title_aceptar));
			dialogSimple.show();
		}
	}

	//Valida la localización y lee el pais correspondiete si lo encuentra lo encuentra preselecciuna el pais y el host
	private void setMyCountrybyDefault(ArrayList<Country> countries) {
		for (Country country : countries) {
			if(country.getLocale().toString().equalsIgnoreCase(Locale.getDefault().toString())){
				Utilidades.putSettingsSharedPreferences("host", "https://" + country.getHost(), this);
				Utilidades.putSettingsSharedPreferences("localeContent", country.getLocale(), this);
				Utilidades.putSettingsSharedPreferences("idPais", String.valueOf(country.getIdPais()), this);
				break;
			} 
		}
	}
}
