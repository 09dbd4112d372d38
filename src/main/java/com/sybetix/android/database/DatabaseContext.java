package com.sybetix.android.database;

import android.content.Context;

import com.ralravo.android.core.RalravoApplication;
import com.sybetix.android.database.model.DaoMaster;
import com.sybetix.android.database.model.DaoSession;
import com.sybetix.android.krbtechtools.R;

/** Process-wide greenDAO session on the app database, opened lazily from the application object. */
public class DatabaseContext {
    private static final DatabaseContext DATABASE_CONTEXT = new DatabaseContext();
    private Context context;
    private DaoSession daoSession;

    public static DatabaseContext getInstance() {
        return DATABASE_CONTEXT;
    }

    public synchronized DaoSession getDaoSession() {
        Context app = RalravoApplication.getInstance();
        // A new application object (a fresh process, or a new test) gets its own database.
        if (daoSession == null || app != context) {
            if (daoSession != null) {
                daoSession.getDatabase().close();
            }
            context = app;
            daoSession = new DaoMaster(new DaoMaster.OpenHelper(app, app.getString(R.string.db_name)).getWritableDb()).newSession();
        }
        return daoSession;
    }
}
