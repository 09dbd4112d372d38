package com.ralravo.android.application.ui.activity;

/** A CUSTOM module whose first page is a NAVIGATION_SLIDER, shown with its title and items. */
public class HomeActivity extends ModuleListActivity {
}
