/*
 * Maps Classification to a six-column table. values() lists the fields in Properties order for
 * BaseDao to bind, and readEntity reads them back from the cursor offset. The catalogType object
 * passes through a JsonConverter in both directions.
 */
package com.sybetix.android.database.model;

import android.database.Cursor;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "CLASSIFICATION". */
public class ClassificationDao extends LongKeyDao<Classification> {

    public static final String TABLENAME = "CLASSIFICATION";

    /**
     * This DAO's own static converter instance, separate from CatalogDao's converter for the same
     * CatalogType class.
     */
    private static final JsonConverter<CatalogType> CATALOG_TYPE_CONVERTER = new JsonConverter<>(CatalogType.class);

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property ModuleId = new Property(1, String.class, "moduleId", false, "MODULE_ID");
        public static final Property CreatedOn = new Property(2, String.class, "createdOn", false, "CREATED_ON");
        public static final Property Name = new Property(3, String.class, "name", false, "NAME");
        public static final Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        /**
         * String-typed because the column holds the JSON text of the CatalogType.
         */
        public static final Property CatalogType = new Property(5, String.class, "catalogType", false, "CATALOG_TYPE");
    }

    public ClassificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // The key is INTEGER PRIMARY KEY without AUTOINCREMENT, so the supplied classification id
        // becomes the row id.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"CLASSIFICATION\" ("
                + "\"_id\" INTEGER PRIMARY KEY, "
                + "\"MODULE_ID\" TEXT, "
                + "\"CREATED_ON\" TEXT, "
                + "\"NAME\" TEXT, "
                + "\"DESCRIPTION\" TEXT, "
                + "\"CATALOG_TYPE\" TEXT)");
    }

    @Override
    protected Object[] values(Classification entity) {
        // Five plain values plus the converted type text. Index 5 is bound as parameter 6 and read
        // back at offset+5.
        return new Object[] {
                entity.getId(),
                entity.getModuleId(),
                entity.getCreatedOn(),
                entity.getName(),
                entity.getDescription(),
                CATALOG_TYPE_CONVERTER.convertToDatabaseValue(entity.getCatalogType())
        };
    }

    @Override
    protected Classification newEntity() {
        return new Classification();
    }

    @Override
    protected void readEntity(Cursor cursor, Classification entity, int offset) {
        // Every column goes through a null-aware helper, so a NULL in the row leaves the field
        // null instead of 0 or an empty value.
        entity.setId(lng(cursor, offset));
        entity.setModuleId(str(cursor, offset + 1));
        entity.setCreatedOn(str(cursor, offset + 2));
        entity.setName(str(cursor, offset + 3));
        entity.setDescription(str(cursor, offset + 4));
        entity.setCatalogType(CATALOG_TYPE_CONVERTER.convertToEntityProperty(str(cursor, offset + 5)));
    }
}
