package com.ralravo.android.application.ui.activity;

/** Dashboard tab content for an unnamed CATALOG module; see GenericTabGroupActivity. */
public class CatalogsTabGroupActivity extends GenericTabGroupActivity {
}
