package com.ralravo.android.application.ui.interfaces;

import android.support.v4.app.Fragment;

/** Host of the business grid: reloads the business list for the fragment. */
public interface BusinessRefreshHandler {

	void onRefresh(Fragment fragment);
}
