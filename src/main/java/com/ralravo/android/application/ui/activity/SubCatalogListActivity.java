package com.ralravo.android.application.ui.activity;

/** A catalog category opened from a link ("MODULE_ID" with "CLASSIFICATION" or "CATALOG_ID"): its catalogs, as on the catalog screen. */
public class SubCatalogListActivity extends CatalogsActivity {
}
