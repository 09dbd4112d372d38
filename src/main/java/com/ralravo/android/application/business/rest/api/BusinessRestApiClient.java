package com.ralravo.android.application.business.rest.api;

import com.google.gson.JsonObject;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.BusinessListResult;
import com.ralravo.android.application.channel.rest.ApplicationsResponse;
import com.ralravo.android.application.ui.aboutus.AboutUsResponse;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.application.ui.procedures.modify.ProcedureModifyData;
import com.ralravo.android.application.ui.procedures.modify.ProcedureModifyRes;
import com.ralravo.android.application.ui.procedures.search.ProcedureSearchResponse;
import com.ralravo.android.services.business.rest.RestApiInvoker;
import com.ralravo.android.services.domainmodel.ConsumerLocationInfo;

import java.util.List;

/** Business browser calls; all asynchronous, answered through the ResponseHandler on the main thread. */
public class BusinessRestApiClient {

	/** key "" = all nearby businesses, else a business or channel passkey, or search text. */
	public void fetchOrganizations(ConsumerLocationInfo loc, ResponseHandler handler, String key) {
		JsonObject body = new JsonObject();
		body.addProperty("key", key == null ? "" : key);
		RestApiInvoker.enqueue("business/search", loc, body, BusinessListResult.class, handler, null);
	}

	/** The signed-in consumer's favourite vPubs (businessId 0 = all businesses). */
	public void fetchFavorites(ConsumerLocationInfo loc, ResponseHandler handler, long businessId) {
		JsonObject body = new JsonObject();
		body.addProperty("businessId", businessId);
		RestApiInvoker.enqueue("consumer/favorites", loc, body, ApplicationsResponse.class, handler, null);
	}

	/** All vPubs of a business, kept in BusinessContext's browse-all list. */
	public void fetchBrowseAllVpubs(ConsumerLocationInfo loc, ResponseHandler handler, String searchText,
			long businessId) {
		JsonObject body = new JsonObject();
		body.addProperty("businessId", businessId);
		body.addProperty("searchText", searchText);
		RestApiInvoker.enqueue("business/vpubs", loc, body, ApplicationsResponse.class, handler,
				result -> BusinessContext.getInstance().setBrowseAllvPubsList(result.getvPubs()));
	}

	/** type "ABOUTUS" or "HELP". */
	public void getAboutUsOrHelp(ConsumerLocationInfo loc, ResponseHandler handler, String type) {
		JsonObject body = new JsonObject();
		body.addProperty("type", type);
		RestApiInvoker.enqueue("content/aboutus", loc, body, AboutUsResponse.class, handler, null);
	}

	public void fetchProcedures(ConsumerLocationInfo loc, ResponseHandler handler, String searchText) {
		JsonObject body = new JsonObject();
		body.addProperty("searchText", searchText == null ? "" : searchText);
		RestApiInvoker.enqueue("procedures/search", loc, body, ProcedureSearchResponse.class, handler, null);
	}

	/** Applies deletes and reorders; the reply holds the resulting list. */
	public void modifyProcedures(ConsumerLocationInfo loc, ResponseHandler handler, List<ProcedureModifyData> items) {
		RestApiInvoker.enqueue("procedures/modify", loc, RestApiInvoker.GSON.toJsonTree(items), ProcedureModifyRes.class,
				handler, null);
	}
}
