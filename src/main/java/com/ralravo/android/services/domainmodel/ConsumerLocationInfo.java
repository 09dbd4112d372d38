package com.ralravo.android.services.domainmodel;

/** The consumer's search location sent with every request (header "location"). */
public class ConsumerLocationInfo {
	private Double latitude;
	private Double longitude;

	public ConsumerLocationInfo() {
	}

	public ConsumerLocationInfo(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** "lat,lng", or "" when the location is unknown. */
	public String toHeader() {
		return latitude == null || longitude == null ? "" : latitude + "," + longitude;
	}
}
