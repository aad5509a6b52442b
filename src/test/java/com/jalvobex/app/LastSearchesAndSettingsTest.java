/*
 * Covers the last-searches screen and the settings screen reached from the search screen. Searches
 * made earlier in a test are reloaded by a second launch from the splash screen, listed, and
 * repeated either into results or into the not-found screen. The settings tests change the
 * country, the notification switch and the history, confirming or cancelling each step through the
 * latest alert dialog. They then check both the server and the values stored in the settings
 * preferences.
 */
package com.jalvobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvobex.app.utils.Utilidades;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LastSearchesAndSettingsTest extends AppTestCase {

	/** The next launch of the app, which loads the searches made before. */
	private static SearchActivity relaunch() {
		// A new splash activity starts the app again, and because a country is already chosen it
		// goes on to SearchActivity.
		Robolectric.buildActivity(SplashActivity.class).setup();
		return follow(SearchActivity.class);
	}

	private static YourLastSearchesActivity lastSearches() {
		click(relaunch().getWindow().getDecorView(), "Your last searches");
		YourLastSearchesActivity last = follow(YourLastSearchesActivity.class);
		// Idling lets the list of searches load before its rows are read.
		idle();
		return last;
	}

	private static List<String> row(YourLastSearchesActivity last, int position) {
		// getChildAt counts only the rows that have been laid out, from the top of the list.
		return texts(((ListView) last.findViewById(R.id.list_last_searches)).getChildAt(position));
	}

	@Test
	public void aTextSearchIsListedAndRepeated() {
		AdvertsTest.results(filtersInMadrid());
		YourLastSearchesActivity last = lastSearches();

		// Each row shows the query, how long ago it was made, and the operation with its housing
		// type.
		assertEquals(List.of("madrid", "just now", "Buy Flat"), row(last, 0));
		click(last.getWindow().getDecorView(), "madrid");

		AdvertsActivity adverts = follow(AdvertsActivity.class);
		assertTrue(adverts.getIntent().getBooleanExtra("isLastSearch", false));
		// Repeating the search brings the server's count of 16 results again.
		assertEquals("16 results for", ((TextView) adverts.findViewById(R.id.num_results)).getText().toString());
	}

	@Test
	public void aLocationSearchShowsItsTitleAndIsRepeatedThere() {
		atCalleMayor();
		click(firstRun().getWindow().getDecorView(), "Buy");
		AdvertsTest.results(follow(FeaturesActivity.class));
		YourLastSearchesActivity last = lastSearches();

		// A search by position is listed under its town's name, "Madrid".
		assertEquals("Madrid", row(last, 0).get(0));
		click(last.getWindow().getDecorView(), "Madrid");

		AdvertsActivity adverts = follow(AdvertsActivity.class);
		assertTrue(adverts.getIntent().getBooleanExtra("location", false));
		// Latitude 40.4168 is the one paired with longitude -3.7038 for the Calle Mayor position.
		assertEquals(40.4168, adverts.getIntent().getDoubleExtra("lat", 0), 1e-9);
		assertEquals("\"Madrid\"", ((TextView) adverts.findViewById(R.id.query)).getText().toString());
	}

	@Test
	public void aSearchWithNoResultsIsRepeatedIntoTheNotFoundScreen() {
		// This search has no results, so repeating it must lead to the not-found screen.
		AdvertsTest.searchWithoutResults();
		YourLastSearchesActivity last = lastSearches();

		click(last.getWindow().getDecorView(), "madrid");

		follow(ResultsNotFoundActivity.class);
	}

	private static SettingsActivity settings(SearchActivity search) {
		search.findViewById(R.id.fab).performClick();
		SettingsActivity settings = follow(SettingsActivity.class);
		// The test waits until the countries spinner has loaded from the server and shows
		// "España".
		waitFor(() -> texts(settings.findViewById(R.id.spinner_countries)).contains("España"));
		return settings;
	}

	/**
	 * Presses a button of the latest alert dialog, then idles so that the work behind that choice
	 * runs.
	 */
	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void choosingAnotherCountryLoadsItAndEnablesNotifications() {
		SettingsActivity settings = settings(firstRun());
		CheckBox notifications = (CheckBox) settings.findViewById(R.id.checkNotifications);
		// The box is unchecked first to show that choosing a country turns notifications back on.
		notifications.setChecked(false);

		((Spinner) settings.findViewById(R.id.spinner_countries)).setSelection(1);

		waitFor(() -> "Notifications enabled".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", Utilidades.getSettingsSharedPreferences("idPais", settings));
		assertEquals("it_IT", Utilidades.getSettingsSharedPreferences("localeContent", settings));
		assertTrue(Utilidades.getSettingsSharedPreferences("host", settings).startsWith("https://127.0.0.1:"));
		assertTrue(Utilidades.getSettingsSharedPreferences("filter_province", settings).contains("Roma"));
		assertTrue(notifications.isChecked());
	}

	@Test
	public void notificationsAreDisabledOnlyOnceConfirmedAndEnabledAgain() {
		SettingsActivity settings = settings(firstRun());
		CheckBox notifications = (CheckBox) settings.findViewById(R.id.checkNotifications);
		assertTrue(notifications.isChecked());

		// A tap only asks for confirmation. Cancelling keeps the box checked and the server
		// unchanged.
		notifications.performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(notifications.isChecked());
		assertEquals(Boolean.TRUE, server.listings().notifications("1"));

		notifications.performClick();
		// Confirming turns notifications off on the server and stores "false" in the preferences.
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> Boolean.FALSE.equals(server.listings().notifications("1")));
		assertEquals("false", Utilidades.getSettingsSharedPreferences("checkNotification", settings));

		// Turning notifications back on needs no confirmation.
		notifications.performClick();
		waitFor(() -> Boolean.TRUE.equals(server.listings().notifications("1")));
	}

	@Test
	public void theHistoryIsRemovedOnlyOnceConfirmed() {
		AdvertsTest.results(filtersInMadrid());
		SettingsActivity settings = settings(relaunch());

		// Both the description and the "Remove history" row open the same confirmation. Cancelling
		// leaves the one stored search on the server.
		click(settings.getWindow().getDecorView(), "Remove your last searches from this device and our servers");
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, server.listings().searches().size());

		click(settings.getWindow().getDecorView(), "Remove history");
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "Your history has been removed".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.listings().searches().isEmpty());
		// After removal, the "lastSearches" preference is gone as well as the server's searches.
		assertNull(Utilidades.getSettingsSharedPreferences("lastSearches", settings));
	}

	@Test
	public void feedbackOpensTheEmailChooserWithTheDevicesDetails() {
		SettingsActivity settings = settings(firstRun());

		click(settings.getWindow().getDecorView(), "Send us your comments");

		// Feedback is sent through a chooser that wraps the e-mail intent under EXTRA_INTENT.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@jalvobex.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Jalvobex for Android: feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The body carries the app version, the language and the device model.
		assertTrue(body, body.contains("App version: 1.0") && body.contains("Language: English (United States)")
				&& body.contains("Device: " + Build.MODEL));
	}
}
