package com.ralravo.android.application.ui.action;

import com.ralravo.android.application.gaf.action.ElementLaunchActivityAction;
import com.ralravo.android.application.ui.activity.ModuleListActivity;
import com.sybetix.android.database.model.Module;

/** Opens a parent module's children as a nested module list ("MODULE_ID" = the parent). */
public class LaunchModuleActivityAction extends ElementLaunchActivityAction {

	public LaunchModuleActivityAction(Module module) {
		super(ModuleListActivity.class, false, module);
	}
}
