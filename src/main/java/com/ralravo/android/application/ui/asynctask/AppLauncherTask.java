/*
 * Launches a selected application. onPreExecute shows a non-cancelable translucent progress dialog
 * when the network is up, and doInBackground installs the module activity maps, warns on low
 * memory and fetches the application config through BaseAppInitializer. onPostExecute dismisses
 * the dialog and branches on the result. On success it deletes the other stored application rows,
 * opens the main page, loads pending documents on a separate thread and syncs the push
 * subscription. On a null or false result it deletes this application's stored row and restores
 * session and context state from the application still held in ApplicationContext.
 */
package com.ralravo.android.application.ui.asynctask;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.BaseAppInitializer;
import com.ralravo.android.application.R;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.atom.AtomContext;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.config.LocalConfigDetails;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.gaf.config.ModuleActivityConfig;
import com.ralravo.android.application.gaf.rest.api.AppFrameworkRestApiClient;
import com.ralravo.android.application.ui.activity.DashboardActivity;
import com.ralravo.android.application.ui.activity.ModuleListActivity;
import com.ralravo.android.application.ui.asynccallhandler.UpdatePreferenceAsyncCallHandler;
import com.ralravo.android.catalog.CatalogsContext;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.contacts.ContactsContext;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.core.logging.LogManager;
import com.ralravo.android.core.net.RemoteMethodHttpErrorException;
import com.ralravo.android.core.ui.AsyncActivityTask;
import com.ralravo.android.core.ui.UIUtils;
import com.ralravo.android.core.ui.actions.LaunchActivityAction;
import com.ralravo.android.fs.notification.NotificationUtils;
import com.ralravo.android.location.LocationContext;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.api.InitializationApi;
import com.ralravo.android.services.business.rest.RestApiInvocationException;
import com.ralravo.android.services.business.rest.RestParserException;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.AppInfo;
import com.sybetix.android.database.utis.ApplicationPreferenceDBUtils;
import com.sybetix.android.document.rest.api.DocumentRestApiClient;

import java.util.List;

/**
 * Activity task to launch an application. Shows a progress dialog while the
 * application configuration is fetched
 */
public class AppLauncherTask extends AsyncActivityTask<Void, Void, Boolean> {
	private static final String LOG_TAG = "AppLauncher";
	private Activity activity;
	private String appCode;
	private Application app;
	private BaseAppInitializer appInitializer;
	/**
	 * Shared by every instance. It is set in onPreExecute only when the network is available,
	 * cleared in doInBackground on a successful fetch, and always cleared in onPostExecute.
	 */
	public static boolean isRunning;
	/**
	 * Only the three-argument constructor sets this; the two-argument constructor leaves it false.
	 */
	private boolean isFromFavorite;

	/**
	 * appCode is taken from the application's secret and is what fetchAppConfig receives later.
	 * app must be non-null, since getSecret is called on it here.
	 */
	public AppLauncherTask(Activity activity, Application app,
			boolean isFromFavorite) {
		super(activity);
		this.activity = activity;
		this.app = app;
		this.isFromFavorite = isFromFavorite;
		this.appCode = app.getSecret();
		appInitializer = new BaseAppInitializer();
	}

	public AppLauncherTask(Activity activity, Application app) {
		super(activity);
		this.activity = activity;
		this.app = app;
		this.appCode = app.getSecret();
		appInitializer = new BaseAppInitializer();
	}

	/**
	 * Progress dialog shown while the application is launched
	 */
	private Dialog progressDialog;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Without a network this only logs: no dialog is created and isRunning is left unchanged.
		if (!AppSettings.getInstance().isNetworkAvailable(this.activity)) {

			LogManager.debug(
					LOG_TAG,
					String.format(
							"Network Not available while calling %1$s",
							"deviceRegister"), "");
		} else {
			isRunning = true;

			// The dialog is created only for a live activity, so progressDialog can stay null,
			// which onPostExecute checks before dismissing.
			if (!activity.isFinishing()) {
				progressDialog = new Dialog(this.getActivity(),
						android.R.style.Theme_Translucent);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setContentView(R.layout.custom_progress_dialog);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}
	}

	/**
	 * Fetches the application configuration in the background. Returns null
	 * when no network is available
	 */
	@Override
	protected Boolean doInBackground(Void... params) {

		// Stays null when there is no network; onPostExecute treats null the same as false and
		// takes the restore branch.
		Boolean b = null;
		if (!AppSettings.getInstance().isNetworkAvailable(this.activity)) {
		} else {
			// The local module-to-activity class maps are installed before the config fetch, which
			// runs further down this method.
			ModuleActivityConfig
					.setModuleActivityClassMap(LocalConfigDetails.moduleActivityConfigDetails);

			ModuleActivityConfig
					.setModuleActivityGroupClassMap(LocalConfigDetails.moduleActivityGroupConfigDetails);

			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) activity
					.getApplicationContext()
					.getSystemService(
							activity.getApplicationContext().ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			// availMem is in bytes, and the division gives whole megabytes. For example, 15728640
			// bytes gives 15, which is below 20, so the warning toast is shown. The launch
			// continues either way.
			final long availableMegs = (mi.availMem / 1048576L);
			if (availableMegs < 20) {
				// doInBackground runs off the UI thread, so the toast is posted to it.
				this.activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						UIUtils.showLongToast(AppLauncherTask.this.activity,
								"Available memory is low " + availableMegs
										+ "MB");

					}
				});
				LogManager.debug(
						LOG_TAG,
						String.format(
								"Memmory is Low %1$s",
								"deviceRegister"), "");
			}

			// The secret key and push flag are copied from SessionContext before fetchAppConfig
			// runs so the fetch sees the current session.
			InitializationApi
					.getInstance()
					.setSecretKey(SessionContext.getInstance().getSecretKey());
			ApplicationContext.getInstance().setIsPushSubscribed(
					SessionContext.getInstance().isSubscribedForPush());
			boolean isSuccess = appInitializer.fetchAppConfig(
					new AppFrameworkRestApiClient(), activity, appCode);
			// On success the flag is cleared early. On failure it stays set until onPostExecute.
			if (isSuccess) {
				isRunning = false;
			}
			b = isSuccess;
		}
		return b;
	}

	/**
	 * Dismisses the progress dialog and, on success, launches the main page
	 * and updates the push subscription; otherwise restores the previously
	 * loaded application
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		// The dialog is dismissed only while it is showing and the activity is not finishing.
		if (progressDialog != null) {
			if (progressDialog.isShowing() && !activity.isFinishing())
				progressDialog.dismiss();
		}
		isRunning = false;
		super.onPostExecute(result);
		if (result != null && result.booleanValue()) {
			List<com.sybetix.android.database.model.Application> apps = DatabaseContext
					.getInstance().getDaoSession().getApplicationDao()
					.loadAll();
			// Every stored application row whose id differs from the launched app is removed with
			// its modules; the launched app's row only has its modules reset.
			for (com.sybetix.android.database.model.Application app : apps) {
				if (app.getId() != this.app.getId()) {
					app.removeModules();
					DatabaseContext.getInstance().getDaoSession()
							.getApplicationDao().delete(app);
				} else
					app.resetModules();
			}
			// The main page is opened before the document and subscription work below, which does
			// not block navigation.
			launchMainPage();
			
			// Pending documents are fetched on a plain thread to keep the network call off the UI
			// thread. Every exception is printed and swallowed, so a failure leaves the pending
			// documents unchanged.
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					try {
						if (AppSettings.getInstance().isNetworkAvailable(AppLauncherTask.this.activity)) {
						DocumentRestApiClient client=new DocumentRestApiClient();
						ApplicationContext.getInstance().setPendingDocuments(
								client.pendingDocuments(LocationSessionUtils.getConsumerLocationInfo()).getDocuments());}
						
					} catch (RestApiInvocationException e) {
						
						e.printStackTrace();
					} catch (RestParserException e) {
						
						e.printStackTrace();
					} catch (RemoteMethodHttpErrorException e) {
						
						e.printStackTrace();
					}catch (Exception e) {
						
						e.printStackTrace();
					}
					
				}
			});
			thread.start();

			try {
				// isSubscribed is read as three states: null means no stored preference, otherwise
				// the stored true or false.
				if (ApplicationPreferenceDBUtils.isSubscribed(this.app.getId()) == null) {
					// With no stored preference, an authenticated user with a network is
					// subscribed and the preference is sent to the server asynchronously. An
					// authenticated user without a network gets nothing.
					if (ConsumerAccountContext.getInstance().isAuthendicated()) {
						if (AppSettings.getInstance().isNetworkAvailable(this.activity)) {
						NotificationUtils.subscribe(String.valueOf(this.app
								.getId()));
						AppFrameworkRestApiClient client = new AppFrameworkRestApiClient();
						client.updatePreferenceAsync(
								new UpdatePreferenceAsyncCallHandler(
										this.getActivity(), true),
								LocationSessionUtils.getConsumerLocationInfo(),
								app.getSecret(), true);}
					} else {
						// An unauthenticated user is subscribed locally, and true is saved as the
						// preference so later launches take the stored-preference branches.
						NotificationUtils.subscribe(String.valueOf(this.app.getId()));
						ApplicationPreferenceDBUtils.saveSubscribePreference(
								this.app.getId(), true);
					}
				} else if (ApplicationPreferenceDBUtils
						.isSubscribed(this.app.getId())) {
					// With a stored true preference, the subscription is only renewed for an
					// authenticated user.
					if (ConsumerAccountContext.getInstance().isAuthendicated()) {
						NotificationUtils.subscribe(String.valueOf(this.app
								.getId()));
					}
				} else {
					// With a stored false preference, an authenticated user is unsubscribed.
					if (ConsumerAccountContext.getInstance().isAuthendicated())

						NotificationUtils.unsubscribe(String.valueOf(this.app
								.getId()));
				}
			} catch (RestApiInvocationException e) {

				// REST and HTTP failures during the subscription sync are printed and ignored, so
				// the launch itself is not undone.
				e.printStackTrace();
			} catch (RestParserException e) {

				e.printStackTrace();
			} catch (RemoteMethodHttpErrorException e) {

				e.printStackTrace();
			}

		} else {
			// Failure branch: the launched application's stored row, if present, is deleted along
			// with its modules.
			com.sybetix.android.database.model.Application app = DatabaseContext
					.getInstance().getDaoSession().getApplicationDao()
					.load(this.app.getId());
			if (app != null) {
				app.removeModules();
				DatabaseContext.getInstance().getDaoSession()
						.getApplicationDao().delete(app);
			}
			// If ApplicationContext still holds an application, search state and the contact,
			// catalog, atom and location contexts are reset. SessionContext, CoreSettings.APP_NAME
			// and BusinessContext are then pointed back at that application.
			if (ApplicationContext.getInstance().getApplication() != null) {
				SessionContext.getInstance().setAppCode(
						ApplicationContext.getInstance().getApplication()
								.getCode());
				LocationContext.getInstance().setSearchText("");
				ApplicationContext.getInstance().setFeatureSearchText("");
				ApplicationContext.getInstance().getFeatureSearchList().clear();
				ContactsContext.getInstance().reset();
				CatalogsContext.getInstance().reset();
				AtomContext.getInstance().reset();
				CoreSettings.APP_NAME = ApplicationContext.getInstance()
						.getApplication().getName();
				LocationContext.getInstance().reset();
				SessionContext.getInstance().setAppType(
						ApplicationContext.getInstance().getApplication()
								.getAppType());
				BusinessContext.getInstance().setLaunchedAppId(
						String.valueOf(ApplicationContext.getInstance()
								.getApplication().getId()));
				BusinessContext.getInstance().setLaunchedBusinessId(
						String.valueOf(ApplicationContext.getInstance()
								.getApplication().getBusinessId()));
				BusinessContext.getInstance().setLaunchedAppName(
						String.valueOf(ApplicationContext.getInstance()
								.getApplication().getName()));

				// Only the first AppInfo row is used. It is replaced by the current application's
				// row, or a new row is inserted when the table is empty.
				List<com.sybetix.android.database.model.AppInfo> infos = DatabaseContext
						.getInstance().getDaoSession().getAppInfoDao()
						.loadAll();
				com.sybetix.android.database.model.AppInfo info = new com.sybetix.android.database.model.AppInfo();
				if (infos.size() > 0) {
					info = infos.get(0);
					// Its key may be another application's id, so it is replaced, not updated.
					DatabaseContext.getInstance().getDaoSession()
							.getAppInfoDao().delete(info);
					info.setId(ApplicationContext.getInstance().getApplication()
							.getId());
					info.setName(ApplicationContext.getInstance()
							.getApplication().getName());
					info.setType("vPUB");
					DatabaseContext.getInstance().getDaoSession()
							.getAppInfoDao().insertOrReplace(info);
				} else {
					info = new com.sybetix.android.database.model.AppInfo();
					info.setId(ApplicationContext.getInstance().getApplication()
							.getId());
					info.setName(ApplicationContext.getInstance()
							.getApplication().getName());
					info.setType("vPUB");
					DatabaseContext.getInstance().getDaoSession()
							.getAppInfoDao().insert(info);
				}
			}

		}
	}

	/**
	 * Launch the main page of the application
	 */
	private void launchMainPage() {
		// Does nothing when ApplicationContext holds no application.
		if (ApplicationContext.getInstance().getApplication() != null) {
			// With no enabled modules, an error dialog is shown instead of navigating.
			if (ApplicationContext.getInstance().getEnabledModules().size() > 0) {

				// Same single-row AppInfo replacement as in onPostExecute's failure branch.
				List<com.sybetix.android.database.model.AppInfo> infos = DatabaseContext
						.getInstance().getDaoSession().getAppInfoDao()
						.loadAll();
				com.sybetix.android.database.model.AppInfo info = new com.sybetix.android.database.model.AppInfo();

				if (infos.size() > 0) {
					info = infos.get(0);
					// Its key may be another application's id, so it is replaced, not updated.
					DatabaseContext.getInstance().getDaoSession()
							.getAppInfoDao().delete(info);
					info.setId(ApplicationContext.getInstance().getApplication()
							.getId());
					info.setName(ApplicationContext.getInstance()
							.getApplication().getName());
					info.setType("vPUB");
					DatabaseContext.getInstance().getDaoSession()
							.getAppInfoDao().insertOrReplace(info);
				} else {
					info = new com.sybetix.android.database.model.AppInfo();
					info.setId(ApplicationContext.getInstance().getApplication()
							.getId());
					info.setName(ApplicationContext.getInstance()
							.getApplication().getName());
					info.setType("vPUB");
					DatabaseContext.getInstance().getDaoSession()
							.getAppInfoDao().insert(info);
				}
				// A "TAB" navigation type, matched ignoring case, opens DashboardActivity in a new
				// task that clears the back stack and then finishes this activity. Any other value
				// goes through LaunchActivityAction to ModuleListActivity.
				if (ApplicationContext.getInstance().getApplication()
						.getNavigationType().equalsIgnoreCase("TAB")) {
					// A dashboard instance that already exists is switched to refresh mode before
					// the new one is started.
					if (DashboardActivity.getINSTANCE() != null) {
						DashboardActivity.getINSTANCE().setRefreshMode(true);
					}
					Intent intent = new Intent(activity,
							DashboardActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
					activity.finish();
				} else {
					LaunchActivityAction launchActivityAction = new LaunchActivityAction(
							ModuleListActivity.class, true);
					launchActivityAction.run(this, activity);
				}

			} else {
				Dialog dialog = this.createErrorDialogAndClose(this.activity,
						"No Modules", "No visible modules found.");
				dialog.show();
			}
		}
	}

	/**
	 * Builds the alert on the parent activity when this activity has one, otherwise on the
	 * activity itself. The Close button only dismisses the dialog; the activity stays open.
	 */
	private Dialog createErrorDialogAndClose(Activity activity, String title,
			String msg) {
		Activity parent = activity;
		if (activity.getParent() != null) {
			parent = activity.getParent();
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		AlertDialog alert = builder.create();
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setCancelable(true);

		alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Close",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alert.dismiss();
					}
				});
		return alert;
	}

	/**
	 * Callback for when the application launch has finished
	 */
	public interface AppAsyncResponse {
		void processFinish();
	}
}
