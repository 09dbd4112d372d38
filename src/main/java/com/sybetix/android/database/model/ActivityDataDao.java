/*
 * Persists ActivityData rows in ACTIVITY_DATA for greenDAO. The Properties ordinals, the column
 * order in createTable, the values array and the readEntity offsets must stay aligned index for
 * index, so adding a column means touching all four. Unlike the ATOM and APP_INFO tables, this
 * table's key column is AUTOINCREMENT.
 */
package com.sybetix.android.database.model;

import android.database.Cursor;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "ACTIVITY_DATA". */
public class ActivityDataDao extends LongKeyDao<ActivityData> {

    /**
     * The same name is written literally in createTable, so the two must change together.
     */
    public static final String TABLENAME = "ACTIVITY_DATA";

    /**
     * Duration and IsAuthenticated use primitive types to match their NOT NULL columns. Every
     * other column is nullable.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
        public static final Property StartTime = new Property(2, String.class, "startTime", false, "START_TIME");
        public static final Property Duration = new Property(3, long.class, "duration", false, "DURATION");
        public static final Property BusinessId = new Property(4, String.class, "businessId", false, "BUSINESS_ID");
        public static final Property ApplicationId = new Property(5, String.class, "applicationId", false, "APPLICATION_ID");
        public static final Property ModuleId = new Property(6, String.class, "moduleId", false, "MODULE_ID");
        public static final Property SubModuleId = new Property(7, String.class, "subModuleId", false, "SUB_MODULE_ID");
        public static final Property ItemId = new Property(8, Long.class, "itemId", false, "ITEM_ID");
        public static final Property IsAuthenticated = new Property(9, boolean.class, "isAuthenticated", false, "IS_AUTHENTICATED");
    }

    public ActivityDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // In SQLite, AUTOINCREMENT hands out ids larger than any used before in the table, even
        // after rows are deleted, so ids are never reused.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"ACTIVITY_DATA\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"NAME\" TEXT, "
                + "\"START_TIME\" TEXT, "
                + "\"DURATION\" INTEGER NOT NULL, "
                + "\"BUSINESS_ID\" TEXT, "
                + "\"APPLICATION_ID\" TEXT, "
                + "\"MODULE_ID\" TEXT, "
                + "\"SUB_MODULE_ID\" TEXT, "
                + "\"ITEM_ID\" INTEGER, "
                + "\"IS_AUTHENTICATED\" INTEGER NOT NULL)");
    }

    @Override
    protected Object[] values(ActivityData entity) {
        // Entries follow the ordinals. For example, index 3 is duration and index 9 is
        // isAuthenticated.
        return new Object[] {
                entity.getId(),
                entity.getName(),
                entity.getStartTime(),
                entity.getDuration(),
                entity.getBusinessId(),
                entity.getApplicationId(),
                entity.getModuleId(),
                entity.getSubModuleId(),
                entity.getItemId(),
                entity.getIsAuthenticated()
        };
    }

    @Override
    protected ActivityData newEntity() {
        return new ActivityData();
    }

    @Override
    protected void readEntity(Cursor cursor, ActivityData entity, int offset) {
        // offset points at _id, and each field is read at offset plus its ordinal; for example,
        // itemId is read at offset + 8.
        entity.setId(lng(cursor, offset));
        entity.setName(str(cursor, offset + 1));
        entity.setStartTime(str(cursor, offset + 2));
        // DURATION cannot be NULL, so getLong reads it straight into the primitive field.
        entity.setDuration(cursor.getLong(offset + 3));
        entity.setBusinessId(str(cursor, offset + 4));
        entity.setApplicationId(str(cursor, offset + 5));
        entity.setModuleId(str(cursor, offset + 6));
        entity.setSubModuleId(str(cursor, offset + 7));
        entity.setItemId(lng(cursor, offset + 8));
        // A nonzero short means true. The column is NOT NULL, so there is no null case to handle.
        entity.setIsAuthenticated(cursor.getShort(offset + 9) != 0);
    }
}
