/*
 * Launch action for ATOMDetailsActivity in the current task; it adds the item id to the extras
 * that the base intent already carries.
 */
package com.ralravo.android.application.ui.action;

import android.app.Activity;
import android.content.Intent;

import com.ralravo.android.application.gaf.action.ElementLaunchActivityAction;
import com.ralravo.android.application.ui.activity.ATOMDetailsActivity;

/** Opens one ARS item: "MODULE_ID" (String) and "ATOM_ID" (long). */
public class LaunchATOMDetailsActivityAction extends ElementLaunchActivityAction {

	private final long atomId;

	public LaunchATOMDetailsActivityAction(String moduleId, long atomId) {
		super(ATOMDetailsActivity.class, false, moduleId);
		this.atomId = atomId;
	}

	@Override
	protected Intent createIntent(Activity activity) {
		// The extra is added to the base intent, so the module id set by the superclass stays, and
		// atomId is stored as a primitive long.
		return super.createIntent(activity).putExtra("ATOM_ID", atomId);
	}
}
