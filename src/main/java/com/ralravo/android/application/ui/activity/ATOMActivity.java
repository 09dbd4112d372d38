/*
 * ARS module screen driven by ATOMController; when the add-to-playlist request comes back OK, it
 * asks the controller to carry out the add.
 */
package com.ralravo.android.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralravo.android.application.R;
import com.ralravo.android.core.AnalyticsConstants;
import com.ralravo.android.application.ui.controller.ATOMController;
import com.ralravo.android.consumeraccount.IConsumerAccountConstants;

/** ARS module ("MODULE_ID"): the tree of ATOM items with search. */
public class ATOMActivity extends RalravoActivityBase {

	public ATOMActivity() {
		super(new ATOMController());
		// Marks visits to this screen as module views for analytics.
		ACTIVITY_TYPE = AnalyticsConstants.VIEW_MODULE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records the module visit after the base onCreate has run.
		updateModuleVisitActivityData();
	}

	@Override
	protected void onSetContentView(Bundle savedInstanceState) {
		// The layout is set before the base onSetContentView runs.
		setContentView(R.layout.screen_atom);
		super.onSetContentView(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK on that request code resumes the add; every other result goes to the
		// base handling.
		if (requestCode == IConsumerAccountConstants.ADD_TO_PLYLIST_REQUEST_CODE_BASE && resultCode == RESULT_OK)
			((ATOMController) getController()).addToPlaylist();
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
}
