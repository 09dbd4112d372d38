/*
 * Builds JSON request bodies for the app framework endpoints and runs them through RestApiInvoker,
 * either blocking with execute or queued with a handler through enqueue. The blocking init, config
 * and module calls write any returned application or module to the database through ModuleDBUtils
 * before handing the result back, so a caller that gets a result finds the same tree stored. The
 * two preference updates share the consumer/preference endpoint and differ by the type field. Only
 * the SUBSCRIBE variant writes anything locally, from its enqueue callback and only for the app
 * that ApplicationContext holds at that moment.
 */
package com.ralravo.android.application.gaf.rest.api;

import com.google.gson.JsonObject;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.gaf.rest.AppConfigResult;
import com.ralravo.android.application.gaf.rest.AppInitializationResult;
import com.ralravo.android.application.gaf.rest.FetchModuleResult;
import com.ralravo.android.application.gaf.rest.PreviewResult;
import com.ralravo.android.application.ui.asynccallhandler.UpdatePreferenceAsyncCallHandler;
import com.ralravo.android.consumeraccount.domainmodel.DeviceInfo;
import com.ralravo.android.core.net.RemoteMethodHttpErrorException;
import com.ralravo.android.services.business.rest.RestApiInvocationException;
import com.ralravo.android.services.business.rest.RestApiInvoker;
import com.ralravo.android.services.business.rest.RestApiResult;
import com.ralravo.android.services.business.rest.RestParserException;
import com.ralravo.android.services.domainmodel.ConsumerLocationInfo;
import com.sybetix.android.database.model.Application;
import com.sybetix.android.database.utis.ApplicationPreferenceDBUtils;
import com.sybetix.android.database.utis.ModuleDBUtils;

/** App framework calls: preview, app configuration, modules, preferences. Module trees are stored on arrival. */
public class AppFrameworkRestApiClient {

	public PreviewResult fetchPreviewDetails(ConsumerLocationInfo loc, DeviceInfo device, String secret)
			throws RestApiInvocationException, RestParserException, RemoteMethodHttpErrorException {
		// Preview passes null as the token to the invoker, sends only the device and the secret,
		// and stores nothing.
		JsonObject body = new JsonObject();
		body.add("device", RestApiInvoker.GSON.toJsonTree(device));
		body.addProperty("secret", secret);
		return RestApiInvoker.execute("app/preview", loc, null, body, PreviewResult.class);
	}

	public AppInitializationResult appInitialization(ConsumerLocationInfo loc, DeviceInfo device, String token,
			String sessionToken, Long businessId, String appCode)
			throws RestApiInvocationException, RestParserException, RemoteMethodHttpErrorException {
		AppInitializationResult result = RestApiInvoker.execute("app/init", loc, token,
				appBody(device, businessId, appCode), AppInitializationResult.class);
		// saveModules skips a null application, so a reply without a tree leaves the stored
		// modules as they are.
		saveModules(result.getApplication());
		return result;
	}

	/** syncCount -1 = full fetch; the reply's application is null when the cached copy is current. */
	public AppConfigResult fetchAppConfig(ConsumerLocationInfo loc, DeviceInfo device, String token,
			String sessionToken, Long businessId, String appCode, long syncCount)
			throws RestApiInvocationException, RestParserException, RemoteMethodHttpErrorException {
		// Same body shape as app/init (device, businessId, appCode), with syncCount added on top.
		JsonObject body = appBody(device, businessId, appCode);
		body.addProperty("syncCount", syncCount);
		AppConfigResult result = RestApiInvoker.execute("app/config", loc, token, body, AppConfigResult.class);
		// When the cached copy is current the application is null, so this passes through without
		// touching the database.
		saveModules(result.getApplication());
		return result;
	}

	public FetchModuleResult fetchModule(ConsumerLocationInfo loc, String moduleId, Long syncCount)
			throws RestApiInvocationException, RestParserException, RemoteMethodHttpErrorException {
		JsonObject body = new JsonObject();
		body.addProperty("moduleId", moduleId);
		body.addProperty("syncCount", syncCount);
		FetchModuleResult result = RestApiInvoker.execute("app/module", loc, null, body, FetchModuleResult.class);
		// Only a non-null module is saved, but the result is returned either way, so a caller can
		// read a null getModule as "nothing new".
		if (result.getModule() != null) {
			ModuleDBUtils.saveModule(result.getModule());
		}
		return result;
	}

	/** Adds (favorite true) or removes an app from the signed-in consumer's favourites. */
	public void updatePreferenceAsync(UpdatePreferenceAsyncCallHandler handler, ConsumerLocationInfo loc,
			boolean favorite, String appSecret, String appId)
			throws RestApiInvocationException, RestParserException, RemoteMethodHttpErrorException {
		JsonObject body = new JsonObject();
		// The type field picks the preference kind on the shared endpoint; here value true adds
		// the favourite and false removes it.
		body.addProperty("type", "FAVORITE");
		body.addProperty("appId", appId);
		body.addProperty("appSecret", appSecret);
		body.addProperty("value", favorite);
		// The last argument is null, so no completion callback runs and nothing is recorded
		// locally; only the handler sees the reply.
		RestApiInvoker.enqueue("consumer/preference", loc, body, RestApiResult.class, handler, null);
	}

	/** Stores the push-subscription preference of an app; recorded locally once the server accepts it. */
	public void updatePreferenceAsync(UpdatePreferenceAsyncCallHandler handler, ConsumerLocationInfo loc,
			final String appSecret, final boolean subscribe)
			throws RestApiInvocationException, RestParserException, RemoteMethodHttpErrorException {
		JsonObject body = new JsonObject();
		body.addProperty("type", "SUBSCRIBE");
		body.addProperty("appSecret", appSecret);
		body.addProperty("value", subscribe);
		// The callback reads the current application when it runs, not when the request was made,
		// so the record goes to whatever app is current then.
		RestApiInvoker.enqueue("consumer/preference", loc, body, RestApiResult.class, handler, result -> {
			Application app = ApplicationContext.getInstance().getApplication();
			// The local record is written only when appSecret equals the current app's code; with
			// no current app or a null secret nothing is saved.
			if (app != null && appSecret != null && appSecret.equals(app.getCode())) {
				ApplicationPreferenceDBUtils.saveSubscribePreference(app.getId(), subscribe);
			}
		});
	}

	/**
	 * Shared body for app/init and app/config: the device serialized with the invoker's Gson, plus
	 * businessId and appCode.
	 */
	private static JsonObject appBody(DeviceInfo device, Long businessId, String appCode) {
		JsonObject body = new JsonObject();
		body.add("device", RestApiInvoker.GSON.toJsonTree(device));
		body.addProperty("businessId", businessId);
		body.addProperty("appCode", appCode);
		return body;
	}

	private static void saveModules(Application application) {
		if (application != null) {
			ModuleDBUtils.saveModules(application);
		}
	}
}
