/*
 * Opens News, marks the consumer as signed in and passes a Firebase message to GcmListenerService.
 * The test takes the intent saved in the posted notification's PendingIntent and builds
 * DashboardActivity from it. The dashboard must show a dialog with the message's alert text. Its
 * positive button must start CatalogDetailsActivity, with the message's type as MODULE_ID and its
 * eventId as CATALOG_ID.
 */
package com.ralravo.android.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.sybetix.android.krbtechtools.GcmListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A push message becomes a notification whose dashboard asks "Show Me!" and opens the catalog item. */
public class PushToModuleTest extends VPubTestSupport {

	@Test
	public void messageOpensItsModuleFromTheDashboard() throws Exception {
		openVPub(1001, "APP-HARBOR-NEWS");
		// The flag stays set in the singleton after the test, and the base class's @After signOut
		// resets it.
		ConsumerAccountContext.getInstance().setAuthendicated(true);
		Bundle data = new Bundle();
		data.putString("type", "12");
		data.putString("title", "New at Harbor Books");
		data.putString("alert", "Maps of the Coast is in");
		data.putString("eventId", "4003");
		GcmListenerService service = Robolectric.setupService(GcmListenerService.class);
		service.onMessageReceived(new RemoteMessage(data));

		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the first posted notification. The shadow of its content PendingIntent returns the
		// intent that tapping it would start.
		Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		Robolectric.buildActivity(DashboardActivity.class, tap).setup();
		// One looper round lets the dashboard post the dialog before it is read.
		await(() -> true);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Maps of the Coast is in", shadowOf(dialog).getMessage().toString());
		// Clearing the queue means the next activity read can only be the one the positive button
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> true);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CatalogDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("12", next.getStringExtra("MODULE_ID"));
		assertEquals("4003", next.getStringExtra("CATALOG_ID"));
	}
}
