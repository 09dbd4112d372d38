/*
 * Template for one-shot fetches. run picks the controller, checks the network, then runs fetch on
 * an AsyncTask worker and deliver on the UI thread. Subclasses supply fetch, which blocks and may
 * throw, and deliver; offline can be overridden to show stored data instead of the no-network
 * message. A failed fetch is logged and shown as an error dialog, and deliver is then skipped
 * because the worker returns null.
 */
package com.ralravo.android.application.ui.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.ui.OffLineUtils;
import com.ralravo.android.application.ui.controller.RalravoControllerBase;
import com.ralravo.android.core.logging.LogManager;
import com.ralravo.android.core.net.RemoteMethodHttpErrorException;
import com.ralravo.android.core.ui.UIUtils;
import com.ralravo.android.services.business.rest.RestApiInvocationException;
import com.ralravo.android.services.business.rest.RestApiResponseStatus;
import com.ralravo.android.services.business.rest.RestParserException;

/**
 * Base of the actions that fetch data for a controller: a blocking REST call off the UI thread
 * behind a progress dialog, errors shown as dialogs, the result handed to the controller.
 */
public abstract class FetchAction<T, C extends RalravoControllerBase> {

	private final Class<C> controllerClass;
	/**
	 * String resource for the progress message; 0 or less shows the progress dialog without a
	 * message.
	 */
	private final int msgRes;

	protected FetchAction(Class<C> controllerClass, int msgRes) {
		this.controllerClass = controllerClass;
		this.msgRes = msgRes;
	}

	/** The blocking call; its result is stored before it returns. */
	protected abstract T fetch() throws Exception;

	protected abstract void deliver(C controller, T result);

	/** Offline: nothing is fetched. */
	protected void offline(C controller, Activity act) {
		OffLineUtils.showOfflineMessage(act);
	}

	public void run(Object caller, Object target) {
		// Whichever of caller or target is a C becomes the controller; when caller is not, target
		// is cast, and that cast fails if target is not a C either.
		final C controller = controllerClass.isInstance(caller) ? controllerClass.cast(caller)
				: controllerClass.cast(target);
		final Activity activity = controller.getActivity();
		if (!AppSettings.getInstance().isNetworkAvailable(activity)) {
			offline(controller, activity);
			return;
		}
		// The progress dialog goes on the parent activity when there is one (a tab child),
		// otherwise on the activity itself.
		final Activity host = activity.getParent() != null ? activity.getParent() : activity;
		new AsyncTask<Void, Void, T>() {
			private ProgressDialog progress;

			@Override
			protected void onPreExecute() {
				// No dialog is shown on a finishing host; progress then stays null and
				// onPostExecute skips the dismissal.
				if (!host.isFinishing())
					progress = ProgressDialog.show(host, null, msgRes > 0 ? host.getString(msgRes) : null, true, false);
			}

			@Override
			protected T doInBackground(Void... params) {
				try {
					return fetch();
				} catch (RestApiInvocationException e) {
					// Each catch shows its error and then falls through to return null, so deliver
					// never runs after a failure.
					showError(e.getInvocationStatus(), e);
				} catch (RestParserException e) {
					showError(e.getInvocationStatus(), e);
				} catch (RemoteMethodHttpErrorException e) {
					showError(e.getResponseTitle(), e.getResponseMessage(), e);
				} catch (Exception e) {
					showError("Un Expected Error", e.getMessage(), e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(T result) {
				if (progress != null && progress.isShowing() && !host.isFinishing())
					progress.dismiss();
				// A null result, whether from a failure or from fetch itself, means the controller
				// is not called at all.
				if (result != null)
					deliver(controller, result);
			}

			private void showError(RestApiResponseStatus status, Exception e) {
				showError(status.getResponseTitle(), status.getResponseMessage(), e);
			}

			private void showError(final String title, final String message, Exception e) {
				LogManager.error("FetchAction", FetchAction.this.getClass().getSimpleName(), e);
				// showError runs on the worker thread, so the dialog is posted to the UI thread of
				// the activity rather than the host.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						UIUtils.createErrorDialog(activity, title, message).show();
					}
				});
			}
		}.execute();
	}
}
