/*
 * Handles the reply to a preference update. Both outcomes are logged under the UpdatePreference
 * tag. A toast appears only when a favourite update fails and the activity is still live;
 * subscription failures stay in the log.
 */
package com.ralravo.android.application.ui.asynccallhandler;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.core.logging.LogManager;
import com.ralravo.android.services.business.rest.RestApiResult;

import org.json.JSONObject;

import okhttp3.ResponseBody;

/** Reply of updatePreferenceAsync: local state is already changed, so only a favourite's failure is shown. */
public class UpdatePreferenceAsyncCallHandler implements ResponseHandler {
	private static final String LOG_TAG = "UpdatePreference";
	private final Activity activity;
	private final boolean subscription;

	public UpdatePreferenceAsyncCallHandler(Activity activity) {
		// The one-argument form treats the request as a favourite, so its errors are shown.
		this(activity, false);
	}

	/** subscription true: the push-subscription preference, which fails silently. */
	public UpdatePreferenceAsyncCallHandler(Activity activity, boolean subscription) {
		this.activity = activity;
		this.subscription = subscription;
	}

	@Override
	public void onSuccess(RestApiResult result, JsonObject root) {
		LogManager.info(LOG_TAG, subscription ? "Subscription preference saved." : "Favourite preference saved.");
	}

	@Override
	public void onError(ResponseBody errorBody, JSONObject parsedBody) {
		JSONObject status = parsedBody.optJSONObject("status");
		// A reply with no status object gives an empty message, which is logged and toasted as it
		// is.
		String message = status == null ? "" : status.optString("responseMessage");
		LogManager.info(LOG_TAG, "Preference not saved: %1$s", message);
		// Subscription errors, or a missing or finishing activity, stop after the log line.
		if (!subscription && activity != null && !activity.isFinishing()) {
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}
	}
}
