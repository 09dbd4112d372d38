/*
 * Maps BusinessLocationData to its seven-column table. values() gives the row in Properties order,
 * which BaseDao binds to parameters 1 to 7, and readEntity reads the same order back from offset
 * to offset+6. Properties, createTable, values() and readEntity must therefore all change
 * together.
 */
package com.sybetix.android.database.model;

import android.database.Cursor;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "BUSINESS_LOCATION_DATA". */
public class BusinessLocationDataDao extends LongKeyDao<BusinessLocationData> {

    public static final String TABLENAME = "BUSINESS_LOCATION_DATA";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * This is the property that Catalog uses in its where clauses when it loads or deletes
         * locations.
         */
        public static final Property CatalogId = new Property(1, Long.class, "catalogId", false, "CATALOG_ID");
        public static final Property Name = new Property(2, String.class, "name", false, "NAME");
        public static final Property Address = new Property(3, String.class, "address", false, "ADDRESS");
        public static final Property PhoneNumber = new Property(4, String.class, "phoneNumber", false, "PHONE_NUMBER");
        public static final Property Latitude = new Property(5, Double.class, "latitude", false, "LATITUDE");
        public static final Property Longitude = new Property(6, Double.class, "longitude", false, "LONGITUDE");
    }

    public BusinessLocationDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted row. An entity inserted with
        // a null id gets a new id.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"BUSINESS_LOCATION_DATA\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"CATALOG_ID\" INTEGER, "
                + "\"NAME\" TEXT, "
                + "\"ADDRESS\" TEXT, "
                + "\"PHONE_NUMBER\" TEXT, "
                + "\"LATITUDE\" REAL, "
                + "\"LONGITUDE\" REAL)");
    }

    @Override
    protected Object[] values(BusinessLocationData entity) {
        // Entries may be null, which BaseDao binds as SQL NULL. Strings are bound as text, Doubles
        // as real and Longs as integers.
        return new Object[] {
                entity.getId(),
                entity.getCatalogId(),
                entity.getName(),
                entity.getAddress(),
                entity.getPhoneNumber(),
                entity.getLatitude(),
                entity.getLongitude()
        };
    }

    @Override
    protected BusinessLocationData newEntity() {
        return new BusinessLocationData();
    }

    @Override
    protected void readEntity(Cursor cursor, BusinessLocationData entity, int offset) {
        // Example: with offset 0, LATITUDE is read at column 5 and LONGITUDE at column 6, matching
        // ordinals 5 and 6 in Properties.
        entity.setId(lng(cursor, offset));
        entity.setCatalogId(lng(cursor, offset + 1));
        entity.setName(str(cursor, offset + 2));
        entity.setAddress(str(cursor, offset + 3));
        entity.setPhoneNumber(str(cursor, offset + 4));
        entity.setLatitude(dbl(cursor, offset + 5));
        entity.setLongitude(dbl(cursor, offset + 6));
    }
}
