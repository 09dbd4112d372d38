package com.ralravo.android.application.ui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * The dashboard's tab host. While tab loading is off (the dashboard rebuilds its tabs to return to
 * a tab other than the first), tab switches are ignored, so adding tabs does not load the first
 * tab's content.
 */
public class RalravoTabHost extends TabHost {

	private boolean tabLoadingRequired = true;

	public RalravoTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTabLoadingRequiredStatus(boolean required) {
		tabLoadingRequired = required;
	}

	@Override
	public void setCurrentTab(int index) {
		if (tabLoadingRequired)
			super.setCurrentTab(index);
	}
}
