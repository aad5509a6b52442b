/*
 * Drives the results screen against the test server. Each test goes from a fresh install to the
 * Madrid filters screen (filtersInMadrid), taps Search and follows into AdvertsActivity, then
 * checks what the list shows. The helpers results, list and actionBar reach that screen, the
 * ListView inside its pull-to-refresh view, and its custom action bar. The tests cover the first
 * page of ten, paging to sixteen by scrolling or pulling, server-side filtering, sorting, going
 * back to the filters, the not-found screen, the ad banner, and a search around the device's
 * position.
 */
package com.jalvobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.search.SearchAdView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvobex.app.datamodel.Advert;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class AdvertsTest extends AppTestCase {

	/**
	 * Taps the visible "Search" text and creates the activity the app starts; follow fails if that
	 * activity is not AdvertsActivity.
	 */
	static AdvertsActivity results(FeaturesActivity features) {
		click(features.getWindow().getDecorView(), "Search");
		return follow(AdvertsActivity.class);
	}

	/**
	 * The adverts are in the ListView that PullToRefreshListView wraps, so counts and rows are
	 * read from getRefreshableView.
	 */
	static ListView list(AdvertsActivity adverts) {
		return ((PullToRefreshListView) adverts.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	static View actionBar(AdvertsActivity adverts) {
		return adverts.getSupportActionBar().getCustomView();
	}

	@Test
	public void searchingListsTheResults() {
		AdvertsActivity adverts = results(filtersInMadrid());

		// The server reports 16 results but the first page holds 10; the paging tests wait for the
		// remaining 6.
		assertEquals("16 results for", ((TextView) adverts.findViewById(R.id.num_results)).getText().toString());
		assertEquals("\"madrid\"", ((TextView) adverts.findViewById(R.id.query)).getText().toString());
		ListView list = list(adverts);
		assertEquals(10, list.getCount());
		Advert first = (Advert) list.getAdapter().getItem(0);
		List<String> row = texts(list.getChildAt(0));
		assertTrue(row.contains(first.getTitle()));
		// The row shows prices with dots between thousands, so %,d's commas become dots: 250000
		// gives "250,000 €", then "250.000 €".
		assertTrue(row.contains(String.format("%,d €", first.getPrice()).replace(',', '.')));
		assertTrue(row.contains(String.valueOf(first.getNumMultimedias())));
		// description_one holds HTML escapes, so the row is compared with its unescaped text.
		assertTrue(row.contains(StringEscapeUtils.unescapeHtml4(first.getDescription_one())));
		assertTrue(first.getDescription_two(), first.getDescription_two().endsWith("Madrid"));
		ImageView photo = (ImageView) list.getChildAt(0).findViewById(R.id.photo);
		// The wait ends once the photo's drawable is no longer a ColorDrawable, that is, once an
		// image has been set.
		waitFor(() -> !(photo.getDrawable() instanceof ColorDrawable));
	}

	@Test
	public void theServerNarrowsTheResultsWithTheFilters() {
		FeaturesActivity features = filtersInMadrid();
		// Row 2 is the bedrooms button row; R.id.four sets its minimum to 4.
		View rooms = ((ListView) features.findViewById(R.id.list_filters)).getChildAt(2);
		rooms.findViewById(R.id.four).performClick();

		features.getSupportActionBar().getCustomView().findViewById(R.id.lupa).performClick();

		ListView list = list(follow(AdvertsActivity.class));
		// Fewer than the unfiltered 10 shows that the filter was applied by the server.
		assertTrue(list.getCount() > 0 && list.getCount() < 10);
		for (int i = 0; i < list.getCount(); i++) {
			String bedrooms = ((Advert) list.getAdapter().getItem(i)).getDescription_one();
			// Takes the number before the first space of description_one: for "5 ..." that is 5,
			// which must be at least 4.
			assertTrue(bedrooms, Integer.parseInt(bedrooms.substring(0, bedrooms.indexOf(' '))) >= 4);
		}
	}

	/** Madrid's flats for a few thousand euros at most: there are none. */
	static ResultsNotFoundActivity searchWithoutResults() {
		FeaturesActivity features = filtersInMadrid();
		View price = ((ListView) features.findViewById(R.id.list_filters)).getChildAt(0).findViewById(R.id.rangeBar);
		// Ends 2 px inside the left padding, not at 0: at the very minimum the slider means Any
		// (see FeaturesTest), while here it leaves a small maximum price.
		drag(price, price.getWidth() / 2, 10, price.getPaddingLeft() + 2, 10);
		click(features.getWindow().getDecorView(), "Search");
		return follow(ResultsNotFoundActivity.class);
	}

	@Test
	public void noResultsOpensTheNotFoundScreen() {
		ResultsNotFoundActivity notFound = searchWithoutResults();
		assertTrue(texts(notFound.getWindow().getDecorView()).contains("No results found for \"madrid\""));
	}

	@Test
	public void scrollingToTheLastAdvertLoadsTheNextPage() {
		ListView list = list(results(filtersInMadrid()));

		// Each drag moves upward from the bottom edge to the top. Three of them bring the last of
		// the 10 adverts into view, and the count then grows to all 16.
		drag(list, 100, list.getHeight() - 10, 100, 10);
		drag(list, 100, list.getHeight() - 10, 100, 10);
		drag(list, 100, list.getHeight() - 10, 100, 10);

		waitFor(() -> list.getCount() == 16);
	}

	@Test
	public void pullingAtTheEndLoadsTheNextPage() {
		AdvertsActivity adverts = results(filtersInMadrid());
		PullToRefreshListView pull = (PullToRefreshListView) adverts.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		// Position 9 is the last advert of the first page, so the list sits at its end before the
		// pull.
		list.setSelection(9);
		idle();
		assertEquals(10, list.getCount());

		// A 190 px upward pull from near the bottom, which shows the "Next page" label while the
		// next page loads.
		drag(pull, 100, list.getHeight() - 10, 100, list.getHeight() - 200);

		assertTrue(texts(pull).contains("Next page"));
		waitFor(() -> list.getCount() == 16);
	}

	@Test
	public void sortingSearchesAgainInThatOrder() {
		AdvertsActivity adverts = results(filtersInMadrid());
		// Counts the Volley threads before sorting; the end checks that sorting started no new
		// request queue.
		long threads = networkThreads();

		click(actionBar(adverts), "Sort");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		ListView list = list(adverts);
		// Passes only when no price is greater than the next one: 100000, 120000, 120000 passes,
		// but 120000, 100000 does not.
		waitFor(() -> {
			for (int i = 1; i < list.getAdapter().getCount(); i++)
				if (((Advert) list.getAdapter().getItem(i - 1)).getPrice() > ((Advert) list.getAdapter().getItem(i)).getPrice())
					return false;
			return true;
		});
		// The re-sorted search shows only a first page of 10 again.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(threads, networkThreads());
	}

	@Test
	public void filterGoesBackToTheFiltersWithTheSearch() {
		AdvertsActivity adverts = results(filtersInMadrid());

		click(actionBar(adverts), "Filter");

		Intent features = nextStarted();
		assertEquals(FeaturesActivity.class.getName(), features.getComponent().getClassName());
		assertEquals("madrid", features.getStringExtra("query"));
		// Filter reopens the filters with the query "madrid" and finishes the results screen.
		assertTrue(adverts.isFinishing());
	}

	@Test
	public void openingTheResultsAgainAddsNoCrashHandler() {
		FeaturesActivity features = filtersInMadrid();
		results(features);
		// The handler in place after the first opening; a second opening must leave this same
		// instance.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

		results(features);

		assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void theBannerAsksForTheCountrysChannelAboveTheListAndItsFailureIsTracked() {
		// Clears earlier logs so that the first "Ads" entry is this screen's banner request.
		ShadowLog.clear();
		AdvertsActivity adverts = results(filtersInMadrid());
		idle();

		SearchAdView banner = (SearchAdView) adverts.findViewById(1);
		RelativeLayout.LayoutParams list = (RelativeLayout.LayoutParams) adverts.findViewById(R.id.pull_refresh_list).getLayoutParams();
		// The banner is found by id 1, and the list must be laid out below it.
		assertEquals(banner.getId(), list.getRule(RelativeLayout.BELOW));
		String request = ShadowLog.getLogsForTag("Ads").get(0).msg;
		assertTrue(request, request.contains("unit=partner-jalvobex-es") && request.contains("channels=7781"));
		// The banner's load fails with "Network Error", and that failure must reach Google
		// Analytics as an onAdFailedToLoad event.
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(hit ->
				hit.msg.contains("&ea=onAdFailedToLoad") && hit.msg.contains("&el=Network Error")));
	}

	@Test
	public void aSearchFromMyPositionListsTheAdvertsAroundIt() {
		// Puts the device at 40.4168, -3.7038 with the GPS on, and makes the geocoder answer
		// "Calle Mayor 1", "28013 Madrid".
		atCalleMayor();
		click(firstRun().getWindow().getDecorView(), "Buy");
		AdvertsActivity adverts = results(follow(FeaturesActivity.class));

		// The query shows the geocoded address lines joined by a comma.
		assertEquals("\"Calle Mayor 1,28013 Madrid\"", ((TextView) adverts.findViewById(R.id.query)).getText().toString());
		ListView list = list(adverts);
		assertTrue(list.getCount() > 0);
		for (int i = 0; i < list.getCount(); i++) {
			Advert advert = (Advert) list.getAdapter().getItem(i);
			float[] km = new float[1];
			// distanceBetween writes the distance in metres into km[0], so each advert must lie
			// within 5000 m of the device.
			android.location.Location.distanceBetween(40.4168, -3.7038, Double.parseDouble(advert.getCoordenada().get(0)),
					Double.parseDouble(advert.getCoordenada().get(1)), km);
			assertTrue(advert.getTitle(), km[0] <= 5000);
		}
	}
}
