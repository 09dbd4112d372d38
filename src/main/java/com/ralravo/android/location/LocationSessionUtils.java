package com.ralravo.android.location;

import com.ralravo.android.services.domainmodel.ConsumerLocationInfo;
import com.ralravo.android.services.domainmodel.ISearchLocation;

/** Builds the location sent with every request from the current search location. */
public class LocationSessionUtils {

	public static ConsumerLocationInfo getConsumerLocationInfo() {
		ISearchLocation location = LocationContext.getInstance().getLocationManager().getSearchLocation();
		if (location == null) {
			return new ConsumerLocationInfo();
		}
		return new ConsumerLocationInfo(location.getLatitude(), location.getLongitude());
	}
}
