/*
 * Reply type that Gson fills from the reply's productClassifications field; the list is null when
 * the reply has no such field.
 */
package com.ralravo.android.product.catalog.rest;

import com.ralravo.android.services.business.rest.RestApiResult;
import com.sybetix.android.database.model.Classification;

import java.util.List;

/** Reply with the business's product classifications. */
public class GetClassificationsResult extends RestApiResult {
	private List<Classification> productClassifications;

	public List<Classification> getProductClassifications() {
		return productClassifications;
	}
}
