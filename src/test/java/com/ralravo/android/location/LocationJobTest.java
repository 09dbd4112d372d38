package com.ralravo.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.location.Location;

import com.ralravo.android.application.ui.activity.DashboardActivity;
import com.ralravo.android.application.ui.activity.VPubTestSupport;
import com.ralravo.android.services.domainmodel.ISearchLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Job 18: the dashboard schedules the location job once; a run refreshes the search location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { VPubTestSupport.RealParentActivity.class, VPubTestSupport.RealActivityGroup.class,
		VPubTestSupport.RealTabActivity.class, VPubTestSupport.RealTabHost.class, VPubTestSupport.RealTabSpec.class })
public class LocationJobTest {

	@Before
	public void setUp() throws Exception {
		VPubTestSupport.setUp();
	}

	@Test
	public void dashboardSchedulesTheLocationJobOnceAndItsRunRefreshesTheSearchLocation() throws Exception {
		Activity dashboard = VPubTestSupport.openVPub(1001, "APP-HARBOR-NEWS");
		JobScheduler scheduler = (JobScheduler) dashboard.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		List<JobInfo> jobs = scheduler.getAllPendingJobs();
		assertEquals(1, jobs.size());
		assertEquals(LocationService.class.getName(), jobs.get(0).getService().getClassName());
		assertEquals(900000L, jobs.get(0).getIntervalMillis());

		// a second dashboard finds the job pending and does not schedule it again
		Robolectric.buildActivity(DashboardActivity.class).setup();
		assertEquals(1, scheduler.getAllPendingJobs().size());
		assertSame(jobs.get(0), scheduler.getAllPendingJobs().get(0));

		shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(android.location.LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(47.6);
		fix.setLongitude(-122.3);
		shadowOf((android.location.LocationManager) dashboard.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);
		Robolectric.setupService(LocationService.class).onStartJob(null);

		ISearchLocation location = LocationContext.getInstance().getLocationManager().getSearchLocation();
		assertEquals(47.6, location.getLatitude(), 1e-9);
		assertEquals(-122.3, location.getLongitude(), 1e-9);
	}
}
