package com.ralravo.android.application.ui.widgets;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralravo.android.application.AppConstants;

import java.util.HashSet;
import java.util.Set;

/** The app's one shared preferences file (screen flags, saved About/Help pages, offline procedures). */
public class GlobalSharedPrefs {

	private final SharedPreferences prefs;

	public GlobalSharedPrefs(Context context) {
		prefs = context.getSharedPreferences(AppConstants.GS_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	/** Null when the key was never written. */
	public Boolean getBooleanData(String key) {
		return prefs.contains(key) ? prefs.getBoolean(key, false) : null;
	}

	public void setBooleanData(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	/** Null when the key was never written. */
	public String getData(String key) {
		return prefs.getString(key, null);
	}

	public void setData(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public void clearData(String key) {
		prefs.edit().remove(key).apply();
	}

	public Set<String> getAllKeys() {
		return new HashSet<String>(prefs.getAll().keySet());
	}
}
