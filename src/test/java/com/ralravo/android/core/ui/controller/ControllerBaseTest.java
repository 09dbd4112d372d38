/*
 * Checks that ControllerBase stores a visit as an ActivityData row when a RalravoActivityBase
 * screen is left with back. The row is written only when the screen's ACTIVITY_TYPE is set, here
 * to VIEW_MODULE. Both screens share a controller whose module has id "77". The timed screen's row
 * must carry the type name, module id and a UTC start time, and the screen's start time is reset
 * to 0.
 */
package com.ralravo.android.core.ui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralravo.android.application.ui.activity.RalravoActivityBase;
import com.ralravo.android.core.AnalyticsConstants;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.ActivityData;
import com.sybetix.android.database.model.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A timed screen's visit is stored when it is left with back; an untimed ("NONE") one stores nothing. */
@RunWith(RobolectricTestRunner.class)
public class ControllerBaseTest {

    static class ModuleController extends ControllerBase {
        @Override
        public Object getModule() {
            Module module = new Module();
            module.setId("77");
            return module;
        }
    }

    public static class TimedScreen extends RalravoActivityBase {
        public TimedScreen() {
            super(new ModuleController());
            // Set after super() so the timed type replaces the default before the screen is built.
            ACTIVITY_TYPE = AnalyticsConstants.VIEW_MODULE;
        }
    }

    public static class UntimedScreen extends RalravoActivityBase {
        public UntimedScreen() {
            super(new ModuleController());
        }
    }

    /**
     * Reads every stored visit row straight from the DAO.
     */
    private static List<ActivityData> rows() {
        return DatabaseContext.getInstance().getDaoSession().getActivityDataDao().loadAll();
    }

    @Test
    public void backStoresTheVisitOfATimedScreenOnly() {
        Robolectric.buildActivity(UntimedScreen.class).setup().get().onBackPressed();
        // The untimed screen has gone back with its default type and must have written nothing.
        assertTrue(rows().isEmpty());

        TimedScreen screen = Robolectric.buildActivity(TimedScreen.class).setup().get();
        screen.onBackPressed();
        List<ActivityData> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("VIEW_MODULE", rows.get(0).getName());
        assertEquals("77", rows.get(0).getModuleId());
        // The start time is stored as an ISO-8601 UTC timestamp to the second, such as
        // 2024-01-02T03:04:05Z.
        assertTrue(rows.get(0).getStartTime().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
        // Once the visit is stored the start time is cleared to 0, so it cannot be stored a second
        // time.
        assertEquals(0, screen.getStartTimeMillis());
    }
}
