package com.sybetix.android.document.rest.api;

import com.ralravo.android.core.net.RemoteMethodHttpErrorException;
import com.ralravo.android.services.business.rest.RestApiInvocationException;
import com.ralravo.android.services.business.rest.RestApiInvoker;
import com.ralravo.android.services.business.rest.RestParserException;
import com.ralravo.android.services.domainmodel.ConsumerLocationInfo;
import com.sybetix.android.document.rest.PendingDocumentsResult;

/** Document calls. */
public class DocumentRestApiClient {

	/** Asks for the documents the consumer still has to see for the launched app. */
	public PendingDocumentsResult pendingDocuments(ConsumerLocationInfo loc)
			throws RestApiInvocationException, RestParserException, RemoteMethodHttpErrorException {
		return RestApiInvoker.execute("document/pending", loc, null, null, PendingDocumentsResult.class);
	}
}
