package com.ralravo.android.services.domainmodel;

/** A point the consumer searches around; 0 means unset. */
public interface ISearchLocation {
	double getLatitude();

	double getLongitude();
}
