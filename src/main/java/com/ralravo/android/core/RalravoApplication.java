package com.ralravo.android.core;

import android.app.Application;

/** The application object; the database opens lazily through DatabaseContext. */
public class RalravoApplication extends Application {

    private static RalravoApplication instance;

    public static RalravoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
