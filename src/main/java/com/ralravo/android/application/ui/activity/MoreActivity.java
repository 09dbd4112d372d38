package com.ralravo.android.application.ui.activity;

/** The More tab: the enabled modules that did not get a tab of their own (from the fifth on). */
public class MoreActivity extends ModuleListActivity {

	public MoreActivity() {
		super(new ModuleController(4));
	}
}
