package com.ralravo.android.application.ui.activity;

/** A BUSINESS_UNIT module, shown with its title and its units (child modules) or items. */
public class BusinessUnitsActivity extends ModuleListActivity {
}
