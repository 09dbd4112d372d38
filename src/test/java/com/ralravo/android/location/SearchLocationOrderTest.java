/*
 * Checks the order in which SplashAsyncTask's private initializeLocations picks the start's search
 * location: a set last search location, then the device's network fix, then its GPS fix, then a
 * fixed default. Each case goes through chosen(), which seeds the shared LocationManager, runs the
 * private method by reflection and reads back what it stored. Robolectric's ShadowLocationManager
 * supplies the device fixes, and the shadow application grants or withholds the location
 * permission.
 */
package com.ralravo.android.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.ralravo.android.application.ui.activity.VPubTestSupport;
import com.ralravo.android.core.ui.controller.ControllerBase;
import com.ralravo.android.services.domainmodel.ISearchLocation;
import com.ralravo.android.services.domainmodel.TemporaryLocation;
import com.sybetix.android.krbtechtools.ui.asynctask.SplashAsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationOrderTest {

	private Activity activity;
	private SplashAsyncTask task;

	/** Lets the background work of each test end within it. */
	@After
	public void endBackgroundWork() throws InterruptedException {
		VPubTestSupport.endBackgroundWork();
	}

	@Before
	public void setUp() {
		// A started plain activity gives the anonymous ControllerBase a context, and the task
		// under test is built around that controller.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ControllerBase controller = new ControllerBase() {
		};
		controller.initialize(activity, null);
		task = new SplashAsyncTask(controller);
	}

	/** Runs the start's location choice with the given last search location. */
	private ISearchLocation chosen(ISearchLocation last) throws Exception {
		// The method leaves its choice in this manager, so the last search location is set again
		// before each run; otherwise the previous run's result would be read as the last one.
		LocationManager manager = LocationContext.getInstance().getLocationManager();
		manager.setSearchLocation(last);
		// The method is private, so it is reached by reflection.
		Method initializeLocations = SplashAsyncTask.class.getDeclaredMethod("initializeLocations");
		initializeLocations.setAccessible(true);
		initializeLocations.invoke(task);
		return manager.getSearchLocation();
	}

	private static Location fix(String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}

	private static void assertAt(double lat, double lng, ISearchLocation location) {
		assertEquals(lat, location.getLatitude(), 1e-9);
		assertEquals(lng, location.getLongitude(), 1e-9);
	}

	@Test
	public void lastSearchLocationThenNetworkThenGpsThenDefault() throws Exception {
		// Both providers get a fix up front, yet the first check runs before permission is granted
		// and still gets the default.
		ShadowLocationManager device = shadowOf((android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		device.setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix("network", 40.7, -74.0));
		device.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix("gps", 41.5, -75.5));

		// without location permission the device fixes are not read
		assertAt(42.37, -71.03, chosen(null));

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// A last search location with both coordinates non-zero wins over both device fixes.
		assertAt(30.5, 10.25, chosen(new TemporaryLocation(30.5, 10.25)));
		assertAt(40.7, -74.0, chosen(null));
		// a zero coordinate counts as unset, on the last search location and on the network fix
		device.setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix("network", 0, -74.0));
		// Latitude 0 rules out both the last search location and the network fix, whose latitude
		// is now 0 too, leaving the GPS fix.
		assertAt(41.5, -75.5, chosen(new TemporaryLocation(0.0, 10.5)));

		device.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, null);
		// With no GPS fix and the network fix still at latitude 0, the default 42.37, -71.03 is
		// chosen.
		assertAt(42.37, -71.03, chosen(null));
	}
}
