/*
 * Records the order in which RalravoActivity calls its controller across Robolectric lifecycle
 * steps, and checks its back behaviour. Screen gives the activity a RecordingController and sets a
 * plain TextView as its content in onSetContentView. It also overrides createDialog to set a flag
 * instead of showing anything. The tests compare the recorded call list after setup and after
 * pause and resume, and check whether back finishes the activity or asks first.
 */
package com.ralravo.android.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralravo.android.core.ui.controller.ControllerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The order in which a RalravoActivity drives its controller, and its back rule. */
@RunWith(RobolectricTestRunner.class)
public class RalravoActivityTest {

    /**
     * The id given to the content view so the controller can look it up during initialize.
     */
    static final int CONTENT_ID = 0x7f0a7777;

    static class RecordingController extends ControllerBase {
        /**
         * Names of the controller callbacks in the order the activity made them.
         */
        final List<String> calls = new ArrayList<String>();
        View contentAtInitialize;

        @Override
        public void initialize(Activity activity, Bundle savedInstanceState) {
            super.initialize(activity, savedInstanceState);
            // Captured during initialize, so a null here means the layout was not set before the
            // controller started.
            contentAtInitialize = activity.findViewById(CONTENT_ID);
            calls.add("initialize");
        }

        @Override
        public void engage() {
            super.engage();
            calls.add("engage");
        }

        @Override
        public void rebindFieldsToUI() {
            // rebind and fetch do not call super, so only their names are recorded.
            calls.add("rebind");
        }

        @Override
        public void fetchData() {
            calls.add("fetch");
        }

        @Override
        public void disengage() {
            super.disengage();
            calls.add("disengage");
        }
    }

    public static class Screen extends RalravoActivity {
        boolean askedToLeave;

        public Screen() {
            super(new RecordingController());
        }

        @Override
        protected void onSetContentView(Bundle savedInstanceState) {
            TextView content = new TextView(this);
            content.setId(CONTENT_ID);
            setContentView(content);
        }

        @Override
        protected void createDialog(Context context) {
            askedToLeave = true;
        }

        /**
         * Returns the controller's live list, so clearing it resets what later steps record.
         */
        List<String> calls() {
            return ((RecordingController) getController()).calls;
        }
    }

    @Test
    public void layoutComesBeforeTheControllerInitializes() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertNotNull(((RecordingController) screen.getController()).contentAtInitialize);
        // A first start runs initialize, engage, rebind and then fetch, in that order.
        assertEquals(Arrays.asList("initialize", "engage", "rebind", "fetch"), screen.calls());
    }

    @Test
    public void refreshAndReloadingCanBeSkippedForOneResume() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        controller.pause();
        // Both flags are cleared while paused, so the next resume only engages the controller.
        screen.setNeedRefresh(false);
        screen.setNeedReloading(false);
        screen.calls().clear();
        controller.resume();
        assertEquals(Arrays.asList("engage"), screen.calls());
        // After the skipped resume the reloading flag is true again, so the skip lasts for one
        // resume only.
        assertTrue(screen.isNeedReloading());

        screen.calls().clear();
        // The list was cleared before pause, so this full cycle records disengage before the
        // normal resume sequence.
        controller.pause().resume();
        assertEquals(Arrays.asList("disengage", "engage", "rebind", "fetch"), screen.calls());
    }

    @Test
    public void aNewTaskRootAsksBeforeLeaving() {
        // NEW_TASK together with CLEAR_TASK marks the screen as a task root, and back then calls
        // createDialog instead of finishing.
        Intent root = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Screen screen = Robolectric.buildActivity(Screen.class, root).setup().get();
        screen.onBackPressed();
        assertTrue(screen.askedToLeave);
        assertFalse(screen.isFinishing());

        Screen other = Robolectric.buildActivity(Screen.class).setup().get();
        // Without those flags, back finishes the activity and no dialog is asked for.
        other.onBackPressed();
        assertFalse(other.askedToLeave);
        assertTrue(other.isFinishing());
    }
}
