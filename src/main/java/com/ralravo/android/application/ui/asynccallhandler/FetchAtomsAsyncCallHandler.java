/*
 * A ResponseHandler tied to one ATOMController. Both callbacks act only while the controller's
 * activity exists and is not finishing, so a reply that arrives after the screen closed is
 * dropped.
 */
package com.ralravo.android.application.ui.asynccallhandler;

import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ralravo.android.application.atom.rest.ATOMResult;
import com.ralravo.android.application.ui.controller.ATOMController;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.services.business.rest.RestApiResult;

import org.json.JSONObject;

import okhttp3.ResponseBody;

/** Hands the stored ATOM list of a fetch to its controller; shows the message of an error. */
public class FetchAtomsAsyncCallHandler implements ResponseHandler {
	private final ATOMController controller;

	public FetchAtomsAsyncCallHandler(ATOMController controller) {
		this.controller = controller;
	}

	@Override
	public void onSuccess(RestApiResult result, JsonObject root) {
		if (controller.getActivity() != null && !controller.getActivity().isFinishing()) {
			// The result is cast to ATOMResult, so the handler may only be given to requests that
			// produce one.
			controller.setAtoms(((ATOMResult) result).getAtoms());
		}
	}

	@Override
	public void onError(ResponseBody errorBody, JSONObject parsedBody) {
		if (controller.getActivity() != null && !controller.getActivity().isFinishing()) {
			// With no status object the toast shows empty text.
			JSONObject status = parsedBody.optJSONObject("status");
			Toast.makeText(controller.getActivity(), status == null ? "" : status.optString("responseMessage"),
					Toast.LENGTH_LONG).show();
		}
	}
}
