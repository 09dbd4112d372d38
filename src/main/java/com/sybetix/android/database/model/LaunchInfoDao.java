/*
 * Maps LaunchInfo to the LAUNCH_INFO table. The Property indexes, the columns in createTable, the
 * slots in values() and the offsets in readEntity all name the same three columns in the same
 * order. Key handling comes from LongKeyDao.
 */
package com.sybetix.android.database.model;

import android.database.Cursor;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "LAUNCH_INFO". */
public class LaunchInfoDao extends LongKeyDao<LaunchInfo> {

    /**
     * Table name as used in createTable.
     */
    public static final String TABLENAME = "LAUNCH_INFO";

    public static class Properties {
        /**
         * Index 0 is the "_id" key column, so column 0 must stay the key.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property LaunchBusinessId = new Property(1, String.class, "launchBusinessId", false, "LAUNCH_BUSINESS_ID");
        public static final Property LaunchAppId = new Property(2, String.class, "launchAppId", false, "LAUNCH_APP_ID");
    }

    public LaunchInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists is a no-op instead of an SQL
        // error.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"LAUNCH_INFO\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"LAUNCH_BUSINESS_ID\" TEXT, "
                + "\"LAUNCH_APP_ID\" TEXT)");
    }

    @Override
    protected Object[] values(LaunchInfo entity) {
        // The order must match the Property indexes: id, business id, app id.
        return new Object[] {
                entity.getId(),
                entity.getLaunchBusinessId(),
                entity.getLaunchAppId()
        };
    }

    @Override
    protected LaunchInfo newEntity() {
        return new LaunchInfo();
    }

    @Override
    protected void readEntity(Cursor cursor, LaunchInfo entity, int offset) {
        // Offsets count from the first column of this entity in the cursor, so the same mapping
        // works when the columns do not start at 0.
        entity.setId(lng(cursor, offset));
        entity.setLaunchBusinessId(str(cursor, offset + 1));
        entity.setLaunchAppId(str(cursor, offset + 2));
    }
}
