package com.ralravo.android.application;

import android.app.Activity;

import com.ralravo.android.core.CoreSettings;

/** Application settings; the network check every screen and task makes (safe off the UI thread). */
public class AppSettings {

	private static final AppSettings INSTANCE = new AppSettings();

	public static AppSettings getInstance() {
		return INSTANCE;
	}

	public boolean isNetworkAvailable(Activity activity) {
		return CoreSettings.isNetworkAvailable(activity);
	}
}
