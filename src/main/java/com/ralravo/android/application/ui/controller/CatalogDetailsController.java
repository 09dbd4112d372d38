/*
 * initialize resolves the module, the catalog and its id from the extras, and finds the pager.
 * rebindFieldsToUI builds the pager adapter only once, and only when the catalog is known.
 * fetchData runs only when the catalog was not stored locally. It downloads and saves the module's
 * catalogs, reloads the catalog from the database and calls rebindFieldsToUI, which then builds
 * the pager. The catalog and catalogId fields are the state these methods share.
 */
package com.ralravo.android.application.ui.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.ralravo.android.application.R;
import com.ralravo.android.application.ui.action.FetchAction;
import com.ralravo.android.application.ui.activity.DashboardActivity;
import com.ralravo.android.application.ui.widgets.AddToPLDialog;
import com.ralravo.android.application.ui.widgets.CatalogViewPagerAdapter;
import com.ralravo.android.catalog.CatalogsContext;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.product.catalog.rest.api.ProductCatalogRestApiClient;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.Catalog;
import com.sybetix.android.database.utis.ModuleDBUtils;

import java.util.Collections;
import java.util.List;

/**
 * Catalog item pages ("MODULE_ID" with "CATALOG", or "CATALOG_ID", fetched when not stored): the
 * catalogs of the list last tapped in the module (else the module's stored ones), opened at the
 * requested one, with the module's search highlighted.
 */
public class CatalogDetailsController extends RalravoControllerBase {

	private Catalog catalog;
	private long catalogId;
	private ViewPager pager;

	@Override
	public void initialize(Activity activity, Bundle savedInstanceState) {
		super.initialize(activity, savedInstanceState);
		Bundle b = activity.getIntent().getExtras();
		// MODULE_ID must be present; module is used without null checks below.
		module = DatabaseContext.getInstance().getDaoSession().getModuleDao().load(b.getString("MODULE_ID"));
		catalog = (Catalog) b.getSerializable("CATALOG");
		// A CATALOG extra wins; otherwise CATALOG_ID must be a numeric string, or parseLong
		// throws.
		catalogId = catalog != null ? catalog.getId() : Long.parseLong(b.getString("CATALOG_ID"));
		if (catalog == null)
			catalog = DatabaseContext.getInstance().getDaoSession().getCatalogDao().load(catalogId);
		pager = (ViewPager) activity.findViewById(R.id.catalogViewPager);
	}

	@Override
	public void rebindFieldsToUI() {
		super.rebindFieldsToUI();
		// A set adapter means the pager is already built, so later rebinds neither rebuild it nor
		// reset its position.
		if (catalog == null || pager.getAdapter() != null)
			return;
		// The context's list of the catalogs last tapped for this module comes first; otherwise
		// the module's stored catalogs are used, with the module id parsed as a long.
		List<Catalog> catalogs = CatalogsContext.getInstance().getCatalogList(module.getId());
		if (catalogs == null)
			catalogs = ModuleDBUtils.fetchCatalogsByDate(Long.parseLong(module.getId()));
		int current = 0;
		// The last match wins; current stays 0 when nothing matches.
		for (int i = 0; i < catalogs.size(); i++)
			if (catalogs.get(i).getId() == catalogId)
				current = i;
		// For list [5, 8, 9] and id 8, current is 1. For [5, 9] and id 8, current stays 0 and id 5
		// does not match, so only the requested catalog is shown. An empty list also falls back to
		// that single catalog.
		if (catalogs.isEmpty() || catalogs.get(current).getId() != catalogId)
			catalogs = Collections.singletonList(catalog);
		pager.setAdapter(new CatalogViewPagerAdapter(this, catalogs,
				CatalogsContext.getInstance().getSearchText(module.getId())));
		// current is an index into the list actually shown; after the fallback it is 0.
		pager.setCurrentItem(current);
	}

	/** A catalog known only by id is fetched (the module's page that starts at it) and stored. */
	@Override
	public void fetchData() {
		// A known catalog needs no fetch.
		if (catalog != null)
			return;
		new FetchAction<List<Catalog>, CatalogDetailsController>(CatalogDetailsController.class, 0) {
			@Override
			protected List<Catalog> fetch() throws Exception {
				List<Catalog> page = new ProductCatalogRestApiClient().fetchCatalogs(
						LocationSessionUtils.getConsumerLocationInfo(), module.getId(),
						module.getCatalog().getCatalogType().getCode(), "", catalogId, 1, -1, null).getCatalogs();
				// Saved before deliver runs, so the database load there can find the catalog.
				ModuleDBUtils.saveCatalogs(module.getId(), page);
				return page;
			}

			@Override
			protected void deliver(CatalogDetailsController controller, List<Catalog> page) {
				// Loaded from the database rather than taken from the page; if the page lacked the
				// catalog it stays null and the rebind returns early.
				catalog = DatabaseContext.getInstance().getDaoSession().getCatalogDao().load(catalogId);
				rebindFieldsToUI();
			}
		}.run(this, this);
	}

	@Override
	public Object getModule() {
		return module;
	}

	public void addToPlaylist() {
		// Nothing happens without a module; the dialog is attached to the running dashboard
		// instance.
		if (module != null)
			new AddToPLDialog(module.getId(), DashboardActivity.getINSTANCE(), "CATALOG").show();
	}
}
