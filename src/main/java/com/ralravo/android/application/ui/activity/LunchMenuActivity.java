package com.ralravo.android.application.ui.activity;

/** A promotion module (service-promotion), shown with its title and items. */
public class LunchMenuActivity extends ModuleListActivity {
}
