package com.ralravo.android.application.ui.action;

import com.ralravo.android.application.gaf.action.ElementLaunchActivityAction;
import com.sybetix.android.database.model.Module;

/** Opens a business-unit module's screen with "MODULE_ID". */
public class LaunchBusinessUnitActivityAction extends ElementLaunchActivityAction {

	public LaunchBusinessUnitActivityAction(Class<?> activityClass, boolean newTask, Module module) {
		super(activityClass, newTask, module);
	}
}
