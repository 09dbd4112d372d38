package com.ralravo.android.application.ui.activity;

import android.content.Intent;

/**
 * A LOCATIONS module, shown with its title and the locations the app holds for it. Result 99 of
 * request 0 reloads it (handleActivityResult); 999 keeps it as it is.
 */
public class StoreFinderActivity extends ModuleListActivity {

	public void handleActivityResult() {
		getController().rebindFieldsToUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == 99)
			handleActivityResult();
		else if (requestCode == 0 && resultCode == 999)
			setNeedReloading(false);
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
}
