/*
 * Persists SessionContext as one Gson JSON string under a private preferences key. Restores it by
 * copying fields into the existing instance.
 */
package com.ralravo.android.application.dataservices;

import android.content.Context;

import com.google.gson.Gson;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.core.logging.LogManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Saves SessionContext's state in SharedPreferences and restores it after the process was killed. */
public class SessionContextDataService {
	private static final String PREFS = "sessioncontext";
	private static final String KEY = "state";
	private static final Gson GSON = new Gson();

	public void save(Context context, SessionContext session) {
		// apply writes asynchronously, so the save may still be pending when this returns.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, GSON.toJson(session)).apply();
	}

	public void load(Context context, SessionContext session) {
		String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
		// With nothing saved yet, the session is left untouched.
		if (json == null) {
			return;
		}
		try {
			SessionContext saved = GSON.fromJson(json, SessionContext.class);
			// Copying each non-static, non-transient field into the given object keeps the
			// instance that other code already holds. A failure part way is logged and leaves the
			// fields copied up to that point.
			for (Field f : SessionContext.class.getDeclaredFields()) {
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
					f.setAccessible(true);
					f.set(session, f.get(saved));
				}
			}
		} catch (Exception e) {
			LogManager.error("SessionContextDataService", "Could not restore the session", e);
		}
	}
}
