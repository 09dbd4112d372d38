package com.ralravo.android.fs.notification;

import com.ralravo.android.core.logging.LogManager;
import com.google.firebase.messaging.FirebaseMessaging;

/** Per-vPub push subscription: each vPub's messages go to the messaging topic named after its id. */
public class NotificationUtils {

	private static final String LOG_TAG = "NotificationUtils";

	public static void subscribe(String appId) {
		FirebaseMessaging messaging = getMessaging();
		if (messaging != null) {
			messaging.subscribeToTopic(appId);
		}
	}

	public static void unsubscribe(String appId) {
		FirebaseMessaging messaging = getMessaging();
		if (messaging != null) {
			messaging.unsubscribeFromTopic(appId);
		}
	}

	/** Null when this build has no messaging configuration (no default app), so push is off. */
	private static FirebaseMessaging getMessaging() {
		try {
			return FirebaseMessaging.getInstance();
		} catch (IllegalStateException e) {
			LogManager.info(LOG_TAG, "Push messaging is not configured: %1$s", e.getMessage());
			return null;
		}
	}
}
