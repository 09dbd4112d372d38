package com.ralravo.android.application.ui.action;

import com.ralravo.android.application.gaf.action.ElementLaunchActivityAction;
import com.sybetix.android.database.model.Module;

/** Opens a catalog module's list screen (CatalogsActivity) with "MODULE_ID". */
public class LaunchCatalogActivityAction extends ElementLaunchActivityAction {

	public LaunchCatalogActivityAction(Class<?> activityClass, boolean newTask, Module module) {
		super(activityClass, newTask, module);
	}
}
