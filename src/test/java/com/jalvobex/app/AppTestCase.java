package com.jalvobex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import stubserver.StubServer;

/** What the tests share: the stand-in server, waiting for its answers, and the screens the app starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
// the JDK's own TLS on every machine: Robolectric's Conscrypt breaks its elliptic curves
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestCase {

	/**
	 * Controllers of every launched activity, keyed by activity so that comeBackTo can drive its
	 * lifecycle. The map is static and is cleared after each test.
	 */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		// Reset right after start so each test begins from the server's initial state.
		server.reset();
		// the device trusts the stand-in's certificate, as it would a real server's
		HttpsURLConnection.setDefaultSSLSocketFactory(server.tls().getSocketFactory());
		// Static, so it would outlive a test: by default the geocoder finds no address until a
		// test such as atCalleMayor sets one.
		DeviceGeocoder.addresses = Collections.emptyList();
		// a device has an id of its own, which Robolectric leaves unset
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1b7c2a9e3d4c11");
	}

	@After
	public void resetParse() {
		// Otherwise the static map would keep earlier tests' activities alive.
		controllers.clear();
		ParseReset.reset();
	}

	/** Runs the main looper (and its clock) until the condition holds, for at most 20 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		// Idles once before the first check, so posted work runs even when the condition already
		// holds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				// A real sleep, so network threads can answer between looper runs.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Lets the app run for a moment: what is posted, and what the server answers meanwhile. */
	public static void idle() {
		long end = System.currentTimeMillis() + 300;
		// 300 ms of real time. Each pass also moves the looper clock 100 ms, so the app sees
		// several times that.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Waits for the app to start an activity and returns its intent. */
	public static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so it is kept from the call that
		// found it.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Plays the system's part: creates and shows the activity the app asked for. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Class<T> expected) {
		Intent intent = nextStarted();
		// Fails when the app started a different activity.
		if (!expected.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
		return launch(expected, intent).get();
	}

	/** Creates the activity and, as the system does, shows it only if it didn't finish in onCreate. */
	public static <T extends Activity> ActivityController<T> launch(Class<T> activity, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).create();
		// An activity that finished in onCreate is never started or shown.
		if (!controller.get().isFinishing())
			controller.start().postCreate(null).resume().visible();
		// Registered even when finished, so comeBackTo can still find it.
		controllers.put(controller.get(), controller);
		return controller;
	}

	/** The user comes back to an activity the app had left for another. */
	public static void comeBackTo(Activity activity) {
		// The lifecycle an activity goes through when the user returns to it.
		controllers.get(activity).pause().stop().restart().start().resume();
		idle();
	}

	/** Clicks the visible view that shows this text, or the row that holds it. */
	public static void click(View root, String text) {
		View view = find(root, text);
		if (view == null)
			throw new AssertionError("no \"" + text + "\" in " + texts(root));
		// Climbs to the nearest ancestor with a click listener, such as the row around a label.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View)
			view = (View) view.getParent();
		view.performClick();
	}

	private static View find(View view, String text) {
		// Subtrees that are invisible or gone are never searched, just as texts leaves them out.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// Matches the whole text exactly, not a part of it.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A fresh install up to the search screen, Spain chosen. */
	public static SearchActivity firstRun() {
		chooseCountry("España");
		return follow(SearchActivity.class);
	}

	/** A fresh install: splash, "Let's start", the country tapped, accept. */
	public static void chooseCountry(String country) {
		// setup runs the splash through create, start and resume.
		Robolectric.buildActivity(SplashActivity.class).setup();
		LetStartActivity letStart = follow(LetStartActivity.class);
		click(letStart.getWindow().getDecorView(), "Let's start");
		SelectCountryActivity selectCountry = follow(SelectCountryActivity.class);
		// The country list comes from the server, so the test waits until the country shows.
		waitFor(() -> texts(selectCountry.getWindow().getDecorView()).contains(country));
		click(selectCountry.getWindow().getDecorView(), country);
		click(selectCountry.getWindow().getDecorView(), "Accept");
	}

	/** Picks a place in one of the location screen's spinners and waits for what it loads. */
	public static void choose(SelectOtherLocationActivity screen, int spinner, int position) {
		((Spinner) screen.findViewById(spinner)).setSelection(position);
		idle();
		// Apply is enabled only once what the spinner loads has arrived.
		waitFor(() -> screen.findViewById(R.id.apply).isEnabled());
	}

	/** First run, then "Buy" in the province of Madrid: the filters screen. */
	public static FeaturesActivity filtersInMadrid() {
		SearchActivity search = firstRun();
		click(search.getWindow().getDecorView(), "Other location");
		SelectOtherLocationActivity location = follow(SelectOtherLocationActivity.class);
		choose(location, R.id.spinner_provinces, 0);
		click(location.getWindow().getDecorView(), "Use these values");
		// Resumes the search screen, as the system would after the location screen closes.
		comeBackTo(search);
		click(search.getWindow().getDecorView(), "Buy");
		return follow(FeaturesActivity.class);
	}

	/** The device's GPS, on or off. */
	public static LocationManager gps(boolean enabled) {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
		return locationManager;
	}

	/** A fix the GPS has just taken. */
	public static Location position(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Stamped now so that the position counts as recent.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** The device is in the centre of Madrid, whose address the geocoder knows; the GPS is on. */
	public static void atCalleMayor() {
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, "Calle Mayor 1");
		address.setAddressLine(1, "28013 Madrid");
		DeviceGeocoder.addresses = Collections.singletonList(address);
		shadowOf(gps(true)).setLastKnownLocation(LocationManager.GPS_PROVIDER, position(40.4168, -3.7038));
	}

	/** A touch gesture from one point to another, in the view's coordinates, over half a second. */
	public static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		// Ten moves 50 ms apart, then the up event at 550 ms. Going from x 200 to 100, each move
		// advances 10 px.
		for (int step = 1; step <= 10; step++)
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 550, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** The threads of the app's network request queues. */
	public static long networkThreads() {
		// Counted by the thread class's package prefix, so any Volley thread counts.
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getClass().getName().startsWith("com.android.volley.")).count();
	}

	/** The texts shown on screen, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		// Empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
