/*
 * Covers entries into the app from outside it: opening the Parse push notification for a saved
 * search, and opening a web link aimed at the filters screen. Each test checks that the search is
 * repeated in AdvertsActivity with the right extras and query. When no search or country exists
 * yet, the app first goes through the splash screen or the whole first run. The web link tests
 * also read the AppIndex log entries written when the linked view starts and ends.
 */
package com.jalvobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

public class FromOutsideTest extends AppTestCase {

	/** The user opens the notification Parse shows for a search of theirs. */
	private static void openPush(JSONObject search) throws Exception {
		// The payload copies the saved search's text, search type and access id, the id as a
		// string, under the keys of the push data.
		JSONObject data = new JSONObject().put("customdata", search.getString("texto"))
				.put("tipoBusqueda", search.getString("tipoBusqueda")).put("idAcceso", String.valueOf(search.getInt("idAcceso")));
		// setPackage keeps the OPEN broadcast inside this app's package, so only its receiver gets
		// it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.parse.push.intent.OPEN")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("com.parse.Data", data.toString()));
	}

	@Test
	public void aPushForATextSearchRepeatsIt() throws Exception {
		// Running a search first stores it on the server, so searches().get(0) is the search the
		// push repeats.
		AdvertsTest.results(filtersInMadrid());

		openPush(server.listings().searches().get(0));

		follow(SearchActivity.class);
		AdvertsActivity adverts = follow(AdvertsActivity.class);
		assertTrue(adverts.getIntent().getBooleanExtra("isNotification", false));
		assertEquals("\"madrid\"", ((TextView) adverts.findViewById(R.id.query)).getText().toString());
	}

	@Test
	public void aPushForALocationSearchRepeatsItThere() throws Exception {
		atCalleMayor();
		click(firstRun().getWindow().getDecorView(), "Buy");
		AdvertsTest.results(follow(FeaturesActivity.class));

		openPush(server.listings().searches().get(0));

		follow(SearchActivity.class);
		AdvertsActivity adverts = follow(AdvertsActivity.class);
		assertTrue(adverts.getIntent().getBooleanExtra("location", false));
		// The longitude -3.7038 is the same one used for the Calle Mayor position in the search
		// screen tests.
		assertEquals(-3.7038, adverts.getIntent().getDoubleExtra("lon", 0), 1e-9);
		assertEquals("\"Madrid\"", ((TextView) adverts.findViewById(R.id.query)).getText().toString());
	}

	@Test
	public void aPushBeforeAnyCountryOpensTheSplash() throws Exception {
		// With no country chosen yet, the push only starts the splash screen.
		openPush(new JSONObject().put("texto", "madrid").put("tipoBusqueda", "texto").put("idAcceso", 1));

		Intent splash = nextStarted();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
	}

	/** A web link that the manifest's intent filter sends to the filters screen. */
	private static Intent webLink(String url) {
		// setClass aims the intent straight at FeaturesActivity, the screen the manifest's filter
		// would pick.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(RuntimeEnvironment.getApplication(), FeaturesActivity.class);
	}

	@Test
	public void aWebLinkSearchesItsTextAsADeepLink() {
		AdvertsTest.results(filtersInMadrid());
		// The log is cleared so that the AppIndex entries read at the end come from this link
		// alone.
		ShadowLog.clear();

		ActivityController<FeaturesActivity> features = launch(FeaturesActivity.class, webLink("http://listings.example/pisos/piso-madrid"));

		AdvertsActivity adverts = follow(AdvertsActivity.class);
		assertTrue(adverts.getIntent().getBooleanExtra("isDeepLink", false));
		// The last path segment "piso-madrid" becomes the quoted query "piso madrid", with the
		// hyphen turned into a space.
		assertEquals("\"piso madrid\"", ((TextView) adverts.findViewById(R.id.query)).getText().toString());
		// Results reached by a deep link hide both the filter and the sort controls.
		assertEquals(View.GONE, AdvertsTest.actionBar(adverts).findViewById(R.id.txt_search_filter).getVisibility());
		assertEquals(View.GONE, AdvertsTest.actionBar(adverts).findViewById(R.id.txt_search_sort).getVisibility());
		// Pausing and stopping the filters screen ends the indexed view, which writes the second
		// AppIndex entry, "viewEnd".
		features.pause().stop();
		String view = ShadowLog.getLogsForTag("AppIndex").get(0).msg;
		assertTrue(view, view.startsWith("view android-app://com.jalvobex.app/http/listings.example/pisos/piso-madrid \"piso madrid\""));
		assertTrue(ShadowLog.getLogsForTag("AppIndex").get(1).msg.startsWith("viewEnd android-app://com.jalvobex.app/http/"));
	}

	@Test
	public void aWebLinksResultsArePagedOnePageAtATime() {
		AdvertsTest.results(filtersInMadrid());
		launch(FeaturesActivity.class, webLink("http://listings.example/pisos/madrid"));
		ListView list = AdvertsTest.list(follow(AdvertsActivity.class));
		// The first page of results holds 10 adverts.
		assertEquals(10, list.getCount());

		// the end of the list is reached twice before the next page comes
		list.setSelection(9);
		idle();
		// Each drag moves the finger 20 pixels up near the list's bottom edge, from height-10 to
		// height-30.
		drag(list, 100, list.getHeight() - 10, 100, list.getHeight() - 30);
		drag(list, 100, list.getHeight() - 10, 100, list.getHeight() - 30);

		// The second page brings the count to 20. The exact check after idle shows that no third
		// page was loaded.
		waitFor(() -> list.getCount() >= 20);
		idle();
		assertEquals(20, list.getCount());
	}

	@Test
	public void aWebLinkBeforeAnySearchIsSearchedAfterTheSplash() {
		// A country and a search already exist, yet the link still passes through the splash and
		// search screens before its own results.
		firstRun();

		launch(FeaturesActivity.class, webLink("http://listings.example/estudios/estudio-barcelona"));

		follow(SplashActivity.class);
		follow(SearchActivity.class);
		follow(FeaturesActivity.class);
		AdvertsActivity adverts = follow(AdvertsActivity.class);
		assertEquals("\"estudio barcelona\"", ((TextView) adverts.findViewById(R.id.query)).getText().toString());
	}

	@Test
	@Config(qualifiers = "es-rES")
	public void aWebLinkBeforeAnyCountryGoesThroughTheFirstRun() {
		// With the es-rES qualifier Spain is shown as already chosen, so the first run can pass
		// the country screen without a tap.
		launch(FeaturesActivity.class, webLink("http://listings.example/pisos/piso-madrid"));

		SplashActivity splash = follow(SplashActivity.class);
		// The isDeeplinkFirst extra marks a splash screen that was opened by a link before any
		// country was chosen.
		assertTrue(splash.getIntent().getBooleanExtra("isDeeplinkFirst", false));
		follow(LetStartActivity.class);
		follow(SelectCountryActivity.class);
		follow(SearchActivity.class);
		follow(FeaturesActivity.class);
		AdvertsActivity adverts = follow(AdvertsActivity.class);
		assertEquals("\"piso madrid\"", ((TextView) adverts.findViewById(R.id.query)).getText().toString());
	}
}
