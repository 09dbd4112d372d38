/*
 * Builds the device-registration request as a JSON object and passes it to RestApiInvoker.execute,
 * asking for a ConsumerSessionResult. Failures come back as the three declared exceptions:
 * invocation, parsing and HTTP.
 */
package com.ralravo.android.consumeraccount.rest.api;

import com.google.gson.JsonObject;
import com.ralravo.android.consumeraccount.domainmodel.DeviceInfo;
import com.ralravo.android.consumeraccount.rest.ConsumerSessionResult;
import com.ralravo.android.core.net.RemoteMethodHttpErrorException;
import com.ralravo.android.services.business.rest.RestApiInvocationException;
import com.ralravo.android.services.business.rest.RestApiInvoker;
import com.ralravo.android.services.business.rest.RestParserException;
import com.ralravo.android.services.domainmodel.ConsumerLocationInfo;

/** Consumer account calls. */
public class ConsumerAccountRestApiClient {

	/** Registers this device anonymously; the reply carries the new session token. */
	public ConsumerSessionResult deviceRegister(ConsumerLocationInfo loc, DeviceInfo device, String clientId,
			String token, String sessionToken, Long businessId)
			throws RestApiInvocationException, RestParserException, RemoteMethodHttpErrorException {
		// The body holds the device as a nested JSON tree, then clientId and businessId; loc and
		// token are passed to execute alongside the body.
		JsonObject body = new JsonObject();
		body.add("device", RestApiInvoker.GSON.toJsonTree(device));
		body.addProperty("clientId", clientId);
		body.addProperty("businessId", businessId);
		return RestApiInvoker.execute("consumer/device/register", loc, token, body, ConsumerSessionResult.class);
	}
}
