package com.ralravo.android.application.ui.activity;

/** A catalog category opened from a link ("MODULE_ID" with "CLASSIFICATION" or "CATALOG_ID"), shown as its module. */
public class SubCatalogListActivity extends ModuleListActivity {
}
