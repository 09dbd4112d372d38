package com.ralravo.android.application.ui.activity;

/** A catalog-homework module, shown with its title and items. */
public class TodayActivity extends ModuleListActivity {
}
