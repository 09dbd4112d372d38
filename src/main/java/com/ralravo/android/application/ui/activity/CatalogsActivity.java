/*
 * Hosts the CATALOG module screen, while CatalogsController does the listing and search. This
 * class sets the layout and records the module visit. It also resumes an add-to-playlist after an
 * OK result.
 */
package com.ralravo.android.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralravo.android.application.R;
import com.ralravo.android.core.AnalyticsConstants;
import com.ralravo.android.application.ui.controller.CatalogsController;
import com.ralravo.android.consumeraccount.IConsumerAccountConstants;

/** CATALOG module ("MODULE_ID", optional "NOTIFICATION"): catalogs and classifications with search. */
public class CatalogsActivity extends RalravoActivityBase {

	private boolean calendarRequired;

	public CatalogsActivity() {
		super(new CatalogsController());
		// Set in the constructor, so the analytics type is in place before any lifecycle method
		// runs.
		ACTIVITY_TYPE = AnalyticsConstants.VIEW_MODULE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The visit is recorded only after the base creation has completed.
		updateModuleVisitActivityData();
	}

	@Override
	protected void onSetContentView(Bundle savedInstanceState) {
		setContentView(R.layout.screen_catalogs);
		// The layout comes before super, as in the other module screens.
		super.onSetContentView(savedInstanceState);
	}

	public void setCalendarRequired(boolean calendarRequired) {
		this.calendarRequired = calendarRequired;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for the playlist request resumes the add; every other result goes to
		// the base class.
		if (requestCode == IConsumerAccountConstants.ADD_TO_PLYLIST_REQUEST_CODE_BASE && resultCode == RESULT_OK)
			((CatalogsController) getController()).addToPlaylist();
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
}
