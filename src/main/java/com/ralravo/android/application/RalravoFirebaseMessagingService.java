/*
 * Drops push messages when the device isn't registered for notifications, otherwise turns each
 * message's data map into a Notification and posts it as a system notification whose tap opens
 * DashboardActivity. onNewToken hands refreshed tokens to GCMManager. toNotification reads the
 * data map first and then fills a missing title or alert from the message's notification payload.
 * showNotification then creates the channel, the tap intent and the notification.
 */
package com.ralravo.android.application;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ralravo.android.application.ui.activity.DashboardActivity;
import com.ralravo.android.core.logging.LogManager;
import com.ralravo.android.fs.notification.GCMManager;
import com.ralravo.android.fs.notification.domainmodel.Notification;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives push messages and posts them as notifications; a tap opens the dashboard with the
 * message under "NOTIFICATION". Data keys: type (module id), title, alert, eventId.
 */
public class RalravoFirebaseMessagingService extends FirebaseMessagingService {

	private static final String LOG_TAG = "PushService";
	private static final String CHANNEL_ID = "vpub_messages";

	@Override
	public void onMessageReceived(RemoteMessage message) {
		// Checked before any parsing, so a device that isn't registered posts nothing.
		if (!GCMManager.getInstance().isRegisteredForNotification(this)) {
			LogManager.info(LOG_TAG, "Push declined on this device, message dropped");
			return;
		}
		showNotification(toNotification(message));
	}

	@Override
	public void onNewToken(String token) {
		GCMManager.getInstance().setToken(this, token);
	}

	private Notification toNotification(RemoteMessage message) {
		Map<String, String> data = message.getData();
		Notification notification = new Notification();
		notification.setType(data.get("type"));
		notification.setTitle(data.get("title"));
		notification.setAlert(data.get("alert"));
		// Data-map values win, and the payload only fills fields that are still null; data title
		// "Sale" with payload title "Hi" keeps "Sale".
		if (message.getNotification() != null) {
			if (notification.getTitle() == null) notification.setTitle(message.getNotification().getTitle());
			if (notification.getAlert() == null) notification.setAlert(message.getNotification().getBody());
		}
		String eventId = data.get("eventId");
		if (eventId != null && !eventId.isEmpty()) {
			// A non-numeric eventId such as "abc" is logged and left unset rather than failing the
			// whole message.
			try {
				notification.setEventId(Long.valueOf(eventId));
			} catch (NumberFormatException e) {
				LogManager.info(LOG_TAG, "Ignoring event id %1$s", eventId);
			}
		}
		return notification;
	}

	private void showNotification(Notification notification) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O, and creating an existing channel id again leaves it
		// unchanged, so doing it on every message is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// Masking the sign bit keeps the id non-negative, so 0x80000005 becomes 5. It is both the
		// notification id and the PendingIntent request code, so each message gets its own
		// notification and its own extras.
		int id = (int) (System.currentTimeMillis() & 0x7fffffff);

		Intent intent = new Intent(this, DashboardActivity.class);
		intent.putExtra("NOTIFICATION", notification);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
		PendingIntent tap = PendingIntent.getActivity(this, id, intent, flags);

		// With no title from either source, the app name is shown.
		String title = notification.getTitle() != null ? notification.getTitle() : getString(R.string.app_name);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_stat_push)
				.setContentTitle(title)
				.setContentText(notification.getAlert())
				.setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getAlert()))
				.setAutoCancel(true)
				.setContentIntent(tap);
		manager.notify(id, builder.build());
	}
}
