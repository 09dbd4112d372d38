/*
 * Every request goes through newCall, which adds headers from the session and settings and POSTs
 * the JSON body to a path under the current Retrofit base. execute and enqueue treat replies the
 * same way. The body text is parsed to a JSON object and its "status" member read. A reply
 * succeeds only when the HTTP status is successful and a status is present and not an error; then
 * the whole root object is mapped to the result type.
 */
package com.ralravo.android.services.business.rest;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.core.logging.LogManager;
import com.ralravo.android.core.net.RemoteMethodHttpErrorException;
import com.ralravo.android.services.business.api.InitializationApi;
import com.ralravo.android.services.domainmodel.ConsumerLocationInfo;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** Posts JSON to the REST server and maps replies to results or REST exceptions. */
public final class RestApiInvoker {
	private static final String LOG_TAG = "RestApiInvoker";
	private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
	/**
	 * Shared by callers building request bodies; Gson instances can be used from several threads.
	 */
	public static final Gson GSON = new Gson();

	interface Service {
		@POST
		Call<ResponseBody> post(@Url String path, @Body RequestBody body, @HeaderMap Map<String, String> headers);
	}

	/** Run on success before the result is handed on (e.g. to store entities). */
	public interface Hook<T> {
		/**
		 * Runs on the main thread, before handler.onSuccess; it is skipped when mapping the result
		 * fails.
		 */
		void done(T result);
	}

	private RestApiInvoker() {
	}

	/** Blocking call: the typed result of a "0" reply. */
	public static <T extends RestApiResult> T execute(String path, ConsumerLocationInfo loc, String token,
			Object body, Class<T> type)
			throws RestApiInvocationException, RestParserException, RemoteMethodHttpErrorException {
		Response<ResponseBody> response;
		String text;
		try {
			// Failures both to reach the server and to read the body end up here as one network
			// error.
			response = newCall(path, loc, token, body).execute();
			text = text(response);
		} catch (IOException e) {
			LogManager.error(LOG_TAG, "I/O failure on " + path, e);
			throw new RemoteMethodHttpErrorException("Network Error",
					"The server could not be reached. Please try again later.");
		}
		// A non-JSON or non-object reply gives a null root, and so a null status.
		JsonObject root = parse(text);
		RestApiResponseStatus status = statusOf(root);
		// On an HTTP error a readable server status wins; otherwise a 503 becomes "Server Error
		// 503".
		if (!response.isSuccessful()) {
			if (status != null) {
				throw new RestApiInvocationException(status);
			}
			throw new RemoteMethodHttpErrorException("Server Error " + response.code(),
					"The server could not complete the request (" + response.code() + ").");
		}
		// A successful HTTP reply without a status is unreadable and gets code "-1".
		if (status == null) {
			throw new RestParserException(parserStatus(), null);
		}
		if (status.isError()) {
			throw new RestApiInvocationException(status);
		}
		try {
			// The whole root is mapped, so result fields sit at the top level beside "status".
			return GSON.fromJson(root, type);
		} catch (RuntimeException e) {
			throw new RestParserException(parserStatus(), e);
		}
	}

	/** Asynchronous call answered on the main thread; a null handler is allowed. */
	public static <T extends RestApiResult> void enqueue(String path, ConsumerLocationInfo loc, Object body,
			final Class<T> type, final ResponseHandler handler, final Hook<T> hook) {
		newCall(path, loc, null, body).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				String text;
				try {
					text = text(response);
				} catch (IOException e) {
					// A body that cannot be read is reported like a transport failure.
					onFailure(call, e);
					return;
				}
				JsonObject root = parse(text);
				RestApiResponseStatus status = statusOf(root);
				if (response.isSuccessful() && status != null && !status.isError()) {
					T result;
					try {
						result = GSON.fromJson(root, type);
					} catch (RuntimeException e) {
						// A mapping failure is reported as an error envelope with code "-1", and
						// the hook is not run.
						error(handler, envelope(parserStatus()));
						return;
					}
					if (hook != null) {
						hook.done(result);
					}
					if (handler != null) {
						handler.onSuccess(result, root);
					}
				} else if (status != null) {
					// A server error status is forwarded in the reply as received.
					error(handler, root);
				} else {
					// Without a status, a successful reply gets the "-1" parser status and a
					// failed one gets its HTTP code, for example "404".
					error(handler, envelope(response.isSuccessful() ? parserStatus()
							: new RestApiResponseStatus(String.valueOf(response.code()), "Server Error",
									"The server could not complete the request (" + response.code() + ").")));
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				LogManager.error(LOG_TAG, "Request failed", t);
				if (handler != null) {
					handler.onFailure(call, t);
				}
			}
		});
	}

	private static Call<ResponseBody> newCall(String path, ConsumerLocationInfo loc, String token, Object body) {
		Map<String, String> headers = new HashMap<>();
		// An explicit token wins over the session token; a null header value is sent as "".
		headers.put("token", nz(token != null ? token : ConsumerAccountContext.getInstance().getSessionToken()));
		headers.put("secretKey", nz(InitializationApi.getInstance().getSecretKey()));
		headers.put("version", nz(InitializationApi.getInstance().getVersion()));
		headers.put("location", loc == null ? "" : loc.toHeader());
		headers.put("signedIn", String.valueOf(ConsumerAccountContext.getInstance().isAuthendicated()));
		// A null body is sent as "{}".
		RequestBody requestBody = RequestBody.create(JSON, GSON.toJson(body == null ? new JsonObject() : body));
		// The Retrofit is fetched on every call, so a base URL change applies from the next
		// request on.
		return InitializationApi.getInstance().getRetrofit().create(Service.class).post(path, requestBody, headers);
	}

	private static void error(ResponseHandler handler, JsonObject root) {
		if (handler == null) {
			return;
		}
		try {
			// The handler gets the same JSON as an OkHttp body and as an org.json object; if
			// org.json cannot read it, only a log entry is written and the handler is not called.
			handler.onError(ResponseBody.create(JSON, root.toString()), new JSONObject(root.toString()));
		} catch (org.json.JSONException e) {
			LogManager.error(LOG_TAG, "Unreadable error reply", e);
		}
	}

	private static String text(Response<ResponseBody> response) throws IOException {
		// A failed HTTP reply carries its text in errorBody, not body.
		ResponseBody b = response.isSuccessful() ? response.body() : response.errorBody();
		if (b == null) {
			return "";
		}
		try {
			return b.string();
		} finally {
			// The body can be read only once and is closed after reading, which releases the
			// connection.
			b.close();
		}
	}

	private static JsonObject parse(String text) {
		try {
			JsonElement e = JsonParser.parseString(text);
			// Arrays and primitives count as unreadable, the same as a parse failure.
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static RestApiResponseStatus statusOf(JsonObject root) {
		if (root == null || !root.has("status") || !root.get("status").isJsonObject()) {
			return null;
		}
		try {
			RestApiResponseStatus s = GSON.fromJson(root.get("status"), RestApiResponseStatus.class);
			// A status without a response code is treated as no status at all.
			return s.getResponseCode() == null ? null : s;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static RestApiResponseStatus parserStatus() {
		// "-1" marks a reply that could not be read or mapped.
		return new RestApiResponseStatus("-1", "Invalid Response", "The server reply could not be read.");
	}

	private static JsonObject envelope(RestApiResponseStatus status) {
		JsonObject root = new JsonObject();
		root.add("status", GSON.toJsonTree(status));
		return root;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
