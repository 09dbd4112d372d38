/*
 * Builds alert dialogs on the top-level activity found by rootOf, while the button actions act on
 * the activity passed in. Message and error dialogs share one builder with a single neutral
 * button, which may also finish the caller. The network dialog instead offers settings or cancel.
 */
package com.ralravo.android.core.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.ralravo.android.core.R;

/** Dialogs and toasts; dialogs are built on the top-level activity when the caller is embedded. */
public final class UIUtils {

    /** Request code of the system network settings screen opened by NetworkMessageDialog. */
    public static final int SETTING_CHANGES_KEY = 5001;

    private UIUtils() {
    }

    /**
     * Cancelable dialog with the alert icon and the unexpected-exception dismiss text; its button
     * only closes it.
     */
    public static AlertDialog createExceptionDialog(Activity activity, String title, String message) {
        return create(activity, title, message, android.R.drawable.ic_dialog_alert,
                R.string.unexpectedExceptionDialogDismissButtonText, false);
    }

    public static AlertDialog createErrorDialog(Activity activity, String title, String message) {
        return create(activity, title, message, android.R.drawable.ic_dialog_alert,
                R.string.coreDialogOkButtonText, false);
    }

    /** Its Close button also finishes the activity. */
    public static AlertDialog createErrorDialogAndClose(Activity activity, String title, String message) {
        // With finish set the dialog can't be cancelled, so the Close button, which finishes the
        // activity, is the only way out.
        return create(activity, title, message, android.R.drawable.ic_dialog_alert,
                R.string.coreDialogCloseButtonText, true);
    }

    public static AlertDialog createMessageDialog(Activity activity, String title, String message) {
        return create(activity, title, message, android.R.drawable.ic_dialog_info,
                R.string.coreDialogOkButtonText, false);
    }

    /** Its OK button also finishes the activity. */
    public static AlertDialog createMessageDialogAndFinish(Activity activity, String title, String message) {
        return create(activity, title, message, android.R.drawable.ic_dialog_info,
                R.string.coreDialogOkButtonText, true);
    }

    /** Offers the system network settings, opened for result with SETTING_CHANGES_KEY. */
    public static AlertDialog NetworkMessageDialog(final Activity activity, int titleRes, int messageRes) {
        // The dialog sits on the root activity, but the settings screen is started for result from
        // the given activity, so the SETTING_CHANGES_KEY result belongs to that activity.
        return new AlertDialog.Builder(rootOf(activity))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(R.string.coreDialogSettingsButtonText, (dialog, which) -> {
                    dialog.dismiss();
                    activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS),
                            SETTING_CHANGES_KEY);
                })
                .setNegativeButton(R.string.coreDialogCancelButtonText, (dialog, which) -> dialog.dismiss())
                .create();
    }

    public static void showLongToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog is cancelable exactly when its button doesn't finish, so a finishing dialog can
     * only be left through its button.
     */
    private static AlertDialog create(final Activity activity, String title, String message, int icon,
                                      int buttonRes, final boolean finish) {
        return new AlertDialog.Builder(rootOf(activity))
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!finish)
                .setNeutralButton(buttonRes, (dialog, which) -> {
                    dialog.dismiss();
                    if (finish) {
                        // Finishes the caller, not the root; a RalravoActivity inside a group is
                        // then closed by its group through finishFromChild.
                        activity.finish();
                    }
                })
                .create();
    }

    /** The top-level activity: a dialog can't be shown on an activity embedded in a group. */
    static Activity rootOf(Activity activity) {
        // Walks up getParent to the top, e.g. a child in a tab group inside a tab host gives the
        // host; an activity without a parent is returned as is.
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        return activity;
    }
}
