package com.ralravo.android.location;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

/** Location state: the location manager (kept for the process) and the per-app store-finder search text. */
public class LocationContext {

	private static LocationContext instance;

	private final LocationManager locationManager = new LocationManager();
	private String searchText = "";

	public static synchronized LocationContext getInstance() {
		if (instance == null) {
			instance = new LocationContext();
		}
		return instance;
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	/** True when the job scheduler holds a pending job with this id. */
	public boolean isJobServiceOn(Context context, int jobId) {
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		for (JobInfo job : scheduler.getAllPendingJobs()) {
			if (job.getId() == jobId) {
				return true;
			}
		}
		return false;
	}

	/** Clears the per-app store-finder state; the search location stays. */
	public void reset() {
		searchText = "";
		locationManager.getMapViewContext().setIsCentered(true);
		locationManager.getMapViewContext().setIsExpanded(false);
	}
}
