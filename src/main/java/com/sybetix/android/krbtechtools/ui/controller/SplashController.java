/*
 * Runs the splash screen's start-up checks before launching SplashAsyncTask. It checks fine
 * location first and storage second; where a permission is missing it shows explanation popups,
 * and it reacts to grant results with a retry dialog or by moving on. After a return from the
 * settings screen it checks Wi-Fi and mobile data, then polls for a network under a countdown
 * dialog, starting the task once one appears and finishing the activity otherwise. The act, timer
 * and timerDialog fields are shared across these callbacks, and request codes 8 and 9 tie each
 * permission request to its branch in handlePermission.
 */
package com.sybetix.android.krbtechtools.ui.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.core.model.IModel;
import com.ralravo.android.core.ui.UIUtils;
import com.ralravo.android.core.ui.controller.ControllerBase;
import com.sybetix.android.krbtechtools.R;
import com.sybetix.android.krbtechtools.ui.asynctask.SplashAsyncTask;

import java.lang.reflect.Method;

public class SplashController extends ControllerBase {

    /**
     * Assigned right after timerDialog is shown, so the Cancel handler that reads it runs only
     * after both fields are set.
     */
    CountDownTimer timer;
    AlertDialog timerDialog;

    /**
     * Kept from initialize and used for resources, dialog contexts and the Activity cast in
     * showPermissionExplainPopup, so it must be set before any dialog is built.
     */
    private Activity act;

    /**
     * Request codes passed to requestPermissions and matched in handlePermission; the two values
     * must stay distinct so a result reaches only one branch.
     */
    int location_request = 8;
    int storage_request = 9;


    String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected IModel createModel() {
        return null;
    }

    @Override
    public void fetchData() {

    }

    @Override
    public void fetchAllData() {

    }

    /**
     * Decides between asking and proceeding. With location missing and no rationale flag, it asks
     * for location under code 8. Otherwise it falls through to storage: storage missing with no
     * rationale flag asks under code 9, and every other case starts SplashAsyncTask at once.
     */
    @Override
    public void initialize(Activity activity, Bundle savedInstanceState) {
        super.initialize(activity, savedInstanceState);
        // Must precede the branches below, which read resources from act.
        act = activity;
        if (!hasPermissions(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION)){
            if(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)){
                if (!hasPermissions(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    if(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        new SplashAsyncTask(this).execute();
                    }else {
                        // The explanation string is formatted with the app title as its argument.
                        String exp_message = act.getResources().getString(R.string.gallery_permission_message, act.getResources().getText(R.string.app_title));
                        showPermissionExplainPopup(act,exp_message,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                storage_request);
                    }
                }else {
                    new SplashAsyncTask(this).execute();
                }
            }else {
                String exp_message = act.getResources().getString(R.string.locations_permission_message, act.getResources().getText(R.string.app_title));
                showPermissionExplainPopup(act,exp_message,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        location_request);
            }
        }else {
            if (!hasPermissions(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                if(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    new SplashAsyncTask(this).execute();
                }else {
                    String exp_message = act.getResources().getString(R.string.gallery_permission_message, act.getResources().getText(R.string.app_title));
                    showPermissionExplainPopup(act,exp_message,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            storage_request);
                }
            }else {
                new SplashAsyncTask(this).execute();
            }
        }
    }

    @Override
    public Object getModule() {
        return null;
    }

    /**
     * Continues the chain after the user answers a request. Example: code 8 denied with rationale
     * flag false goes to the same storage check as initialize, so the storage popup can follow a
     * location denial.
     */
    @Override
    public void handlePermission(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == location_request) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial.
            if (!(grantResults.length > 0) || !(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Both dialog creation and the rationale check need a live activity, so a detached
                // controller stops here.
                if (getActivity() == null) {
                    return;
                }
                // While the system still offers a rationale, the user gets a retry dialog instead
                // of moving on.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {

                    showRationaleDialog(act, act.getString(R.string.permission_denied_location), Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    if (!hasPermissions(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            new SplashAsyncTask(this).execute();
                        } else {
                            String exp_message = act.getResources().getString(R.string.gallery_permission_message, act.getResources().getText(R.string.app_title));
                            showPermissionExplainPopup(act, exp_message,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    storage_request);
                        }
                    } else {
                        new SplashAsyncTask(this).execute();
                    }
                }
            } else {
                // Location granted: the same storage check as in initialize decides between the
                // storage popup and the task.
                if (!hasPermissions(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        new SplashAsyncTask(this).execute();
                    } else {
                        String exp_message = act.getResources().getString(R.string.gallery_permission_message, act.getResources().getText(R.string.app_title));
                        showPermissionExplainPopup(act, exp_message,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                storage_request);
                    }
                } else {
                    new SplashAsyncTask(this).execute();
                }
            }
        }
        // A separate if rather than else; because the codes differ, at most one of the two blocks
        // runs per call.
        if (requestCode == storage_request) {
            // Storage granted starts the task; a denial with a rationale shows the retry dialog,
            // and a denial without one starts the task anyway.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new SplashAsyncTask(this).execute();
            } else {
                if (getActivity() == null) {return;}
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showRationaleDialog(act, act.getString(R.string.permission_denied_storage), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }else {
                    new SplashAsyncTask(this).execute();
                }
            }
        }
    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or no names
     * at all yields true, e.g. hasPermissions(ctx) with no permissions passed returns true.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds a non-cancelable dialog offering RETRY, which re-shows the explanation popup, or I'M
     * SURE, which continues without that permission.
     */
    private void showRationaleDialog(Context context, String message, final String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.permission_denied_title));
        builder.setMessage(message);
        builder.setCancelable(false);
        String positiveText = "RETRY";
        builder.setPositiveButton
                (positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Message and request code are chosen by comparing against the storage
                        // constant; any other permission maps to the location message and code 8.
                        String exp_message = act.getResources().getString(permission==Manifest.permission.WRITE_EXTERNAL_STORAGE ? R.string.gallery_permission_message : R.string.locations_permission_message, act.getResources().getText(R.string.app_title));
                        showPermissionExplainPopup(act,exp_message,
                                new String[]{permission},
                                permission==Manifest.permission.WRITE_EXTERNAL_STORAGE ? storage_request : location_request
                                );
                    }
                });
        String negativeText = "I'M SURE";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining location still leads to the storage check, while declining
                        // storage goes straight to the task.
                        if (permission == Manifest.permission.ACCESS_FINE_LOCATION){
                            if (!hasPermissions(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    new SplashAsyncTask(SplashController.this).execute();
                                } else {
                                    String exp_message = act.getResources().getString(R.string.gallery_permission_message, act.getResources().getText(R.string.app_title));
                                    showPermissionExplainPopup(act, exp_message,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            storage_request);
                                }
                            }else {
                                new SplashAsyncTask(SplashController.this).execute();
                            }
                        }else {
                            new SplashAsyncTask(SplashController.this).execute();
                        }

                        // Dismissed after the next step is started, so a popup shown above may
                        // appear before this dialog closes.
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reacts only to a return from the settings screen opened under SETTING_CHANGES_KEY; other
     * request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == UIUtils.SETTING_CHANGES_KEY) {
            WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // With neither Wi-Fi nor mobile data on, there is nothing to wait for, so the activity
            // closes.
            if (!wifi.isWifiEnabled() && !isDataEnabled()) {
                    getActivity().finish();
            } else {
                // Non-cancelable progress dialog; its Cancel button stops the polling timer and
                // closes the activity.
                timerDialog = new AlertDialog.Builder(getActivity()).setTitle("Finding Network")
                        .setMessage("Trying to connect...\n").setCancelable(false)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                timer.cancel();
                                getActivity().finish();
                                timerDialog.dismiss();
                            }
                        }).show();
                ((TextView)timerDialog.findViewById(android.R.id.message)).setTextSize(20);
                // 12000000/1000 is 12000 ms, so the network is polled once a second for about 12
                // seconds.
                timer = new CountDownTimer(12000000/1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Once a network is reported, polling stops, the task starts and the
                        // waiting dialog closes.
                        if (AppSettings.getInstance().isNetworkAvailable(getActivity())) {
                            cancel();
                            new SplashAsyncTask(SplashController.this).execute();
                            timerDialog.dismiss();
                        }
                        // Seconds left are truncated: 4500 ms gives 4, so the slow-connection text
                        // appears; 1500 ms gives 1, so both title and message switch to the
                        // not-found text.
                        if (millisUntilFinished/1000 < 5){
                            timerDialog.setMessage("Seems like your connection is too slow..\n");
                        }
                        if (millisUntilFinished/1000 < 2){
                            timerDialog.setTitle("Network not found!");
                            timerDialog.setMessage("Sorry, we are not able to detect any network. Please retry once you get a proper connection\n");
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Reaching the end without a network closes the activity along with the
                        // dialog.
                        cancel();
                        getActivity().finish();
                        timerDialog.dismiss();
                    }
                }.start();
            }
        }
    }

    /**
     * Reads the mobile-data setting through reflection. Any failure, such as the method being
     * absent, leaves the result false.
     */
    private boolean isDataEnabled() {
        boolean mobileDataEnabled = false; // Assume disabled
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Class.forName on the instance's own class name yields its runtime class.
            // getDeclaredMethod searches only methods declared on that exact class, not inherited
            // ones.
            Class<?> cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean) method.invoke(cm);
        } catch (Exception e) {
            // Private API not accessible; treat mobile data as disabled
        }
        return mobileDataEnabled;
    }

    /**
     * Shows a non-cancelable message whose only button, Ok, issues the runtime permission request
     * under request_code.
     */
    private void showPermissionExplainPopup(Context context, String message, final String[] permissions, final int request_code){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
                            // The context is cast to Activity; callers here pass act.
                            ActivityCompat.requestPermissions((Activity) context, permissions, request_code);
                            }}
                );
        AlertDialog alert = builder.create();
        alert.show();
    }

}
