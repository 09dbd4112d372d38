/*
 * Contract between a screen and its controller. It covers setup with the activity and saved state,
 * engage and disengage, data fetch and refresh hooks, the activity callbacks forwarded to it
 * (results, window focus, permission answers), and the start and storing of visit timing.
 */
package com.ralravo.android.core.ui.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The controller of one RalravoActivity; the activity drives it through its lifecycle. */
public interface IController {

    void initialize(Activity activity, Bundle savedInstanceState);

    Activity getActivity();

    Object getModule();

    void engage();

    void disengage();

    void rebindFieldsToUI();

    void fetchData();

    void fetchAllData();

    void refreshUpdate();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onWindowFocusChanged(boolean hasFocus);

    void handlePermission(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Meant to run before updateActivityData, which reads the start time this sets on the
     * activity.
     */
    void startActivityData();

    void updateActivityData();
}
