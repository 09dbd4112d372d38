package com.ralravo.android.location;

import com.ralravo.android.services.domainmodel.ISearchLocation;

/** Holds the search location sent with every request, and the map view state. */
public class LocationManager {

	private ISearchLocation searchLocation;
	private final MapViewContext mapViewContext = new MapViewContext();

	public ISearchLocation getSearchLocation() {
		return searchLocation;
	}

	public void setSearchLocation(ISearchLocation searchLocation) {
		this.searchLocation = searchLocation;
	}

	public MapViewContext getMapViewContext() {
		return mapViewContext;
	}
}
