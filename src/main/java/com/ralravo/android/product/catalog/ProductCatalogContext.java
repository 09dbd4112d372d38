/*
 * Lazy singleton holding the classification list. The setter swaps null for an empty list, so the
 * getter never returns null. The stored list is kept and returned as is, so every caller shares
 * and can change the same instance.
 */
package com.ralravo.android.product.catalog;

import com.sybetix.android.database.model.Classification;

import java.util.ArrayList;
import java.util.List;

/** The product classifications of the current business. */
public class ProductCatalogContext {
	private static ProductCatalogContext instance;
	private List<Classification> productClassifications = new ArrayList<>();

	public static synchronized ProductCatalogContext getInstance() {
		if (instance == null) {
			instance = new ProductCatalogContext();
		}
		return instance;
	}

	public List<Classification> getProductClassifications() {
		return productClassifications;
	}

	public void setProductClassifications(List<Classification> productClassifications) {
		this.productClassifications = productClassifications == null ? new ArrayList<Classification>()
				: productClassifications;
	}
}
