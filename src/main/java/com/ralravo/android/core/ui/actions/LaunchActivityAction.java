package com.ralravo.android.core.ui.actions;

import android.app.Activity;
import android.content.Intent;

import com.ralravo.android.core.ui.AsyncActivityTask;
import com.ralravo.android.core.ui.RalravoActivityGroup;
import com.ralravo.android.core.ui.controller.IController;

/**
 * Starts an activity class. As a new root it replaces the whole task; otherwise inside an activity
 * group it is started as the group's next child.
 */
public class LaunchActivityAction {

    private final Class<?> activityClass;
    private final boolean newRoot;

    public LaunchActivityAction(Class<?> activityClass, boolean newRoot) {
        this.activityClass = activityClass;
        this.newRoot = newRoot;
    }

    /** Either argument may be the Activity, or a controller or task that has one; the first found is used. */
    public void run(Object caller, Object target) {
        Activity activity = findActivity(caller);
        if (activity == null) {
            activity = findActivity(target);
        }
        if (activity != null) {
            start(activity, createIntent(activity));
        }
    }

    protected Intent createIntent(Activity activity) {
        Intent intent = new Intent(activity, activityClass);
        if (newRoot) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    protected void start(Activity activity, Intent intent) {
        if (!newRoot && activity.getParent() instanceof RalravoActivityGroup) {
            RalravoActivityGroup group = (RalravoActivityGroup) activity.getParent();
            group.startChildActivity(activityClass.getName() + "#" + group.getActivityIdList().size(), intent);
        } else {
            activity.startActivity(intent);
        }
    }

    protected static Activity findActivity(Object o) {
        if (o instanceof Activity) {
            return (Activity) o;
        } else if (o instanceof IController) {
            return ((IController) o).getActivity();
        } else if (o instanceof AsyncActivityTask) {
            return ((AsyncActivityTask<?, ?, ?>) o).getActivity();
        }
        return null;
    }
}
