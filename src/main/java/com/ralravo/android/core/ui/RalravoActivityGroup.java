package com.ralravo.android.core.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab content that keeps a stack of child activities (ids in start order) and shows the last one.
 * A finishing child is popped and the one below it shown again; the root child asks createDialog.
 */
public class RalravoActivityGroup extends ActivityGroup {

    private final List<String> activityIdList = new ArrayList<String>();

    public List<String> getActivityIdList() {
        return activityIdList;
    }

    /** Starts the child on top of the stack; a child already under this id is replaced. */
    public void startChildActivity(String id, Intent intent) {
        LocalActivityManager manager = getLocalActivityManager();
        if (activityIdList.remove(id)) {
            manager.destroyActivity(id, true);
        }
        Window window = manager.startActivity(id, intent);
        if (window != null) {
            activityIdList.add(id);
            setContentView(window.getDecorView());
        }
    }

    @Override
    public Activity getCurrentActivity() {
        return getLocalActivityManager().getCurrentActivity();
    }

    @Override
    public void finishFromChild(Activity child) {
        LocalActivityManager manager = getLocalActivityManager();
        int index = activityIdList.size() - 1;
        for (int i = 0; i < activityIdList.size(); i++) {
            if (manager.getActivity(activityIdList.get(i)) == child) {
                index = i;
            }
        }
        if (activityIdList.size() <= 1) {
            createDialog(UIUtils.rootOf(this));
            return;
        }
        manager.destroyActivity(activityIdList.remove(index), true);
        if (index == activityIdList.size()) {
            String lastId = activityIdList.get(index - 1);
            Window window = manager.startActivity(lastId, manager.getActivity(lastId).getIntent());
            setContentView(window.getDecorView());
        }
    }

    /** Drops every child; subclasses then start their root child again. */
    public void onReOrder() {
        LocalActivityManager manager = getLocalActivityManager();
        for (String id : activityIdList) {
            manager.destroyActivity(id, true);
        }
        activityIdList.clear();
    }

    /** Exit confirmation hook for the root child's back; by default the group just finishes. */
    protected void createDialog(Context context) {
        finish();
    }
}
