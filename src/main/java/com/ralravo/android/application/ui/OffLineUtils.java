package com.ralravo.android.application.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.ralravo.android.application.R;
import com.ralravo.android.core.CoreContext;
import com.ralravo.android.core.ui.UIUtils;

/** What the app does without a network: the "no network" message, and the offline start. */
public class OffLineUtils {

	/** The no-network dialog (offering the network settings), on the group when the caller is a tab child. */
	public static void showOfflineMessage(Activity act) {
		UIUtils.NetworkMessageDialog(act, R.string.noNetworkTitleText, R.string.noNetworkMessageText).show();
	}

	/**
	 * Offline start: offers the network settings (their result, UIUtils.SETTING_CHANGES_KEY, makes
	 * the splash look for a network again) or leaves the app.
	 */
	public static void handleOffLine(final Activity act) {
		CoreContext.getInstance().setOffLineMode(true);
		new AlertDialog.Builder(act).setTitle(R.string.noNetworkTitleText).setMessage(R.string.networkEnableMessage)
				.setCancelable(false)
				.setPositiveButton(R.string.coreDialogSettingsButtonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						act.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS),
								UIUtils.SETTING_CHANGES_KEY);
					}
				}).setNegativeButton(R.string.coreDialogCancelButtonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						act.finish();
					}
				}).show();
	}
}
