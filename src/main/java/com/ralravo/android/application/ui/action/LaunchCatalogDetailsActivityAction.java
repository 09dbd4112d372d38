/*
 * Launch action for CatalogDetailsActivity in the current task, keyed by the module plus a String
 * catalog id.
 */
package com.ralravo.android.application.ui.action;

import android.app.Activity;
import android.content.Intent;

import com.ralravo.android.application.gaf.action.ElementLaunchActivityAction;
import com.ralravo.android.application.ui.activity.CatalogDetailsActivity;
import com.sybetix.android.database.model.Module;

/** Opens one catalog item by id ("MODULE_ID" plus String "CATALOG_ID"), e.g. from a push message. */
public class LaunchCatalogDetailsActivityAction extends ElementLaunchActivityAction {

	private final String catalogId;

	public LaunchCatalogDetailsActivityAction(Module module, String catalogId) {
		super(CatalogDetailsActivity.class, false, module);
		this.catalogId = catalogId;
	}

	@Override
	protected Intent createIntent(Activity activity) {
		// The catalog id is a String extra, not a long as in the ATOM action, so the receiving
		// screen must read it as a String.
		return super.createIntent(activity).putExtra("CATALOG_ID", catalogId);
	}
}
