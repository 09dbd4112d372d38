package com.ralravo.android.application.ui.activity;

/** Dashboard tab content for an unnamed LOCATIONS module; see GenericTabGroupActivity. */
public class StoreFinderTabGroupActivity extends GenericTabGroupActivity {
}
