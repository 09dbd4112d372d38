/*
 * An AsyncActivityTask in three steps. Before execution it shows a blocking progress dialog. In
 * the background it refreshes the app configuration for the session's app code. After execution it
 * dismisses the dialog and navigates by the refreshed application's navigation type. A failed
 * refresh, or no application afterwards, leaves the user where they are. When a dashboard is
 * running, its visit timing and current tab are carried into the new dashboard through intent
 * extras.
 */
package com.ralravo.android.application.ui.asynctask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Window;

import com.ralravo.android.application.BaseAppInitializer;
import com.ralravo.android.application.R;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.gaf.rest.api.AppFrameworkRestApiClient;
import com.ralravo.android.application.ui.activity.DashboardActivity;
import com.ralravo.android.application.ui.activity.ModuleListActivity;
import com.ralravo.android.core.ui.AsyncActivityTask;
import com.ralravo.android.core.ui.actions.LaunchActivityAction;

/**
 * Reloads the launched vPub's configuration (the slider's reload) and rebuilds its main page: the
 * dashboard restarts on the same tab, keeping its visit start time, or the module list opens.
 */
public class AppRefreshTask extends AsyncActivityTask<Void, Void, Boolean> {

	private final Activity activity;
	private Dialog progressDialog;

	public AppRefreshTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A tab child activity has a parent; the dialog goes on the parent's window so it covers
		// the whole screen.
		Activity host = activity.getParent() != null ? activity.getParent() : activity;
		if (!host.isFinishing()) {
			progressDialog = new Dialog(host, android.R.style.Theme_Translucent);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.custom_progress_dialog);
			// Not cancellable, so the user cannot back out in the middle of a refresh.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Success means only that refreshAppConfig returned a non-null value.
		return new BaseAppInitializer().refreshAppConfig(new AppFrameworkRestApiClient(), activity,
				SessionContext.getInstance().getAppCode()) != null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// progressDialog stays null when the host was already finishing, hence the null check.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onPostExecute(result);
		// A failed refresh or a missing application stops here, before any navigation.
		if (!result || ApplicationContext.getInstance().getApplication() == null)
			return;
		// Compared ignoring case, so both "tab" and "TAB" take the dashboard path.
		if (ApplicationContext.getInstance().getApplication().getNavigationType().equalsIgnoreCase("TAB")) {
			Intent intent = new Intent(activity, DashboardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			DashboardActivity dashboard = DashboardActivity.getINSTANCE();
			// With no running dashboard, a plain dashboard starts without the refresh, timing or
			// tab extras.
			if (dashboard != null) {
				intent.putExtra(DashboardActivity.FROM_REFRESH, true);
				intent.putExtra(DashboardActivity.START_TIME, dashboard.startTime);
				intent.putExtra(DashboardActivity.START_TIMEMILLIS, dashboard.startTimeMillis);
				// The tab index to restore, for example 2 when the third tab was showing.
				intent.putExtra("tabState", dashboard.getTabHost().getCurrentTab());
				// The visit goes on in the new dashboard, so the old one must not close it.
				dashboard.setNeedAnalytics(false);
			}
			activity.startActivity(intent);
		} else {
			// Any other navigation type opens the module list instead.
			new LaunchActivityAction(ModuleListActivity.class, true).run(this, activity);
		}
	}
}
