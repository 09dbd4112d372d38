/*
 * Hosts the catalog item screen. The layout is set here, and CatalogDetailsController fills and
 * drives it. The only other job is finishing an add-to-playlist once the activity it waited on
 * returns OK.
 */
package com.ralravo.android.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralravo.android.application.R;
import com.ralravo.android.application.ui.controller.CatalogDetailsController;
import com.ralravo.android.consumeraccount.IConsumerAccountConstants;

/** One catalog item ("MODULE_ID" with "CATALOG" or "CATALOG_ID"): pages of prices, contact, locations, description. */
public class CatalogDetailsActivity extends RalravoActivityBase {

	public CatalogDetailsActivity() {
		super(new CatalogDetailsController());
	}

	@Override
	protected void onSetContentView(Bundle savedInstanceState) {
		// The layout is set before super so that the base class's step runs with these views in
		// place.
		setContentView(R.layout.screen_catalog_details);
		super.onSetContentView(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request, or a playlist request that was not OK, goes to the base class
		// unchanged.
		if (requestCode == IConsumerAccountConstants.ADD_TO_PLYLIST_REQUEST_CODE_BASE && resultCode == RESULT_OK)
			((CatalogDetailsController) getController()).addToPlaylist();
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
}
