package com.ralravo.android.application.ui.activity;

/** Placeholder tab content for a locked module; the tab group replaces it once the user has signed in. */
public class BlankActivity extends ModuleListActivity {
}
