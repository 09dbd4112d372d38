/*
 * Holds the static push sender id that AppInitializer reads; adds nothing else.
 */
package com.sybetix.android.krbtechtools;

import com.ralravo.android.application.RalravoFirebaseMessagingService;

public class GcmListenerService extends RalravoFirebaseMessagingService
{
	public static String senderId = "YOUR_GCM_SENDER_ID";
}
