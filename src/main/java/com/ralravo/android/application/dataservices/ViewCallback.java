package com.ralravo.android.application.dataservices;

import android.support.v4.app.Fragment;

/** Told when a fragment's data has arrived. */
public interface ViewCallback {
	void onDataReceive(Fragment fragment);
}
