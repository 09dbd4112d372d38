package com.ralravo.android.application.gaf.action;

import android.app.Activity;
import android.content.Intent;

import com.ralravo.android.core.ui.actions.LaunchActivityAction;
import com.sybetix.android.database.model.Module;

/**
 * Opens a module's screen with the "MODULE_ID" extra, inside the caller's tab group when it has
 * one. run(a, b) takes an Activity or an IController in either place.
 */
public class ElementLaunchActivityAction extends LaunchActivityAction {

	private final String moduleId;

	public ElementLaunchActivityAction(Class<?> activityClass, boolean newRoot, Module module) {
		this(activityClass, newRoot, module.getId());
	}

	protected ElementLaunchActivityAction(Class<?> activityClass, boolean newRoot, String moduleId) {
		super(activityClass, newRoot);
		this.moduleId = moduleId;
	}

	@Override
	protected Intent createIntent(Activity activity) {
		return super.createIntent(activity).putExtra("MODULE_ID", moduleId);
	}

	/** The Activity behind an Activity, an IController or a task; null for anything else. */
	public static Activity activityOf(Object o) {
		return findActivity(o);
	}
}
