/*
 * Launch action for a business-unit screen; its intent always gets a UNIT_ID extra on top of the
 * base extras.
 */
package com.ralravo.android.application.ui.action;

import android.app.Activity;
import android.content.Intent;

import com.ralravo.android.application.gaf.action.ElementLaunchActivityAction;
import com.sybetix.android.database.model.Module;

/** Opens a business-unit module's screen with "MODULE_ID", or one of its units with "UNIT_ID" too. */
public class LaunchBusinessUnitActivityAction extends ElementLaunchActivityAction {

	/**
	 * Stays null when the three-argument constructor is used; createIntent still writes UNIT_ID
	 * then, holding null.
	 */
	private Long unitId;

	public LaunchBusinessUnitActivityAction(Class<?> activityClass, boolean newTask, Module module) {
		super(activityClass, newTask, module);
	}

	public LaunchBusinessUnitActivityAction(Class<?> activityClass, boolean newTask, Module module, Long unitId) {
		this(activityClass, newTask, module);
		this.unitId = unitId;
	}

	@Override
	protected Intent createIntent(Activity activity) {
		return super.createIntent(activity).putExtra("UNIT_ID", unitId);
	}
}
