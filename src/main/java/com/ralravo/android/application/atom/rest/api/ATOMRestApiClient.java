package com.ralravo.android.application.atom.rest.api;

import com.google.gson.JsonObject;
import com.ralravo.android.application.atom.rest.ATOMResult;
import com.ralravo.android.application.ui.asynccallhandler.FetchAtomsAsyncCallHandler;
import com.ralravo.android.core.net.RemoteMethodHttpErrorException;
import com.ralravo.android.services.business.rest.RestApiInvocationException;
import com.ralravo.android.services.business.rest.RestApiInvoker;
import com.ralravo.android.services.business.rest.RestParserException;
import com.ralravo.android.services.domainmodel.ConsumerLocationInfo;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.Module;
import com.sybetix.android.database.utis.ATOMDBUtils;

/** ATOM (ARS module item) calls; replies are stored before they are handed on. */
public class ATOMRestApiClient {

	/** One item with its images; stored, so callers reload it by id. */
	public ATOMResult fetchAtom(ConsumerLocationInfo loc, long atomId)
			throws RestApiInvocationException, RestParserException, RemoteMethodHttpErrorException {
		JsonObject body = new JsonObject();
		body.addProperty("atomId", atomId);
		ATOMResult result = RestApiInvoker.execute("atom/get", loc, null, body, ATOMResult.class);
		if (result.getAtom() != null) {
			DatabaseContext.getInstance().getDaoSession().getATOMDao().insertOrReplace(result.getAtom());
		}
		return result;
	}

	/** The module's item tree filtered by searchText; replaces the module's stored items. */
	public void fetchAtomsAsync(FetchAtomsAsyncCallHandler handler, ConsumerLocationInfo loc, final Module module,
			String searchText) {
		JsonObject body = new JsonObject();
		body.addProperty("moduleId", module.getId());
		body.addProperty("searchText", searchText == null ? "" : searchText);
		RestApiInvoker.enqueue("atom/list", loc, body, ATOMResult.class, handler,
				result -> ATOMDBUtils.saveAtoms(module.getId(), result.getAtoms()));
	}
}
