package com.sybetix.android.krbtechtools;

import android.content.Intent;
import android.os.Bundle;

import com.ralravo.android.application.ui.activity.RalravoActivityBase;
import com.sybetix.android.krbtechtools.ui.controller.SplashController;

/**
 * The launcher: hosts SplashController (permissions, registration, then the business list or the
 * single business) and hands it the results its dialogs ask for.
 */
public class SplashActivity extends RalravoActivityBase {

    public SplashActivity() {
        super(new SplashController());
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        super.onSetContentView(savedInstanceState);
        setContentView(R.layout.screen_splash);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getController().onActivityResult(requestCode, resultCode, data);
    }
}
