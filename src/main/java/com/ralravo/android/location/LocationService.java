/*
 * Job that reads the device's last known fix synchronously and stores it as a TemporaryLocation in
 * the shared LocationManager. LocationSessionUtils then turns that location into the one sent with
 * requests. When no usable fix exists, the previous search location is left as it was.
 */
package com.ralravo.android.location;

import android.Manifest;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import com.ralravo.android.core.logging.LogManager;
import com.ralravo.android.services.domainmodel.TemporaryLocation;

/** Periodic job (scheduled by the dashboard) that refreshes the search location from the device's last fix. */
public class LocationService extends JobService {

	private static final String LOG_TAG = "LocationService";

	@Override
	public boolean onStartJob(JobParameters params) {
		Location fix = getLastKnownLocation(this);
		if (fix != null) {
			LogManager.info(LOG_TAG, "Refreshing search location- Lat: %1$s, Long: %2$s", fix.getLatitude(), fix.getLongitude());
			LocationContext.getInstance().getLocationManager()
					.setSearchLocation(new TemporaryLocation(fix.getLatitude(), fix.getLongitude()));
		}
		// False means the work finished inside this call, so no jobFinished call is needed.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// False asks the scheduler not to reschedule this run after it is stopped.
		return false;
	}

	/** Network fix, else GPS fix; null without fine location permission or when neither has a non-zero fix. */
	static Location getLastKnownLocation(Context context) {
		// Without fine location permission, no provider is queried.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		android.location.LocationManager locManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is tried first and GPS only as a fallback; the result is the most
		// recent cached fix, not a fresh one.
		Location fix = locManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
		if (!isSet(fix)) {
			fix = locManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
		}
		return isSet(fix) ? fix : null;
	}

	private static boolean isSet(Location fix) {
		// A latitude or longitude of exactly 0 counts as no fix, so (0, 12.5) is rejected just
		// like null.
		return fix != null && fix.getLatitude() != 0 && fix.getLongitude() != 0;
	}
}
