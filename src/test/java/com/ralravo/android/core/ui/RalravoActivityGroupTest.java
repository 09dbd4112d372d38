/*
 * Checks RalravoActivityGroup's stack of embedded child activities under Robolectric. setUp turns
 * off the sdk sandbox feature flags and registers the Child class in the package manager. It then
 * builds a Group whose createDialog records its context instead of showing a dialog. Each child is
 * started with an id and given the group as its parent. Back handling and launches from a child
 * can then reach the group, which the tests check through the id list and the current activity.
 */
package com.ralravo.android.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ralravo.android.application.ui.activity.RalravoActivityBase;
import com.ralravo.android.core.ui.actions.LaunchActivityAction;
import com.ralravo.android.core.ui.controller.ControllerBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

/** A tab group's child stack: start order, back through RalravoActivityBase, the root's exit question. */
@RunWith(RobolectricTestRunner.class)
public class RalravoActivityGroupTest {

    /**
     * A minimal RalravoActivityBase whose controller is an empty ControllerBase, so only the base
     * classes' back and launch logic is in play.
     */
    public static class Child extends RalravoActivityBase {
        public Child() {
            super(new ControllerBase() {
            });
        }
    }

    /**
     * exitAskedOn stays null until the group is asked to show its exit dialog, and then holds the
     * context it was given.
     */
    public static class Group extends RalravoActivityGroup {
        Context exitAskedOn;

        @Override
        protected void createDialog(Context context) {
            exitAskedOn = context;
        }
    }

    private Group group;

    @Before
    public void setUp() throws Exception {
        // Robolectric's sdk 35 activity thread can't launch embedded activities with this flag on.
        Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
        // The proxy answers false to every method call, so every flag on the replaced FeatureFlags
        // object reads as off.
        Object off = Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] {flags}, (p, m, a) -> false);
        ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", off);
        // The group's activity manager has to resolve Child from the package manager, which does
        // not list a test class by itself.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName(RuntimeEnvironment.getApplication(), Child.class));
        group = Robolectric.buildActivity(Group.class).setup().get();
    }

    private Activity start(String id) {
        // The id keys the child in the group's activity id list and in its LocalActivityManager.
        group.startChildActivity(id, new Intent(group, Child.class));
        Activity child = group.getLocalActivityManager().getActivity(id);
        // Robolectric's getParent() is null for embedded activities unless set.
        shadowOf(child).setParent(group);
        return child;
    }

    @Test
    public void backPopsToThePreviousChildAndTheRootAsksToExit() {
        Activity root = start("root");
        Activity next = start("next");
        assertEquals(Arrays.asList("root", "next"), group.getActivityIdList());
        assertSame(next, group.getCurrentActivity());

        // Back on a child that is not the root removes it from the list, destroys it and shows the
        // previous one without asking to exit.
        next.onBackPressed();
        assertEquals(Collections.singletonList("root"), group.getActivityIdList());
        assertSame(root, group.getCurrentActivity());
        assertTrue(next.isDestroyed());
        assertNull(group.exitAskedOn);

        // Back on the last child asks the group to exit, using the group itself as the dialog
        // context, and leaves the list unchanged.
        root.onBackPressed();
        assertSame(group, group.exitAskedOn);
        assertEquals(Collections.singletonList("root"), group.getActivityIdList());
    }

    @Test
    public void aLaunchFromAChildOpensInTheSameGroup() {
        Activity root = start("root");
        // With false (not a new root), a launch made from a child is routed into the group as a
        // new child, so nothing is queued on the child's own start list.
        new LaunchActivityAction(Child.class, false).run(root, root);
        assertEquals(2, group.getActivityIdList().size());
        assertTrue(group.getCurrentActivity() instanceof Child);
        assertNull(shadowOf(root).getNextStartedActivity());
    }

    @Test
    public void aRestartedIdMovesToTheTopAndReOrderDropsAll() {
        Activity first = start("a");
        start("b");
        // Starting an id that is already present destroys the old instance and moves the id to the
        // end, so [a, b] becomes [b, a].
        Activity again = start("a");
        assertEquals(Arrays.asList("b", "a"), group.getActivityIdList());
        assertTrue(first.isDestroyed());
        assertSame(again, group.getCurrentActivity());

        // onReOrder empties the id list and destroys the children still in it.
        group.onReOrder();
        assertTrue(group.getActivityIdList().isEmpty());
        assertTrue(again.isDestroyed());
    }
}
