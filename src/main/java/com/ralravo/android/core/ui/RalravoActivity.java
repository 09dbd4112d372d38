package com.ralravo.android.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralravo.android.core.AnalyticsConstants;
import com.ralravo.android.core.ui.controller.IController;
import com.ralravo.android.core.util.DateFormatUtils;

/**
 * Activity that owns one controller: it lays out first (onSetContentView), then initializes the
 * controller, and drives it through resume, pause, focus and results.
 */
public class RalravoActivity extends Activity {

    private IController controller;
    private boolean needRefresh = true;
    private boolean needReloading = true;
    private String startTime;
    protected long startTimeMillis;
    protected long duration;
    /** Analytics name of a timed visit of this screen; "NONE" is not timed. */
    protected String ACTIVITY_TYPE = AnalyticsConstants.NONE;

    public RalravoActivity() {
    }

    public RalravoActivity(IController controller) {
        this.controller = controller;
    }

    public IController getController() {
        return controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(savedInstanceState);
        if (controller != null) {
            controller.initialize(this, savedInstanceState);
            controller.startActivityData();
        }
    }

    /** Subclasses set their layout here; the controller reads its views right after. */
    protected void onSetContentView(Bundle savedInstanceState) {
    }

    /**
     * Rebinds the controller's views unless setNeedRefresh(false) came before this resume, and
     * fetches its data unless setNeedReloading(false) did; both flags hold for one resume only.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (controller != null) {
            controller.engage();
            if (needRefresh) {
                controller.rebindFieldsToUI();
            }
            if (needReloading) {
                controller.fetchData();
            }
        }
        needRefresh = true;
        needReloading = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (controller != null) {
            controller.disengage();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (controller != null) {
            controller.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Inside a group back closes this child; a screen started as a new task root asks first (createDialog). */
    @Override
    public void onBackPressed() {
        if (getParent() instanceof RalravoActivityGroup) {
            finish();
        } else if (getParent() == null && getIntent() != null
                && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            createDialog(this);
        } else {
            super.onBackPressed();
        }
    }

    /** Inside an activity group the group closes its child (as Activity.finish does there). */
    @Override
    public void finish() {
        if (getParent() instanceof RalravoActivityGroup) {
            getParent().finishFromChild(this);
        } else {
            super.finish();
        }
    }

    /** Exit confirmation hook; by default the activity just finishes. */
    protected void createDialog(Context context) {
        finish();
    }

    /** Barcode scan result delivered by the hosting group; screens that scan override it. */
    public void handleActivityResult(String contents, String format) {
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void setNeedReloading(boolean needReloading) {
        this.needReloading = needReloading;
    }

    public boolean isNeedReloading() {
        return needReloading;
    }

    public String getACTIVITY_TYPE() {
        return ACTIVITY_TYPE;
    }

    public String getGMTTime() {
        return DateFormatUtils.getInstance().getGMTTime();
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
