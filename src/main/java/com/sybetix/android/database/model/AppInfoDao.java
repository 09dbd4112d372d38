/*
 * Maps AppInfo to the three-column APP_INFO table. The Properties ordinals, the column order, the
 * values array and the readEntity offsets all line up as id, name, type.
 */
package com.sybetix.android.database.model;

import android.database.Cursor;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "APP_INFO". */
public class AppInfoDao extends LongKeyDao<AppInfo> {

    /**
     * The same name is written literally in createTable, so the two must change together.
     */
    public static final String TABLENAME = "APP_INFO";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
        public static final Property Type = new Property(2, String.class, "type", false, "TYPE");
    }

    public AppInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so a non-null id carried by the entity
        // is stored as given.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"APP_INFO\" ("
                + "\"_id\" INTEGER PRIMARY KEY, "
                + "\"NAME\" TEXT, "
                + "\"TYPE\" TEXT)");
    }

    @Override
    protected Object[] values(AppInfo entity) {
        return new Object[] {
                entity.getId(),
                entity.getName(),
                entity.getType()
        };
    }

    @Override
    protected AppInfo newEntity() {
        return new AppInfo();
    }

    @Override
    protected void readEntity(Cursor cursor, AppInfo entity, int offset) {
        // offset is where _id sits, and name and type follow at offset + 1 and offset + 2.
        entity.setId(lng(cursor, offset));
        entity.setName(str(cursor, offset + 1));
        entity.setType(str(cursor, offset + 2));
    }
}
