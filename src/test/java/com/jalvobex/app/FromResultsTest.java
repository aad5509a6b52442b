/*
 * Checks what the user can do from a list of results: open an advert's page, see the results on a
 * map, and create an e-mail alert for the search. Most tests build results over the Madrid
 * filters, act on AdvertsActivity and follow the screen it starts. The alert tests read back what
 * the server stored, and check that a bad e-mail or unaccepted terms stop the request from being
 * sent.
 */
package com.jalvobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvobex.app.datamodel.Advert;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class FromResultsTest extends AppTestCase {

	@Test
	public void tappingAnAdvertOpensItsPageAndTracksTheClick() throws Exception {
		ShadowLog.clear();
		ListView list = AdvertsTest.list(AdvertsTest.results(filtersInMadrid()));
		// The first adapter item is the advert behind the first row, so its title and link are
		// what the page must show.
		Advert first = (Advert) list.getAdapter().getItem(0);

		list.getChildAt(0).performClick();

		AdvertWebViewActivity page = follow(AdvertWebViewActivity.class);
		assertEquals(first.getTitle(), page.getSupportActionBar().getTitle());
		assertEquals(first.getHref(), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// The page is fetched again from its URL to confirm that the server serves the advert's
		// title as the page heading.
		try (InputStream html = new URL(first.getHref()).openStream()) {
			assertTrue(new String(html.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + first.getTitle() + "</h1>"));
		}
		// The click is tracked as a Google Analytics purchase hit for the advert's product id,
		// with tax (tt) 0.21 and shipping (ts) 0.05.
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(hit -> hit.msg.contains("&pa=purchase")
				&& hit.msg.contains("&pr1id=" + first.getGaProductId()) && hit.msg.contains("&tt=0.21") && hit.msg.contains("&ts=0.05")));
	}

	/**
	 * Opens the map from the marker in the action bar's custom view. The expected class tells
	 * which map screen this kind of search leads to. The method idles before reading the texts so
	 * that the camera and the markers are in place.
	 */
	private static List<String> mapAfterSearch(AdvertsActivity adverts, Class<? extends MapActivity> expected) {
		adverts.getSupportActionBar().getCustomView().findViewById(R.id.marker).performClick();
		MapActivity map = follow(expected);
		idle();
		return texts(map.getWindow().getDecorView());
	}

	@Test
	public void aSearchFromMyPositionIsMappedWithMyLocation() {
		atCalleMayor();
		click(firstRun().getWindow().getDecorView(), "Buy");
		AdvertsActivity adverts = AdvertsTest.results(follow(FeaturesActivity.class));
		Advert first = (Advert) AdvertsTest.list(adverts).getAdapter().getItem(0);

		List<String> map = mapAfterSearch(adverts, MapActivity.class);

		// The camera is centred on the first advert's coordinates at zoom 13.
		assertTrue(map.contains("camera lat/lng: (" + first.getCoordenada().get(0) + "," + first.getCoordenada().get(1) + ") zoom 13.0"));
		assertTrue(map.contains("my location"));
		// Each advert adds one marker text containing " · ", so the number of these texts equals
		// the list's count.
		assertEquals(AdvertsTest.list(adverts).getCount(), map.stream().filter(text -> text.contains(" · ")).count());
	}

	@Test
	public void aSearchInAnotherLocationIsMappedWithoutMyLocation() {
		AdvertsActivity adverts = AdvertsTest.results(filtersInMadrid());
		Advert first = (Advert) AdvertsTest.list(adverts).getAdapter().getItem(0);

		List<String> map = mapAfterSearch(adverts, MapOtherLocationActivity.class);

		assertTrue(map.contains("camera lat/lng: (" + first.getCoordenada().get(0) + "," + first.getCoordenada().get(1) + ") zoom 13.0"));
		// A search by province, not by position, does not show "my location".
		assertFalse(map.contains("my location"));
		assertTrue(map.stream().anyMatch(text -> text.startsWith(first.getTitle() + " · ")));
	}

	private static CreateAlertActivity createAlert() {
		return createAlert(AdvertsTest.results(filtersInMadrid()));
	}

	/**
	 * The fab on the results opens the alert screen, titled with the search's quoted query.
	 */
	private static CreateAlertActivity createAlert(AdvertsActivity adverts) {
		adverts.findViewById(R.id.fab).performClick();
		CreateAlertActivity alert = follow(CreateAlertActivity.class);
		assertEquals("\"madrid\"", ((TextView) alert.findViewById(R.id.title_alert)).getText().toString());
		return alert;
	}

	@Test
	public void anAlertIsCreatedWithAValidEmailAndTheTermsAccepted() throws Exception {
		CreateAlertActivity alert = createAlert();
		((EditText) alert.findViewById(R.id.edMail)).setText("ana@example.com");
		// Clicking this row accepts the terms; without this click, sending shows the terms dialog
		// instead.
		alert.findViewById(R.id.item_relative_layout).performClick();

		click(alert.getWindow().getDecorView(), "Send");

		// The send is asynchronous, and the screen finishes only once the server has accepted the
		// alert.
		waitFor(alert::isFinishing);
		assertEquals("Alert created", ShadowToast.getTextOfLatestToast());
		// The server keeps the e-mail, and the quoted query under "busqueda".
		JSONObject stored = server.listings().alerts().get(0);
		assertEquals("ana@example.com", stored.getString("email"));
		assertEquals("\"madrid\"", stored.getString("busqueda"));
	}

	/**
	 * Fills the e-mail, accepts the terms and presses Send in that order, because each later check
	 * needs the earlier steps.
	 */
	private static void send(CreateAlertActivity alert, String email) {
		((EditText) alert.findViewById(R.id.edMail)).setText(email);
		alert.findViewById(R.id.item_relative_layout).performClick();
		click(alert.getWindow().getDecorView(), "Send");
	}

	@Test
	public void anAlertTheServerRefusesIsNotReportedAsCreated() {
		AdvertsActivity adverts = AdvertsTest.results(filtersInMadrid());
		CreateAlertActivity first = createAlert(adverts);
		send(first, "ana@example.com");
		waitFor(first::isFinishing);

		// the same alert once more: the server answers KO
		CreateAlertActivity again = createAlert(adverts);
		send(again, "ana@example.com");

		// The second, identical alert ends in the error dialog. Its screen stays open and the
		// server still holds only the first alert.
		waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("An error has occurred, please try again."));
		assertFalse(again.isFinishing());
		assertEquals(1, server.listings().alerts().size());
	}

	@Test
	public void theKeyboardsSearchActionSendsTheAlertToo() {
		CreateAlertActivity alert = createAlert();
		EditText email = (EditText) alert.findViewById(R.id.edMail);
		email.setText("ana@example.com");
		alert.findViewById(R.id.item_relative_layout).performClick();

		// The keyboard's search action on the e-mail field sends the alert just as the Send button
		// does.
		email.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

		waitFor(alert::isFinishing);
		assertEquals(1, server.listings().alerts().size());
	}

	@Test
	public void anEmptyOrMalformedEmailIsShownOnTheFieldAndNothingIsSent() {
		CreateAlertActivity alert = createAlert();
		EditText email = (EditText) alert.findViewById(R.id.edMail);
		alert.findViewById(R.id.item_relative_layout).performClick();

		// An empty field gets the "write" error.
		click(alert.getWindow().getDecorView(), "Send");
		assertEquals("Write your e-mail", email.getError().toString());

		// An address with no dot in its domain gets the "not valid" error.
		email.setText("ana@example");
		click(alert.getWindow().getDecorView(), "Send");
		assertEquals("This e-mail is not valid", email.getError().toString());

		// Idling lets any pending work run before checking that nothing reached the server.
		idle();
		assertTrue(server.listings().alerts().isEmpty());
		assertFalse(alert.isFinishing());
	}

	@Test
	public void theTermsMustBeAccepted() {
		CreateAlertActivity alert = createAlert();
		((EditText) alert.findViewById(R.id.edMail)).setText("ana@example.com");

		// The terms row is left unclicked here, so only the e-mail is valid.
		click(alert.getWindow().getDecorView(), "Send");

		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You must accept the terms of use"));
		idle();
		assertTrue(server.listings().alerts().isEmpty());
	}
}
