package com.sybetix.android.document.rest.api;

import com.google.gson.JsonObject;
import com.ralravo.android.core.net.RemoteMethodHttpErrorException;
import com.ralravo.android.services.business.rest.RestApiInvocationException;
import com.ralravo.android.services.business.rest.RestApiInvoker;
import com.ralravo.android.services.business.rest.RestParserException;
import com.ralravo.android.services.domainmodel.ConsumerLocationInfo;
import com.sybetix.android.document.rest.PendingDocumentsResult;

/** Document calls. */
public class DocumentRestApiClient {

	/** Asks for the documents the consumer still has to see for the launched app (its code). */
	public PendingDocumentsResult pendingDocuments(ConsumerLocationInfo loc, String appCode)
			throws RestApiInvocationException, RestParserException, RemoteMethodHttpErrorException {
		JsonObject body = new JsonObject();
		body.addProperty("appCode", appCode);
		return RestApiInvoker.execute("document/pending", loc, null, body, PendingDocumentsResult.class);
	}
}
