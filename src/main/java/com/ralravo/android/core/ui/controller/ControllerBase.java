/*
 * Default implementation of IController. It records the hosting activity, builds the model through
 * the createModel hook and tracks a four-step lifecycle state that initialize, engage and
 * disengage move forward. It also times a visit in two calls. startActivityData stamps the start
 * on a RalravoActivity. updateActivityData later turns what that activity holds, plus the launched
 * business and application ids, the module and the viewed item, into one stored ActivityData row.
 */
package com.ralravo.android.core.ui.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralravo.android.core.AnalyticsConstants;
import com.ralravo.android.core.CoreContext;
import com.ralravo.android.core.model.IModel;
import com.ralravo.android.core.ui.RalravoActivity;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.ActivityData;
import com.sybetix.android.database.model.Module;

/** Base controller: keeps the activity, the model and the lifecycle state; every hook defaults to nothing. */
public abstract class ControllerBase implements IController {

    public enum State {
        CREATED, INITIALIZED, ENGAGED, DISENGAGED
    }

    /**
     * Only initialize, engage and disengage change this, and none of them checks the current
     * value, so calling engage before initialize goes straight from CREATED to ENGAGED.
     */
    private State currentState = State.CREATED;
    private Activity activity;
    private IModel model;
    /**
     * 0 means no item is being viewed; updateActivityData then leaves the record's item id unset.
     */
    private long viewItemId;

    /**
     * With the default null, the model field stays null unless a subclass overrides this.
     */
    protected IModel createModel() {
        return null;
    }

    @Override
    public void initialize(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        // The activity is assigned first, so an overriding createModel can already call
        // getActivity().
        model = createModel();
        currentState = State.INITIALIZED;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    public State getCurrentState() {
        return currentState;
    }

    @Override
    public Object getModule() {
        // Null here means updateActivityData stores no module id; only a Module instance
        // contributes one.
        return null;
    }

    @Override
    public void engage() {
        currentState = State.ENGAGED;
    }

    @Override
    public void disengage() {
        currentState = State.DISENGAGED;
    }

    @Override
    public void rebindFieldsToUI() {
    }

    @Override
    public void fetchData() {
    }

    @Override
    public void fetchAllData() {
    }

    @Override
    public void refreshUpdate() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void handlePermission(int requestCode, String[] permissions, int[] grantResults) {
    }

    public long getViewItemId() {
        return viewItemId;
    }

    public void setViewItemId(long viewItemId) {
        this.viewItemId = viewItemId;
    }

    /** Starts timing a visit of the activity. */
    @Override
    public void startActivityData() {
        if (activity instanceof RalravoActivity) {
            RalravoActivity a = (RalravoActivity) activity;
            // The start is kept twice, as GMT text for the record and as wall-clock millis. The
            // duration is zeroed, and updateActivityData stores whatever duration the activity
            // holds when it runs.
            a.setStartTime(a.getGMTTime());
            a.setStartTimeMillis(System.currentTimeMillis());
            a.setDuration(0);
        }
    }

    /** Stores the timed visit (start time and duration set on the activity) unless the activity is not timed. */
    @Override
    public void updateActivityData() {
        if (!(activity instanceof RalravoActivity)) {
            return;
        }
        RalravoActivity a = (RalravoActivity) activity;
        // An activity whose type equals AnalyticsConstants.NONE is not tracked, so nothing is
        // written.
        if (AnalyticsConstants.NONE.equals(a.getACTIVITY_TYPE())) {
            return;
        }
        ActivityData data = new ActivityData();
        data.setName(a.getACTIVITY_TYPE());
        data.setStartTime(a.getStartTime());
        data.setDuration(a.getDuration());
        data.setBusinessId(CoreContext.getInstance().getLaunchedBusinessId());
        data.setApplicationId(CoreContext.getInstance().getLaunchedApplicationId());
        Object module = getModule();
        if (module instanceof Module) {
            data.setModuleId(((Module) module).getId());
        }
        if (viewItemId != 0) {
            data.setItemId(viewItemId);
        }
        data.setIsAuthenticated(CoreContext.getInstance().isAuthendicated());
        // Each call inserts a new row, so calling this twice for one visit stores the visit twice.
        DatabaseContext.getInstance().getDaoSession().getActivityDataDao().insert(data);
    }
}
