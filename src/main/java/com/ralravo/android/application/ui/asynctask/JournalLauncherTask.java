package com.ralravo.android.application.ui.asynctask;

import android.app.Activity;

import com.ralravo.android.application.business.rest.domainmodel.Application;

/**
 * Launches a vPub journal (appType VJOURNAL; callers open it only for a signed-in consumer): the
 * same configuration fetch and main page as any vPub.
 */
public class JournalLauncherTask extends AppLauncherTask {

	public JournalLauncherTask(Activity activity, Application app) {
		super(activity, app);
	}
}
