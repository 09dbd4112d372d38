/*
 * Prepares a business session and navigates away from the splash screen. launchBusiness stores the
 * given key as both the session token and secret key, resets search text and the contact, catalog,
 * atom and location contexts, and, unless already landed, runs a BusinessLauncherTask with the
 * inner AsyncResponse as its completion callback. That callback opens BusinessTabActivity for a
 * single-business instance; otherwise it marks push and notification registration and opens
 * BusinessListActivity. In both paths the new activity clears the task, and the current activity
 * is finished. doInBackground does no work.
 */
package com.ralravo.android.application.ui.asynctask;

import android.app.Activity;
import android.content.Intent;

import com.ralravo.android.application.AppServerConfigEnum;
import com.ralravo.android.application.BaseAppInitializer;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.atom.AtomContext;
import com.ralravo.android.application.config.ServerConfigDetails;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.ui.activity.BusinessListActivity;
import com.ralravo.android.application.ui.activity.BusinessTabActivity;
import com.ralravo.android.catalog.CatalogsContext;
import com.ralravo.android.consumeraccount.rest.ConsumerSessionResult;
import com.ralravo.android.contacts.ContactsContext;
import com.ralravo.android.core.ui.AsyncActivityTask;
import com.ralravo.android.location.LocationContext;

public class BaseSplashAsynkTask extends
		AsyncActivityTask<Void, Void, ConsumerSessionResult> {

	public BaseSplashAsynkTask(Activity activity) {
		super(activity);
	}

	@Override
	protected ConsumerSessionResult doInBackground(Void... params) {
		return null;
	}

	/**
	 * With isAlreadyLanded true, only the key setup and context resets run, and no navigation
	 * happens.
	 */
	public void launchBusiness(String secretKey, boolean isAlreadyLanded) {
		BaseAppInitializer.SESSION_TOKEN = secretKey;
		BaseAppInitializer.SECRET_KEY = secretKey;
		BaseAppInitializer baseAppInitializer = new BaseAppInitializer();
		baseAppInitializer.initSecretKey();
		LocationContext.getInstance().setSearchText("");
		ApplicationContext.getInstance().setFeatureSearchText("");
		ApplicationContext.getInstance().getFeatureSearchList().clear();
		ContactsContext.getInstance().reset();
		CatalogsContext.getInstance().reset();
		AtomContext.getInstance().reset();
		LocationContext.getInstance().reset();
		if (!isAlreadyLanded) {
			BusinessLauncherTask asynkTask = new BusinessLauncherTask(
					this.getActivity(), new AsyncResponse());
		asynkTask.execute();}

	}

	class AsyncResponse implements BusinessLauncherTask.BusinessAsyncResponse {
		public AsyncResponse() {
		}

		@Override
		public void launchFinish() {

			if (SessionContext.getInstance().isSingleBusinessInstance()) {
				Intent intent = new Intent(BaseSplashAsynkTask.this
						.getActivity(), BusinessTabActivity.class);
				// MULTI_SERVER is true only when the server configuration is MULTIPLE_SERVER.
				if (ServerConfigDetails.SERVER_CONFIG == AppServerConfigEnum.MULTIPLE_SERVER)
					intent.putExtra("MULTI_SERVER", true);
				else
					intent.putExtra("MULTI_SERVER", false);
				intent.putExtra("Selection", "1");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				BaseSplashAsynkTask.this.getActivity().startActivity(intent);
				BaseSplashAsynkTask.this.getActivity().finish();
			} else {
				// For a multi-business setup, the push flag is set before the search page opens,
				// and notification registration is marked afterwards.
				SessionContext.getInstance().setSubscribedForPush(true);
				launchSearchPage();

				SessionContext.getInstance().setDeviceRegisteredForNotification(
						true);
			}

		}

	}

	/**
	 * Also callable directly. It opens the business list in a fresh task and finishes the current
	 * activity.
	 */
	public void launchSearchPage() {
		Intent intent = new Intent(this.getActivity(),
				BusinessListActivity.class);
		if (ServerConfigDetails.SERVER_CONFIG == AppServerConfigEnum.MULTIPLE_SERVER)
			intent.putExtra("MULTI_SERVER", true);
		else
			intent.putExtra("MULTI_SERVER", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		this.getActivity().startActivity(intent);
		this.getActivity().finish();
	}

}
