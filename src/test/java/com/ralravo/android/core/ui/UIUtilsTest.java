/*
 * Checks the AlertDialogs built by UIUtils on a plain Robolectric activity. Each test shows a
 * dialog and reads its title and message through ShadowAlertDialog. It then clicks a button and
 * idles the main looper, and checks the outcome: the dialog closes, the activity finishes, or the
 * wireless settings screen is started for a result. The last test checks that a child activity's
 * dialog is built on its parent.
 */
package com.ralravo.android.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The dialogs show the title and message they are given; the "and close" ones end the activity. */
@RunWith(RobolectricTestRunner.class)
public class UIUtilsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Idling the main looper runs work the click posted, such as dismissing the dialog or
     * finishing the activity, before the test checks it.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogsCarryTheGivenTitleAndMessage() {
        // The titles and messages are numbered so that dialog i is expected to show "T" and "M"
        // followed by i + 1.
        AlertDialog[] dialogs = {
                UIUtils.createExceptionDialog(activity, "T1", "M1"),
                UIUtils.createErrorDialog(activity, "T2", "M2"),
                UIUtils.createMessageDialog(activity, "T3", "M3")};
        for (int i = 0; i < dialogs.length; i++) {
            dialogs[i].show();
            // Reads the most recently shown dialog, which is the one shown just above.
            ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("T" + (i + 1), shown.getTitle().toString());
            assertEquals("M" + (i + 1), shown.getMessage().toString());
            // The neutral button must close each of these dialogs, and after all three the
            // activity must still be running.
            click(dialogs[i], DialogInterface.BUTTON_NEUTRAL);
            assertFalse(dialogs[i].isShowing());
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closingDialogsFinishTheActivity() {
        // The "AndClose" and "AndFinish" dialogs end their activity when the neutral button is
        // clicked.
        AlertDialog dialog = UIUtils.createErrorDialogAndClose(activity, "No Modules", "None found");
        dialog.show();
        assertEquals("None found", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());

        // A second activity is used because the first is already finishing.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog finishing = UIUtils.createMessageDialogAndFinish(other, "Title", "Message");
        finishing.show();
        click(finishing, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(other.isFinishing());
    }

    @Test
    public void networkDialogOpensTheSettingsForResult() {
        AlertDialog dialog = UIUtils.NetworkMessageDialog(activity, com.ralravo.android.core.R.string.noNetworkTitleText,
                com.ralravo.android.core.R.string.networkEnableMessage);
        dialog.show();
        assertEquals(activity.getString(com.ralravo.android.core.R.string.noNetworkTitleText),
                shadowOf(dialog).getTitle().toString());
        // The positive button opens wireless settings with startActivityForResult, using
        // SETTING_CHANGES_KEY as the request code so the result can be matched.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started.intent.getAction());
        assertEquals(UIUtils.SETTING_CHANGES_KEY, started.requestCode);
    }

    @Test
    public void anEmbeddedActivityGetsItsDialogOnTheTopLevelActivity() {
        Activity child = Robolectric.buildActivity(Activity.class).setup().get();
        // Giving the child a parent makes it an embedded activity, and the dialog context must
        // then wrap the top-level activity.
        shadowOf(child).setParent(activity);
        AlertDialog dialog = UIUtils.createMessageDialog(child, "Title", "Message");
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
    }
}
