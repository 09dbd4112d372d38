/*
 * Builds a mailto: SENDTO intent for one address and starts it from the Activity found behind the
 * caller, or else behind the target.
 */
package com.ralravo.android.application.gaf.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Opens the mail composer addressed to one e-mail address. */
public class LaunchEmailAction {

	private final String emailAddress;

	public LaunchEmailAction(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void run(Object caller, Object target) {
		Activity act = ElementLaunchActivityAction.activityOf(caller);
		// Falls back to the target only when the caller yields no Activity.
		if (act == null)
			act = ElementLaunchActivityAction.activityOf(target);
		act.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress)));
	}
}
