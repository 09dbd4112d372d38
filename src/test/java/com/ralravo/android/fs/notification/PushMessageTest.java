/*
 * Checks how GcmListenerService turns an incoming RemoteMessage into a posted system notification,
 * reading what was posted from Robolectric's shadow NotificationManager. The first test passes the
 * message from message() straight to onMessageReceived. It then checks the posted notification,
 * its tap PendingIntent and the Notification extra inside that intent. The second test shows that
 * the push choice set through GCMManager decides whether a message is shown.
 */
package com.ralravo.android.fs.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralravo.android.application.ui.activity.DashboardActivity;
import com.ralravo.android.fs.notification.domainmodel.Notification;
import com.google.firebase.messaging.RemoteMessage;
import com.sybetix.android.krbtechtools.GcmListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	/**
	 * Every field arrives as a string; the first test expects "eventId" "7" to come back as the
	 * Long 7.
	 */
	private static RemoteMessage message() {
		Bundle data = new Bundle();
		data.putString("type", "1201");
		data.putString("title", "Spring sale");
		data.putString("alert", "Half price on every catalog item today");
		data.putString("eventId", "7");
		return new RemoteMessage(data);
	}

	/**
	 * Reads all notifications posted so far in this test's shadow NotificationManager.
	 */
	private static List<android.app.Notification> posted(Context context) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void receivedMessageBecomesNotificationThatOpensTheDashboard() {
		GcmListenerService service = Robolectric.setupService(GcmListenerService.class);
		service.onMessageReceived(message());

		List<android.app.Notification> notifications = posted(service);
		assertEquals(1, notifications.size());
		assertEquals("Spring sale", notifications.get(0).extras.getString(android.app.Notification.EXTRA_TITLE));
		// The saved intent is the one the PendingIntent was built from, so its component shows
		// which screen a tap opens.
		Intent tap = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		assertEquals(DashboardActivity.class.getName(), tap.getComponent().getClassName());
		Notification notification = (Notification) tap.getSerializableExtra("NOTIFICATION");
		assertEquals("1201", notification.getType());
		assertEquals("Half price on every catalog item today", notification.getAlert());
		assertEquals(Long.valueOf(7), notification.getEventId());
	}

	@Test
	public void deviceThatDeclinedPushShowsNoMessage() {
		GcmListenerService service = Robolectric.setupService(GcmListenerService.class);
		// With push declined the message posts nothing; after switching to true the next message
		// posts exactly one, since the declined one left none behind.
		GCMManager.getInstance().registerDeviceForNotificationIfNeeded(service, false);
		service.onMessageReceived(message());
		assertEquals(0, posted(service).size());

		GCMManager.getInstance().registerDeviceForNotificationIfNeeded(service, true);
		service.onMessageReceived(message());
		assertEquals(1, posted(service).size());
	}
}
