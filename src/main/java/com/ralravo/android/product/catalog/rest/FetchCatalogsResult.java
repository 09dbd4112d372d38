package com.ralravo.android.product.catalog.rest;

import com.ralravo.android.services.business.rest.RestApiResult;
import com.sybetix.android.database.model.Catalog;

import java.util.ArrayList;
import java.util.List;

/** Reply with one page of a catalog module's items. */
public class FetchCatalogsResult extends RestApiResult {
	private ArrayList<Catalog> catalogs;

	public List<Catalog> getCatalogs() {
		if (catalogs == null) {
			catalogs = new ArrayList<>();
		}
		return catalogs;
	}
}
