package com.ralravo.android.application.config;

import com.ralravo.android.application.business.rest.domainmodel.Application;

/** Remembers the vPub being opened across a sign-in round trip, and whether it came from favourites. */
public class Utilities {

	private static final Utilities INSTANCE = new Utilities();

	private Application mCurrentvPub;
	private boolean favSelected;

	public static Utilities getInstance() {
		return INSTANCE;
	}

	public Application getmCurrentvPub() {
		return mCurrentvPub;
	}

	public void setmCurrentvPub(Application app) {
		this.mCurrentvPub = app;
	}

	public boolean isFavSelected() {
		return favSelected;
	}

	public void setFavSelected(boolean favSelected) {
		this.favSelected = favSelected;
	}
}
