/*
 * Each method builds a JSON body for one catalog endpoint and passes it to RestApiInvoker.execute.
 * Each call therefore blocks on the network and throws that method's exceptions, so callers must
 * run it off the main thread. Only the classifications call passes an explicit token. The others
 * pass null, so the invoker falls back to the session token.
 */
package com.ralravo.android.product.catalog.rest.api;

import com.google.gson.JsonObject;
import com.ralravo.android.consumeraccount.domainmodel.DeviceInfo;
import com.ralravo.android.core.net.RemoteMethodHttpErrorException;
import com.ralravo.android.product.catalog.rest.FetchCatalogsResult;
import com.ralravo.android.product.catalog.rest.GetClassificationsResult;
import com.ralravo.android.services.business.rest.RestApiInvocationException;
import com.ralravo.android.services.business.rest.RestApiInvoker;
import com.ralravo.android.services.business.rest.RestParserException;
import com.ralravo.android.services.domainmodel.ConsumerLocationInfo;
import com.sybetix.android.database.model.CatalogOrder;

/** Product catalog calls. */
public class ProductCatalogRestApiClient {

	public GetClassificationsResult fetchProductCatalogClassifications(ConsumerLocationInfo loc, DeviceInfo device,
			String token, String sessionToken, Long businessId)
			throws RestApiInvocationException, RestParserException, RemoteMethodHttpErrorException {
		JsonObject body = new JsonObject();
		// The device info is nested as a JSON object through the shared Gson.
		body.add("device", RestApiInvoker.GSON.toJsonTree(device));
		body.addProperty("businessId", businessId);
		// The token argument goes into the "token" header; when it is null the session token is
		// used.
		return RestApiInvoker.execute("catalog/classifications", loc, token, body, GetClassificationsResult.class);
	}

	/**
	 * A page of the module's catalogs (in the given order, else createdOn, id order) starting at startId, filtered
	 * by searchText and, unless classificationId is -1, by that classification.
	 */
	public FetchCatalogsResult fetchCatalogs(ConsumerLocationInfo loc, String moduleId, String catalogCode,
			String searchText, long startId, int pageSize, int classificationId, CatalogOrder order)
			throws RestApiInvocationException, RestParserException, RemoteMethodHttpErrorException {
		JsonObject body = new JsonObject();
		body.addProperty("moduleId", moduleId);
		body.addProperty("catalogCode", catalogCode);
		// A null search text is sent as "" rather than JSON null.
		body.addProperty("searchText", searchText == null ? "" : searchText);
		// startId and pageSize page through the list; the server starts the page at startId.
		body.addProperty("startId", startId);
		body.addProperty("pageSize", pageSize);
		body.addProperty("classificationId", classificationId);
		// A null order is sent as JSON null.
		body.add("order", RestApiInvoker.GSON.toJsonTree(order));
		return RestApiInvoker.execute("catalog/list", loc, null, body, FetchCatalogsResult.class);
	}

	/** The classifications of a catalog module, filtered by searchText. */
	public GetClassificationsResult fetchClassifications(ConsumerLocationInfo loc, String moduleId, String classCode,
			String searchText) throws RestApiInvocationException, RestParserException, RemoteMethodHttpErrorException {
		JsonObject body = new JsonObject();
		body.addProperty("moduleId", moduleId);
		body.addProperty("classCode", classCode);
		// Same null-to-empty rule for the search text as in fetchCatalogs.
		body.addProperty("searchText", searchText == null ? "" : searchText);
		return RestApiInvoker.execute("catalog/module/classifications", loc, null, body, GetClassificationsResult.class);
	}
}
