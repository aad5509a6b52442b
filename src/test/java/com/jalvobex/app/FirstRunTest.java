/*
 * Drives the app's first launch through the splash screen, the let's-start screen and the country
 * choice, and checks where each path ends and what the server records. Each test starts from a
 * fresh install and follows each activity that the previous step started, reading the texts of its
 * views.
 */
package com.jalvobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class FirstRunTest extends AppTestCase {

	@Test
	public void firstRunEndsOnTheSearchScreenWithTheCountrysFilters() {
		SearchActivity search = firstRun();

		// A completed first run leaves one installation on the server, with notifications turned
		// on for id "1".
		assertEquals(1, server.parseInstallations());
		assertEquals(Boolean.TRUE, server.listings().notifications("1"));
		assertTrue(texts(search.findViewById(R.id.buy).getRootView()).containsAll(Arrays.asList("Buy", "Rent")));
		Spinner types = (Spinner) search.findViewById(R.id.spinner_type_of_search);
		// The type spinner holds the chosen country's four housing types, and "Flat" comes first.
		assertEquals(4, types.getAdapter().getCount());
		assertEquals("Flat", texts(types).get(0));
	}

	@Test
	public void acceptingWithNoCountryAsksForOne() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		click(follow(LetStartActivity.class).getWindow().getDecorView(), "Let's start");
		SelectCountryActivity selectCountry = follow(SelectCountryActivity.class);

		// Accepting with no country chosen shows a dialog and does not move on.
		click(selectCountry.getWindow().getDecorView(), "Accept");

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("Choose a country"));
	}

	@Test
	public void anOldVersionIsSentToUpdateTheApp() {
		// The server's minimum version is set to 11 so that the app counts as too old and is sent
		// to the update screen. Notifications for "1" are then left off.
		server.setMinVersion(11);
		chooseCountry("España");

		UpdateAppActivity update = follow(UpdateAppActivity.class);
		assertTrue(texts(update.getWindow().getDecorView()).contains(
				"This version of the app is no longer supported. Please update it to go on searching."));
		assertEquals(Boolean.FALSE, server.listings().notifications("1"));
	}

	@Test
	@Config(qualifiers = "es-rES")
	public void tappingTheCountryOfTheDevicesLanguageKeepsItChosen() {
		// Spain is shown chosen already: the tap keeps it
		chooseCountry("España");

		follow(SearchActivity.class);
	}

	@Test
	public void aCountryWithoutFeaturedAdvertsIsOpenedToo() {
		chooseCountry("Portugal");

		follow(SearchActivity.class);
		assertEquals(Boolean.TRUE, server.listings().notifications("1"));
	}

	@Test
	public void aReturningLaunchGoesStraightToTheSearchScreen() {
		firstRun();

		Robolectric.buildActivity(SplashActivity.class).setup();

		follow(SearchActivity.class);
	}

	@Test
	public void aRejectedTokenShowsTheServersMessage() {
		// With a different token key on the server, the app's token is refused. The dialog is
		// awaited because the server's answer arrives asynchronously.
		server.setTokenKey("Another key 2016");
		Robolectric.buildActivity(SplashActivity.class).setup();

		click(follow(LetStartActivity.class).getWindow().getDecorView(), "Let's start");

		waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Invalid or expired token"));
	}
}
