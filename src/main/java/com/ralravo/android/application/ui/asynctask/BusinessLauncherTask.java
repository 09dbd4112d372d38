package com.ralravo.android.application.ui.asynctask;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.BaseAppInitializer;
import com.ralravo.android.application.R;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.ui.widgets.GlobalSharedPrefs;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.consumeraccount.rest.api.ConsumerAccountRestApiClient;
import com.ralravo.android.core.ui.AsyncActivityTask;

/**
 * Prepares the session of the business the caller has just installed (its secret is in
 * BaseAppInitializer): registers the device when it is not yet, records the single-business
 * preferences, then reports back so the caller can navigate.
 */
public class BusinessLauncherTask extends AsyncActivityTask<Void, Void, Boolean> {

	/** True from pre-execute to post-execute; callers drop taps meanwhile. */
	public static boolean isRunning;

	private final Activity activity;
	private final BusinessAsyncResponse response;
	private Dialog progressDialog;

	public BusinessLauncherTask(Activity activity, BusinessAsyncResponse response) {
		super(activity);
		this.activity = activity;
		this.response = response;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		isRunning = true;
		if (!activity.isFinishing()) {
			progressDialog = new Dialog(activity, android.R.style.Theme_Translucent);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.custom_progress_dialog);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/** False only offline or when the device registration failed (its dialog says why). */
	@Override
	protected Boolean doInBackground(Void... params) {
		if (!AppSettings.getInstance().isNetworkAvailable(activity))
			return false;
		if (!ConsumerAccountContext.getInstance().isDeviceRegistered())
			return new BaseAppInitializer().deviceRegister(new ConsumerAccountRestApiClient(), activity) != null;
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing())
			progressDialog.dismiss();
		isRunning = false;
		super.onPostExecute(result);
		if (result) {
			// The single-business start never passes the business list, which writes these otherwise.
			if (SessionContext.getInstance().isSingleBusinessInstance()) {
				GlobalSharedPrefs prefs = new GlobalSharedPrefs(activity);
				prefs.setBooleanData("singleBusinessWIthSingleVpub", false);
				prefs.setBooleanData("singleBusinessWIthMultiVpub", true);
			}
			response.launchFinish();
		}
	}

	/** Called once the business is ready. */
	public interface BusinessAsyncResponse {
		void launchFinish();
	}
}
