package com.ralravo.android.application.ui.widgets;

import android.os.Parcelable;

/** Calls from the business-tab fragments to their host activity, which is handed to them as a Parcelable. */
public interface ActCommunicator extends Parcelable {

	void onBrowseAllvPubs();

	void onViewClick();
}
