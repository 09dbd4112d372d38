/*
 * Background task that keeps the activity it was made for, so LaunchActivityAction.findActivity
 * can get an activity from the task itself.
 */
package com.ralravo.android.core.ui;

import android.app.Activity;
import android.os.AsyncTask;

/** An AsyncTask working for an activity. */
public abstract class AsyncActivityTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final Activity activity;

    public AsyncActivityTask(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
