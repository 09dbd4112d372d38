/*
 * Fetches classifications for a CatalogsController. fetch queries by module id, class code and
 * search, saves the list under the module on the worker thread, and deliver hands it to
 * setClassifications. It passes msgRes 0, so the progress dialog shows no message.
 */
package com.ralravo.android.application.ui.action;

import com.ralravo.android.application.ui.controller.CatalogsController;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.product.catalog.rest.api.ProductCatalogRestApiClient;
import com.sybetix.android.database.model.Classification;
import com.sybetix.android.database.model.Module;
import com.sybetix.android.database.utis.ModuleDBUtils;

import java.util.List;

/** Fetches a catalog module's classifications (optionally searched), stores and delivers them. */
public class FetchClassificationsAction extends FetchAction<List<Classification>, CatalogsController> {

	private final String classCode;
	private final String search;
	private final Module module;

	public FetchClassificationsAction(String classCode, String search, Module module) {
		super(CatalogsController.class, 0);
		this.classCode = classCode;
		this.search = search;
		this.module = module;
	}

	public FetchClassificationsAction(String classCode, Module module) {
		// The form without a search uses an empty string as the search.
		this(classCode, "", module);
	}

	@Override
	protected List<Classification> fetch() throws Exception {
		List<Classification> list = new ProductCatalogRestApiClient().fetchClassifications(
				LocationSessionUtils.getConsumerLocationInfo(), module.getId(), classCode, search)
				.getProductClassifications();
		ModuleDBUtils.saveClassifications(module.getId(), list);
		return list;
	}

	@Override
	protected void deliver(CatalogsController controller, List<Classification> list) {
		// Unlike FetchCatalogsAction, no rebindFieldsToUI call follows here.
		controller.setClassifications(list);
	}
}
