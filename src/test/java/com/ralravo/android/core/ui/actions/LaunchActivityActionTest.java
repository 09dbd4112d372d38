/*
 * Checks that LaunchActivityAction with its new-root flag set starts the target with NEW_TASK and
 * CLEAR_TASK. The first run argument is a plain string, so the only way to an activity is the
 * ControllerBase in the second argument, whose activity was set by initialize.
 */
package com.ralravo.android.core.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralravo.android.core.ui.controller.ControllerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A new root replaces the task; the activity is found behind a controller in either argument. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityActionTest {

    @Test
    public void aNewRootClearsTheTask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ControllerBase controller = new ControllerBase() {
        };
        // initialize binds the controller to the activity, and the action reaches that activity
        // through it.
        controller.initialize(activity, null);

        new LaunchActivityAction(Activity.class, true).run("not an activity", controller);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        // Masking keeps just these two flags, so other flags the intent may have do not affect the
        // comparison.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
