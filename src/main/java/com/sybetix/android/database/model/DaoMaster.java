/*
 * Defines the database schema as a whole. createAllTables and dropAllTables run each table's DDL.
 * The constructor registers every DAO class so that greenDAO builds a config for it, and
 * newSession hands those configs to a DaoSession. OpenHelper ties all this to Android's database
 * open lifecycle. Adding a table means adding it to TABLES, createAllTables, the constructor and
 * DaoSession.
 */
package com.sybetix.android.database.model;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** Schema of the app database: creates every table and opens sessions. */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes OpenHelper.onUpgrade run the next time an existing database is opened.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Lists the same twelve tables as createAllTables; dropAllTables drops only the names listed
     * here.
     */
    private static final String[] TABLES = {TokenDao.TABLENAME, LaunchInfoDao.TABLENAME, ModuleDao.TABLENAME,
            ApplicationDao.TABLENAME, ATOMDao.TABLENAME, ActivityDataDao.TABLENAME, AppInfoDao.TABLENAME,
            CatalogDao.TABLENAME, ClassificationDao.TABLENAME, ServerDao.TABLENAME,
            BusinessLocationDataDao.TABLENAME, ApplicationPreferenceDao.TABLENAME};

    public static void createAllTables(Database db, boolean ifNotExists) {
        TokenDao.createTable(db, ifNotExists);
        LaunchInfoDao.createTable(db, ifNotExists);
        ModuleDao.createTable(db, ifNotExists);
        ApplicationDao.createTable(db, ifNotExists);
        ATOMDao.createTable(db, ifNotExists);
        ActivityDataDao.createTable(db, ifNotExists);
        AppInfoDao.createTable(db, ifNotExists);
        CatalogDao.createTable(db, ifNotExists);
        ClassificationDao.createTable(db, ifNotExists);
        ServerDao.createTable(db, ifNotExists);
        BusinessLocationDataDao.createTable(db, ifNotExists);
        ApplicationPreferenceDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        for (String table : TABLES) {
            // With ifExists, IF EXISTS is added, so a table missing from an older file does not
            // make DROP fail.
            db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + table + "\"");
        }
    }

    /**
     * Registration must cover every DAO that DaoSession builds, because DaoSession looks up each
     * DAO's config in daoConfigMap.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(TokenDao.class);
        registerDaoClass(LaunchInfoDao.class);
        registerDaoClass(ModuleDao.class);
        registerDaoClass(ApplicationDao.class);
        registerDaoClass(ATOMDao.class);
        registerDaoClass(ActivityDataDao.class);
        registerDaoClass(AppInfoDao.class);
        registerDaoClass(CatalogDao.class);
        registerDaoClass(ClassificationDao.class);
        registerDaoClass(ServerDao.class);
        registerDaoClass(BusinessLocationDataDao.class);
        registerDaoClass(ApplicationPreferenceDao.class);
    }

    @Override
    public DaoSession newSession() {
        // A default session uses a per-session identity scope, so loading the same key twice in
        // one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables on first open; a schema change drops and recreates them (the data is a server cache). */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Everything is dropped first with IF EXISTS, so that onCreate rebuilds from an empty
            // schema whatever the old version held.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
