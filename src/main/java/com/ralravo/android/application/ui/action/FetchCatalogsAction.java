/*
 * Fetches one catalog page for a CatalogsController. fetch calls
 * ProductCatalogRestApiClient.fetchCatalogs with the session's location and all the stored query
 * fields, saves the returned list under the module id, and deliver sets it on the controller and
 * rebinds the UI. All four constructors end in the eight-argument one; the two without a search
 * argument pass an empty string.
 */
package com.ralravo.android.application.ui.action;

import com.ralravo.android.application.ui.controller.CatalogsController;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.product.catalog.rest.api.ProductCatalogRestApiClient;
import com.sybetix.android.database.model.Catalog;
import com.sybetix.android.database.model.CatalogOrder;
import com.sybetix.android.database.model.Module;
import com.sybetix.android.database.utis.ModuleDBUtils;

import java.util.List;

/**
 * Fetches one page of a catalog module's catalogs (starting at startId, inclusive), optionally
 * filtered by a search text and by a classification (parentId, -1 for none), in the module's order,
 * stores them under the module and hands them to the controller. The flag arguments are accepted
 * as the callers pass them.
 */
public class FetchCatalogsAction extends FetchAction<List<Catalog>, CatalogsController> {

	private final String catalogCode;
	private final String search;
	private final Module module;
	private final long startId;
	private final int pageSize;
	private final int parentId;
	private final CatalogOrder order;

	/**
	 * Every other constructor delegates here; msgRes goes to FetchAction as the progress text.
	 */
	public FetchCatalogsAction(String catalogCode, int msgRes, int parentId, CatalogOrder order, String search,
			Module module, long startId, int pageSize) {
		super(CatalogsController.class, msgRes);
		this.catalogCode = catalogCode;
		this.search = search;
		this.module = module;
		this.startId = startId;
		this.pageSize = pageSize;
		this.parentId = parentId;
		this.order = order;
	}

	public FetchCatalogsAction(String catalogCode, int msgRes, int parentId, CatalogOrder order, String search,
			Module module, boolean direct, boolean all, long startId, int pageSize) {
		this(catalogCode, msgRes, parentId, order, search, module, startId, pageSize);
	}

	public FetchCatalogsAction(String catalogCode, int msgRes, int parentId, CatalogOrder order, Module module,
			long startId, int pageSize) {
		// The form without a search passes an empty string, not null, so the request always
		// carries a search value.
		this(catalogCode, msgRes, parentId, order, "", module, startId, pageSize);
	}

	public FetchCatalogsAction(String catalogCode, int msgRes, int parentId, CatalogOrder order, Module module,
			boolean direct, boolean all, long startId, int pageSize) {
		this(catalogCode, msgRes, parentId, order, "", module, startId, pageSize);
	}

	@Override
	protected List<Catalog> fetch() throws Exception {
		// module must not be null: its id is used both for the request and for the save below.
		List<Catalog> catalogs = new ProductCatalogRestApiClient().fetchCatalogs(
				LocationSessionUtils.getConsumerLocationInfo(), module.getId(), catalogCode, search, startId, pageSize, parentId, order)
				.getCatalogs();
		// The save runs on the worker thread, before deliver runs on the UI thread, so the stored
		// list and the delivered list are the same.
		ModuleDBUtils.saveCatalogs(module.getId(), catalogs);
		return catalogs;
	}

	@Override
	protected void deliver(CatalogsController controller, List<Catalog> catalogs) {
		controller.setCatalogs(catalogs);
		// rebindFieldsToUI follows setCatalogs so that the views are rebuilt from the new list.
		controller.rebindFieldsToUI();
	}
}
