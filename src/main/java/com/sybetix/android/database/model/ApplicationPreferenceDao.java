/*
 * Maps ApplicationPreference to a two-column table. values() lists the id and the flag in
 * Properties order for BaseDao to bind. readEntity fills a fresh entity from the cursor columns,
 * starting at the given offset.
 */
package com.sybetix.android.database.model;

import android.database.Cursor;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "APPLICATION_PREFERENCE". */
public class ApplicationPreferenceDao extends LongKeyDao<ApplicationPreference> {

    public static final String TABLENAME = "APPLICATION_PREFERENCE";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Subscribed = new Property(1, Boolean.class, "subscribed", false, "SUBSCRIBED");
    }

    public ApplicationPreferenceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so the supplied application id is the
        // row id. SQLite assigns an id only when it is null.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"APPLICATION_PREFERENCE\" ("
                + "\"_id\" INTEGER PRIMARY KEY, "
                + "\"SUBSCRIBED\" INTEGER)");
    }

    @Override
    protected Object[] values(ApplicationPreference entity) {
        return new Object[] {
                entity.getId(),
                entity.getSubscribed()
        };
    }

    @Override
    protected ApplicationPreference newEntity() {
        return new ApplicationPreference();
    }

    @Override
    protected void readEntity(Cursor cursor, ApplicationPreference entity, int offset) {
        entity.setId(lng(cursor, offset));
        // bool keeps a NULL column as null, so a preference that was never set reads back as null
        // rather than false.
        entity.setSubscribed(bool(cursor, offset + 1));
    }
}
