package com.ralravo.android.application.ui.activity;

/** A CUSTOM (or information) module, shown with its title and the items the app holds for it. */
public class HtmlActivity extends ModuleListActivity {
}
