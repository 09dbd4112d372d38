/*
 * Describes this device from the secure Android id, Build.MODEL and the OS release; a missing
 * Android id becomes an empty string, so DeviceInfo never receives null for it.
 */
package com.ralravo.android.consumeraccount;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.ralravo.android.consumeraccount.domainmodel.DeviceInfo;

/** Helpers for the consumer session. */
public final class ConsumerSessionUtils {
	private ConsumerSessionUtils() {
	}

	public static DeviceInfo getDeviceInfo(Activity activity) {
		String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return new DeviceInfo(id == null ? "" : id, Build.MODEL, Build.VERSION.RELEASE);
	}
}
