/*
 * Exercises the search screen: choosing another location by province, town and district, keeping
 * the housing type, and starting a buy or rent search by province or by the device's position. The
 * position tests set the GPS state and a location first. They then check the extras of the filters
 * screen that is started, the address shown, or the dialog and toast that stop the search.
 */
package com.jalvobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvobex.app.utils.Utilidades;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


public class SearchScreenTest extends AppTestCase {

	@Test
	public void otherLocationChoosesProvinceTownAndDistrict() {
		SearchActivity search = firstRun();
		click(search.getWindow().getDecorView(), "Other location");
		SelectOtherLocationActivity location = follow(SelectOtherLocationActivity.class);
		assertEquals("Province", texts(location.findViewById(R.id.spinner_provinces)).get(0));

		choose(location, R.id.spinner_provinces, 0);
		// Network threads are counted once the province is chosen. The same count at the end shows
		// that the later choices started no new thread.
		long threads = networkThreads();
		assertEquals(View.VISIBLE, location.findViewById(R.id.relative_towns).getVisibility());
		// The town at position 2 has no districts, so their row is hidden; the town at position 0
		// has districts.
		choose(location, R.id.spinner_towns, 2);
		assertEquals(View.GONE, location.findViewById(R.id.relative_districts).getVisibility());
		choose(location, R.id.spinner_towns, 0);
		assertEquals(View.VISIBLE, location.findViewById(R.id.relative_districts).getVisibility());
		((Spinner) location.findViewById(R.id.spinner_districts)).setSelection(0);
		// The chosen district is stored in the preferences after the selection, so the test waits
		// for it.
		waitFor(() -> "Centro".equals(Utilidades.getSettingsSharedPreferences("district", location)));
		click(location.getWindow().getDecorView(), "Use these values");
		comeBackTo(search);

		// The hint joins the district, the town and the province, in that order.
		assertEquals("Centro, Madrid, madrid", ((EditText) search.findViewById(R.id.edSearch)).getHint().toString());
		assertEquals(threads, networkThreads());
	}

	@Test
	public void backFromOtherLocationForgetsThePlace() {
		SearchActivity search = firstRun();
		click(search.getWindow().getDecorView(), "Other location");
		SelectOtherLocationActivity location = follow(SelectOtherLocationActivity.class);
		choose(location, R.id.spinner_provinces, 1);

		// Going back clears the chosen province from the preferences.
		location.onBackPressed();

		assertNull(Utilidades.getSettingsSharedPreferences("province", location));
	}

	@Test
	public void theChosenHousingTypeIsKept() {
		SearchActivity search = firstRun();
		// The default housing type is stored as "piso", and position 1 stores "casa".
		assertEquals("piso", Utilidades.getSettingsSharedPreferences("filter_vivienda_selected", search));

		((Spinner) search.findViewById(R.id.spinner_type_of_search)).setSelection(1);
		waitFor(() -> "casa".equals(Utilidades.getSettingsSharedPreferences("filter_vivienda_selected", search)));
	}

	@Test
	public void buyingInAnotherLocationWithoutAProvinceIsAnError() {
		SearchActivity search = firstRun();
		click(search.getWindow().getDecorView(), "Other location");
		// The location screen's start is taken here, so the later check of started activities sees
		// only what Buy starts.
		nextStarted();

		click(search.getWindow().getDecorView(), "Buy");
		idle();

		// With no province chosen, Buy puts an error on the search field and starts nothing.
		assertEquals("Choose a province first", ((EditText) search.findViewById(R.id.edSearch)).getError().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void buyingInAProvinceOpensItsFilters() {
		FeaturesActivity features = filtersInMadrid();

		assertEquals("Buy Flat", ((TextView) features.findViewById(R.id.txt_action)).getText().toString());
		assertEquals("madrid", ((EditText) features.findViewById(R.id.edSearch)).getHint().toString());
	}

	@Test
	public void rentingNearMyPositionOpensTheFiltersThere() {
		atCalleMayor();
		SearchActivity search = firstRun();

		click(search.getWindow().getDecorView(), "Rent");

		Intent features = nextStarted();
		assertEquals(FeaturesActivity.class.getName(), features.getComponent().getClassName());
		assertTrue(features.getBooleanExtra("location", false));
		// The filters screen gets the position's latitude and longitude and a radius of "5".
		assertEquals(40.4168, features.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(-3.7038, features.getDoubleExtra("lon", 0), 1e-9);
		assertEquals("5", features.getStringExtra("radio"));
		// The found address is shown as the hint and also stored under "myAddress".
		assertEquals("Calle Mayor 1,28013 Madrid", ((EditText) search.findViewById(R.id.edSearch)).getHint().toString());
		assertEquals("Calle Mayor 1,28013 Madrid", Utilidades.getSettingsSharedPreferences("myAddress", search));
	}

	@Test
	public void withTheGpsOffTheUserIsAskedToEnableIt() {
		// With the GPS off, Buy shows a dialog instead of searching.
		gps(false);
		SearchActivity search = firstRun();

		click(search.getWindow().getDecorView(), "Buy");

		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("GPS is disabled"));
	}

	@Test
	public void aPositionWithoutAddressIsReported() {
		LocationManager locationManager = gps(true);
		SearchActivity search = firstRun();

		click(search.getWindow().getDecorView(), "Buy");
		idle();
		// This simulated position yields no address, so a toast is shown and no screen is started.
		shadowOf(locationManager).simulateLocation(position(40.4168, -3.7038));

		waitFor(() -> "Your position could not be found".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
