/*
 * Singleton that keeps the device's push choice and token in the private "pushRegistration"
 * preferences. It touches the messaging service only when at least one FirebaseApp is initialized.
 * registerDeviceForNotificationIfNeeded always stores the choice first. When messaging is
 * configured, it then switches auto-init to match the choice and, when subscribing without a
 * cached token, fetches one asynchronously and caches it through setToken.
 */
package com.ralravo.android.fs.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.core.logging.LogManager;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Device push registration: the user's choice (a device that declined shows no messages), the
 * messaging token, and the messaging service's auto-start. Messages reach a vPub's topic (NotificationUtils).
 */
public class GCMManager {

	private static final String LOG_TAG = "GCMManager";
	private static final String PREFS = "pushRegistration";
	private static final String KEY_REGISTERED = "registeredForNotification";
	private static final String KEY_TOKEN = "pushToken";

	private static GCMManager instance;

	public static synchronized GCMManager getInstance() {
		if (instance == null) {
			instance = new GCMManager();
		}
		return instance;
	}

	/** Starts messaging with this sender id; false when the build has no messaging configuration. */
	public boolean initializeGCMService(Activity activity, String senderId) {
		// The sender id goes into a process-wide setting. This path always registers with true,
		// which overwrites a choice to decline that was stored earlier.
		CoreSettings.GCM_SENDER_ID = senderId;
		registerDeviceForNotificationIfNeeded(activity, true);
		return isMessagingConfigured(activity);
	}

	public void registerDeviceForNotificationIfNeeded(final Context context, boolean subscribe) {
		// Stored before the configuration check, so the choice persists even in builds without
		// messaging.
		prefs(context).edit().putBoolean(KEY_REGISTERED, subscribe).apply();
		if (!isMessagingConfigured(context)) {
			LogManager.info(LOG_TAG, "Push messaging is not configured, only the choice is kept: %1$s", subscribe);
			return;
		}
		FirebaseMessaging.getInstance().setAutoInitEnabled(subscribe);
		// The token is fetched only once; while a cached token exists, no new fetch is made.
		if (subscribe && getToken(context) == null) {
			FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
				@Override
				public void onSuccess(InstanceIdResult result) {
					// Only success is handled; after a failed fetch the token stays null, so the
					// next subscribing call tries again.
					setToken(context, result.getToken());
				}
			});
		}
	}

	/** False only after the user declined push on this device. */
	public boolean isRegisteredForNotification(Context context) {
		// Defaults to true, so a device that never made a choice counts as registered.
		return prefs(context).getBoolean(KEY_REGISTERED, true);
	}

	public String getToken(Context context) {
		return prefs(context).getString(KEY_TOKEN, null);
	}

	public void setToken(Context context, String token) {
		LogManager.info(LOG_TAG, "Push token received");
		prefs(context).edit().putString(KEY_TOKEN, token).apply();
	}

	private static boolean isMessagingConfigured(Context context) {
		return !FirebaseApp.getApps(context).isEmpty();
	}

	private static SharedPreferences prefs(Context context) {
		// The application context is used, so the same preferences file is read whatever context
		// is passed in.
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
