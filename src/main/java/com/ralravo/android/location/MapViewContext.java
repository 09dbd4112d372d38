package com.ralravo.android.location;

/** Store-finder map state: whether the map is centred on the search location and expanded. */
public class MapViewContext {

	private boolean centered = true;
	private boolean expanded;

	public void setIsCentered(boolean centered) {
		this.centered = centered;
	}

	public void setIsExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
