/*
 * Maps Application entities to the APPLICATION table. Unlike the LongKeyDao subclasses, it
 * implements the key methods itself, because the entity's id is a primitive long. The Properties
 * ordinals, createTable columns, values array and readEntity offsets must line up index for index.
 * attachEntity hands each attached entity the session, which its module list and delete depend on.
 */
package com.sybetix.android.database.model;

import android.database.Cursor;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "APPLICATION". */
public class ApplicationDao extends BaseDao<Application, Long> {

    /**
     * The same name is written literally in createTable, so the two must change together.
     */
    public static final String TABLENAME = "APPLICATION";

    /**
     * GlobalStyle is written to GLOBAL_STYLE as JSON text and parsed back on read.
     */
    private static final JsonConverter<GlobalStyle> GLOBAL_STYLE_CONVERTER = new JsonConverter<>(GlobalStyle.class);

    public static class Properties {
        /**
         * Id is long.class with a NOT NULL column, unlike the nullable Long keys of the other
         * tables.
         */
        public static final Property Id = new Property(0, long.class, "id", true, "_id");
        public static final Property Code = new Property(1, String.class, "code", false, "CODE");
        public static final Property Name = new Property(2, String.class, "name", false, "NAME");
        public static final Property AppType = new Property(3, String.class, "appType", false, "APP_TYPE");
        public static final Property NavigationType = new Property(4, String.class, "navigationType", false, "NAVIGATION_TYPE");
        public static final Property BusinessId = new Property(5, Long.class, "businessId", false, "BUSINESS_ID");
        public static final Property SyncCount = new Property(6, long.class, "syncCount", false, "SYNC_COUNT");
        public static final Property IsFetched = new Property(7, Boolean.class, "isFetched", false, "IS_FETCHED");
        public static final Property SigninEnabled = new Property(8, Boolean.class, "signinEnabled", false, "SIGNIN_ENABLED");
        public static final Property GlobalStyle = new Property(9, String.class, "globalStyle", false, "GLOBAL_STYLE");
    }

    public ApplicationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // IS_FETCHED and SIGNIN_ENABLED allow NULL so the entity's Booleans can stay null.
        // SYNC_COUNT is NOT NULL to match its primitive field.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"APPLICATION\" ("
                + "\"_id\" INTEGER PRIMARY KEY NOT NULL, "
                + "\"CODE\" TEXT, "
                + "\"NAME\" TEXT, "
                + "\"APP_TYPE\" TEXT, "
                + "\"NAVIGATION_TYPE\" TEXT, "
                + "\"BUSINESS_ID\" INTEGER, "
                + "\"SYNC_COUNT\" INTEGER NOT NULL, "
                + "\"IS_FETCHED\" INTEGER, "
                + "\"SIGNIN_ENABLED\" INTEGER, "
                + "\"GLOBAL_STYLE\" TEXT)");
    }

    @Override
    protected Object[] values(Application entity) {
        // Entries follow the ordinals. For example, index 6 is syncCount and index 9 is the
        // GlobalStyle JSON.
        return new Object[] {
                entity.getId(),
                entity.getCode(),
                entity.getName(),
                entity.getAppType(),
                entity.getNavigationType(),
                entity.getBusinessId(),
                entity.getSyncCount(),
                entity.getIsFetched(),
                entity.getSigninEnabled(),
                GLOBAL_STYLE_CONVERTER.convertToDatabaseValue(entity.getGlobalStyle())
        };
    }

    @Override
    protected Application newEntity() {
        return new Application();
    }

    @Override
    protected void readEntity(Cursor cursor, Application entity, int offset) {
        // The key column is NOT NULL, so getLong reads it straight into the primitive id.
        entity.setId(cursor.getLong(offset));
        entity.setCode(str(cursor, offset + 1));
        entity.setName(str(cursor, offset + 2));
        entity.setAppType(str(cursor, offset + 3));
        entity.setNavigationType(str(cursor, offset + 4));
        entity.setBusinessId(lng(cursor, offset + 5));
        entity.setSyncCount(cursor.getLong(offset + 6));
        // The nullable Boolean columns go through bool, while the NOT NULL booleans in other DAOs
        // are read with getShort.
        entity.setIsFetched(bool(cursor, offset + 7));
        entity.setSigninEnabled(bool(cursor, offset + 8));
        entity.setGlobalStyle(GLOBAL_STYLE_CONVERTER.convertToEntityProperty(str(cursor, offset + 9)));
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Returns the boxed key read from the _id column at offset.
        return lng(cursor, offset);
    }

    @Override
    protected Long updateKeyAfterInsert(Application entity, long rowId) {
        // Writes the row id back into the entity, so getId returns the stored key after insert.
        // For example, rowId 42 sets id to 42 and returns 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Application entity) {
        // Returns null only for a null entity. Otherwise it returns the primitive id, which is 0
        // if never set.
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean hasKey(Application entity) {
        // Always true, because a primitive id cannot be absent, so an id of 0 still counts as a
        // key.
        return true;
    }

    @Override
    protected final void attachEntity(Application entity) {
        // The method is final, so subclasses cannot skip the hand-off. The base attach runs first,
        // and then the entity receives the session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }
}
