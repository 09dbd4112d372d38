/*
 * Immutable ISearchLocation whose coordinates are fixed at construction. A 0 passed in is kept as
 * is, and the interface reads 0 as unset.
 */
package com.ralravo.android.services.domainmodel;

/** A search location given by coordinates only. */
public class TemporaryLocation implements ISearchLocation {
	private final double latitude;
	private final double longitude;

	public TemporaryLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}
}
