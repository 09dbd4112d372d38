/*
 * Maps Catalog to a fifteen-column table. Scalar fields go straight into columns. The type, order,
 * contact, schedule and the three lists are each turned into one TEXT value by a JsonConverter on
 * write and parsed back on read. values() and readEntity follow the Properties ordinals.
 * attachEntity gives each entity the session that Catalog.getLocations needs. Locations are not
 * written here; they live in BUSINESS_LOCATION_DATA.
 */
package com.sybetix.android.database.model;

import android.database.Cursor;
import java.util.List;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "CATALOG". */
public class CatalogDao extends LongKeyDao<Catalog> {

    public static final String TABLENAME = "CATALOG";

    /**
     * Static converters, one per nested field, shared by all CatalogDao instances. The list
     * converters come from JsonConverter.listOf for their element class.
     */
    private static final JsonConverter<CatalogType> CATALOG_TYPE_CONVERTER = new JsonConverter<>(CatalogType.class);
    private static final JsonConverter<CatalogOrder> CATALOG_ORDER_CONVERTER = new JsonConverter<>(CatalogOrder.class);
    private static final JsonConverter<Contact> CONTACT_CONVERTER = new JsonConverter<>(Contact.class);
    private static final JsonConverter<Schedule> SCHEDULE_CONVERTER = new JsonConverter<>(Schedule.class);
    private static final JsonConverter<List<ImageContent>> CONTENTS_CONVERTER = JsonConverter.listOf(ImageContent.class);
    private static final JsonConverter<List<Price>> PRICES_CONVERTER = JsonConverter.listOf(Price.class);
    private static final JsonConverter<List<Field>> FIELDS_CONVERTER = JsonConverter.listOf(Field.class);

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property ModuleId = new Property(1, String.class, "moduleId", false, "MODULE_ID");
        public static final Property CreatedOn = new Property(2, String.class, "createdOn", false, "CREATED_ON");
        public static final Property Title = new Property(3, String.class, "title", false, "TITLE");
        public static final Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public static final Property Url = new Property(5, String.class, "url", false, "URL");
        public static final Property RssFeed = new Property(6, String.class, "rssFeed", false, "RSS_FEED");
        /**
         * Uses primitive boolean.class to match the NOT NULL column and Catalog's primitive field.
         */
        public static final Property PlaylistEnabled = new Property(7, boolean.class, "playlistEnabled", false, "PLAYLIST_ENABLED");
        /**
         * The JSON-backed properties are String-typed because the database holds the converted
         * text, not the objects.
         */
        public static final Property CatalogType = new Property(8, String.class, "catalogType", false, "CATALOG_TYPE");
        public static final Property CatalogOrder = new Property(9, String.class, "catalogOrder", false, "CATALOG_ORDER");
        public static final Property Contact = new Property(10, String.class, "contact", false, "CONTACT");
        public static final Property Schedule = new Property(11, String.class, "schedule", false, "SCHEDULE");
        public static final Property Contents = new Property(12, String.class, "contents", false, "CONTENTS");
        public static final Property Prices = new Property(13, String.class, "prices", false, "PRICES");
        public static final Property Fields = new Property(14, String.class, "fields", false, "FIELDS");
    }

    public CatalogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // _id has no AUTOINCREMENT, so a supplied catalog id is kept as the row key.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"CATALOG\" ("
                + "\"_id\" INTEGER PRIMARY KEY, "
                + "\"MODULE_ID\" TEXT, "
                + "\"CREATED_ON\" TEXT, "
                + "\"TITLE\" TEXT, "
                + "\"DESCRIPTION\" TEXT, "
                + "\"URL\" TEXT, "
                + "\"RSS_FEED\" TEXT, "
                + "\"PLAYLIST_ENABLED\" INTEGER NOT NULL, "
                + "\"CATALOG_TYPE\" TEXT, "
                + "\"CATALOG_ORDER\" TEXT, "
                + "\"CONTACT\" TEXT, "
                + "\"SCHEDULE\" TEXT, "
                + "\"CONTENTS\" TEXT, "
                + "\"PRICES\" TEXT, "
                + "\"FIELDS\" TEXT)");
    }

    @Override
    protected Object[] values(Catalog entity) {
        // The order must match Properties. For example, the contents list is converted to text at
        // index 12 and bound as parameter 13 by BaseDao.
        return new Object[] {
                entity.getId(),
                entity.getModuleId(),
                entity.getCreatedOn(),
                entity.getTitle(),
                entity.getDescription(),
                entity.getUrl(),
                entity.getRssFeed(),
                entity.getPlaylistEnabled(),
                CATALOG_TYPE_CONVERTER.convertToDatabaseValue(entity.getCatalogType()),
                CATALOG_ORDER_CONVERTER.convertToDatabaseValue(entity.getCatalogOrder()),
                CONTACT_CONVERTER.convertToDatabaseValue(entity.getContact()),
                SCHEDULE_CONVERTER.convertToDatabaseValue(entity.getSchedule()),
                CONTENTS_CONVERTER.convertToDatabaseValue(entity.getContents()),
                PRICES_CONVERTER.convertToDatabaseValue(entity.getPrices()),
                FIELDS_CONVERTER.convertToDatabaseValue(entity.getFields())
        };
    }

    @Override
    protected Catalog newEntity() {
        return new Catalog();
    }

    @Override
    protected void readEntity(Cursor cursor, Catalog entity, int offset) {
        // Each column is read at offset plus its Properties ordinal. JSON columns are first read
        // as nullable text with str() and then passed to their converter.
        entity.setId(lng(cursor, offset));
        entity.setModuleId(str(cursor, offset + 1));
        entity.setCreatedOn(str(cursor, offset + 2));
        entity.setTitle(str(cursor, offset + 3));
        entity.setDescription(str(cursor, offset + 4));
        entity.setUrl(str(cursor, offset + 5));
        entity.setRssFeed(str(cursor, offset + 6));
        // Read with getShort and no null check, since the column is NOT NULL and the field is
        // primitive. Any non-zero value gives true.
        entity.setPlaylistEnabled(cursor.getShort(offset + 7) != 0);
        entity.setCatalogType(CATALOG_TYPE_CONVERTER.convertToEntityProperty(str(cursor, offset + 8)));
        entity.setCatalogOrder(CATALOG_ORDER_CONVERTER.convertToEntityProperty(str(cursor, offset + 9)));
        entity.setContact(CONTACT_CONVERTER.convertToEntityProperty(str(cursor, offset + 10)));
        entity.setSchedule(SCHEDULE_CONVERTER.convertToEntityProperty(str(cursor, offset + 11)));
        // Example: with offset 0, the contents JSON sits in column 12 and becomes a
        // List<ImageContent> through CONTENTS_CONVERTER.
        entity.setContents(CONTENTS_CONVERTER.convertToEntityProperty(str(cursor, offset + 12)));
        entity.setPrices(PRICES_CONVERTER.convertToEntityProperty(str(cursor, offset + 13)));
        entity.setFields(FIELDS_CONVERTER.convertToEntityProperty(str(cursor, offset + 14)));
    }

    /**
     * Runs AbstractDao's attach first, then hands this DAO's session to the entity so that
     * getLocations can query. Because the method is final, subclasses cannot skip this step.
     */
    @Override
    protected final void attachEntity(Catalog entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }
}
