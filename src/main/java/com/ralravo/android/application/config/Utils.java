package com.ralravo.android.application.config;

import android.app.Activity;
import android.content.Intent;

import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.ui.activity.BaseNavigationActivity;
import com.ralravo.android.application.ui.activity.Login_New_Activity;
import com.ralravo.android.application.ui.asynctask.AppLauncherTask;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.consumeraccount.domainmodel.Subscription;

import java.util.ArrayList;
import java.util.List;

/** The common vPub launch path and vPub helpers. */
public class Utils {

	/**
	 * Opens a vPub: a locked or sign-in vPub asks a signed-out user to sign in first (the caller's
	 * SIGNIN_REQUEST_CODE result comes back here); otherwise the app configuration is launched.
	 */
	public static void handlePrevPubLunch(Activity act, Application app, List<Subscription> subscriptions,
			boolean isFromFavorite) {
		Utilities.getInstance().setmCurrentvPub(app);
		boolean restricted = Boolean.TRUE.equals(app.getLock()) || Boolean.TRUE.equals(app.getSigninEnabled());
		if (restricted && !ConsumerAccountContext.getInstance().isAuthendicated()) {
			act.startActivityForResult(new Intent(act, Login_New_Activity.class),
					BaseNavigationActivity.SIGNIN_REQUEST_CODE);
		} else {
			new AppLauncherTask(act, app, isFromFavorite || Utilities.getInstance().isFavSelected()).execute();
		}
	}

	/** The vPub's authors as "First Last" names, or null when it names none. */
	public static ArrayList<String> getAuthors(Application app) {
		return app.getAuthors() == null ? null : new ArrayList<String>(app.getAuthors());
	}
}
