package com.ralravo.android.application.ui.interfaces;

import com.google.gson.JsonObject;
import com.ralravo.android.core.logging.LogManager;
import com.ralravo.android.services.business.rest.RestApiResult;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;

/** Receives the reply of an asynchronous REST call on the main thread. */
public interface ResponseHandler {
	/** Status "0": the typed result and the reply's JSON. */
	void onSuccess(RestApiResult result, JsonObject root);

	/** HTTP error or non-"0" status: the reply body and its JSON, which always holds "status". */
	void onError(ResponseBody errorBody, JSONObject parsedBody);

	/** No reply (network failure). */
	default void onFailure(Call call, Throwable t) {
		LogManager.error("ResponseHandler", "Request failed", t);
	}
}
