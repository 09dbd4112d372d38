/*
 * Opens the News dashboard, then builds a second DashboardActivity, and expects one pending job:
 * id 81, run by LocationService, repeating every 900000 ms, which is 15 minutes. The geofence
 * context must hold the same application context as the dashboard. The test then grants fine
 * location, feeds a network position to the shadow LocationManager and calls the service's
 * onStartJob directly. The consumer location header must then read the position as
 * "latitude,longitude".
 */
package com.ralravo.android.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ralravo.android.location.GeofenceContext;
import com.ralravo.android.location.LocationService;
import com.ralravo.android.location.LocationSessionUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The dashboard schedules the 15-minute location job once and hands itself to the geofence context. */
public class LocationJobTest extends VPubTestSupport {

	@Test
	public void dashboardSchedulesTheLocationJobThatMovesTheSearchLocation() throws Exception {
		DashboardActivity dashboard = (DashboardActivity) openVPub(1001, "APP-HARBOR-NEWS");
		// The second dashboard's setup must not add a job, so the pending list still has one
		// entry.
		Robolectric.buildActivity(DashboardActivity.class).setup();
		JobScheduler scheduler = (JobScheduler) dashboard.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		List<JobInfo> jobs = scheduler.getAllPendingJobs();
		assertEquals(1, jobs.size());
		assertEquals(81, jobs.get(0).getId());
		assertEquals(LocationService.class.getName(), jobs.get(0).getService().getClassName());
		assertEquals(900000L, jobs.get(0).getIntervalMillis());
		assertSame(dashboard.getApplicationContext(), GeofenceContext.getInstance().getContext().getApplicationContext());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(42.36);
		fix.setLongitude(-71.05);
		shadowOf((LocationManager) dashboard.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		// onStartJob gets null job parameters. The location it reads is the one simulated just
		// above, giving the header "42.36,-71.05".
		Robolectric.setupService(LocationService.class).onStartJob(null);
		assertEquals("42.36,-71.05", LocationSessionUtils.getConsumerLocationInfo().toHeader());
	}
}
