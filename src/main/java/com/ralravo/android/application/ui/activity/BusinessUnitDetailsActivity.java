package com.ralravo.android.application.ui.activity;

/** One business unit module, shown with its title and items. */
public class BusinessUnitDetailsActivity extends ModuleListActivity {
}
