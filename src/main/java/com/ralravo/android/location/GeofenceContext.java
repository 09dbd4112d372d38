package com.ralravo.android.location;

import android.content.Context;

/** Holds the application context the location job and geofence upkeep run with. */
public class GeofenceContext {

	private static GeofenceContext instance;
	private Context context;

	public static synchronized GeofenceContext getInstance() {
		if (instance == null) {
			instance = new GeofenceContext();
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}
}
