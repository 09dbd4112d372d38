/*
 * Opens the dialer with a stored number, taking the activity from caller first and from target
 * only when caller yields none.
 */
package com.ralravo.android.application.ui.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralravo.android.application.gaf.action.ElementLaunchActivityAction;

/** Opens the dialer with a phone number (ACTION_DIAL needs no permission). */
public class InvokeCallAction {

	private final String phoneNumber;

	public InvokeCallAction(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void run(Object caller, Object target) {
		Activity act = ElementLaunchActivityAction.activityOf(caller);
		if (act == null)
			act = ElementLaunchActivityAction.activityOf(target);
		// Uri.parse gets the number exactly as given, added after the tel: scheme.
		act.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
	}
}
