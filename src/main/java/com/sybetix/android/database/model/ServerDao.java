/*
 * Maps Server to the SERVER table. Each column has a Property index, a place in createTable, a
 * slot in values() and an offset in readEntity, and all four must agree. Key handling comes from
 * LongKeyDao, so a Server without an id gets an autoincrement row id on insert.
 */
package com.sybetix.android.database.model;

import android.database.Cursor;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "SERVER". */
public class ServerDao extends LongKeyDao<Server> {

    /**
     * Table name as used in createTable.
     */
    public static final String TABLENAME = "SERVER";

    public static class Properties {
        /**
         * Index 0 is the "_id" key column, so column 0 must stay the key.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Address = new Property(1, String.class, "address", false, "ADDRESS");
        public static final Property Protocol = new Property(2, String.class, "protocol", false, "PROTOCOL");
        /**
         * Integer type, matching the nullable INTEGER PORT column.
         */
        public static final Property Port = new Property(3, Integer.class, "port", false, "PORT");
        public static final Property Version = new Property(4, String.class, "version", false, "VERSION");
    }

    public ServerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists is a no-op instead of an SQL
        // error. AUTOINCREMENT lets the row id be assigned when the id is null.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"SERVER\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"ADDRESS\" TEXT, "
                + "\"PROTOCOL\" TEXT, "
                + "\"PORT\" INTEGER, "
                + "\"VERSION\" TEXT)");
    }

    @Override
    protected Object[] values(Server entity) {
        // Order must match the Property indexes: id, address, protocol, port, version.
        return new Object[] {
                entity.getId(),
                entity.getAddress(),
                entity.getProtocol(),
                entity.getPort(),
                entity.getVersion()
        };
    }

    @Override
    protected Server newEntity() {
        return new Server();
    }

    @Override
    protected void readEntity(Cursor cursor, Server entity, int offset) {
        // Offsets count from the entity's first column in the cursor.
        entity.setId(lng(cursor, offset));
        entity.setAddress(str(cursor, offset + 1));
        entity.setProtocol(str(cursor, offset + 2));
        // Read with the inherited integer helper into the boxed port field.
        entity.setPort(integer(cursor, offset + 3));
        entity.setVersion(str(cursor, offset + 4));
    }
}
