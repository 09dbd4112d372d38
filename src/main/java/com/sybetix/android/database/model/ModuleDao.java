/*
 * Maps Module to the MODULE table. For each column, the Property index, its place in createTable,
 * its slot in values() and its offset in readEntity must agree. Scalars are stored directly. The
 * nine nested objects pass through static JsonConverter instances into TEXT columns on write and
 * come back on read. The key is the module's own string id, not a SQLite row id. attachEntity
 * hands the DAO's session to each entity so its lazy lists can query.
 */
package com.sybetix.android.database.model;

import android.database.Cursor;
import java.util.List;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "MODULE". */
public class ModuleDao extends BaseDao<Module, String> {

    /**
     * Table name as used in createTable.
     */
    public static final String TABLENAME = "MODULE";

    /**
     * Static and stateless apart from their Type, so all DAO instances share them.
     */
    private static final JsonConverter<Navigation> NAVIGATION_CONVERTER = new JsonConverter<>(Navigation.class);
    private static final JsonConverter<Access> ACCESS_CONVERTER = new JsonConverter<>(Access.class);
    private static final JsonConverter<ARS> ARS_CONVERTER = new JsonConverter<>(ARS.class);
    private static final JsonConverter<Web> WEB_CONVERTER = new JsonConverter<>(Web.class);
    /**
     * listOf keeps the Page element type, so reading yields Page objects in the list.
     */
    private static final JsonConverter<List<Page>> PAGES_CONVERTER = JsonConverter.listOf(Page.class);
    private static final JsonConverter<Catalog> CATALOG_CONVERTER = new JsonConverter<>(Catalog.class);
    private static final JsonConverter<Classification> CLASSIFICATION_CONVERTER = new JsonConverter<>(Classification.class);
    private static final JsonConverter<Contact> CONTACT_CONVERTER = new JsonConverter<>(Contact.class);
    private static final JsonConverter<ImageContent> BODY_BACKGROUND_CONTENT_CONVERTER = new JsonConverter<>(ImageContent.class);

    public static class Properties {
        /**
         * Text key marked as the primary key; it is given by the module, not generated.
         */
        public static final Property Id = new Property(0, String.class, "id", true, "ID");
        public static final Property ApplicationId = new Property(1, Long.class, "applicationId", false, "APPLICATION_ID");
        public static final Property ParentId = new Property(2, String.class, "parentId", false, "PARENT_ID");
        public static final Property Position = new Property(3, Integer.class, "position", false, "POSITION");
        public static final Property Type = new Property(4, String.class, "type", false, "TYPE");
        public static final Property Title = new Property(5, String.class, "title", false, "TITLE");
        public static final Property Name = new Property(6, String.class, "name", false, "NAME");
        /**
         * Primitive boolean type, matching the NOT NULL column.
         */
        public static final Property Enabled = new Property(7, boolean.class, "enabled", false, "ENABLED");
        public static final Property SigninEnabled = new Property(8, Boolean.class, "signinEnabled", false, "SIGNIN_ENABLED");
        public static final Property IsFetched = new Property(9, Boolean.class, "isFetched", false, "IS_FETCHED");
        public static final Property SyncCount = new Property(10, long.class, "syncCount", false, "SYNC_COUNT");
        /**
         * The JSON-backed properties are declared String because the column holds the converter's
         * text.
         */
        public static final Property Navigation = new Property(11, String.class, "navigation", false, "NAVIGATION");
        public static final Property Access = new Property(12, String.class, "access", false, "ACCESS");
        public static final Property ARS = new Property(13, String.class, "ARS", false, "ARS");
        public static final Property Web = new Property(14, String.class, "web", false, "WEB");
        public static final Property Pages = new Property(15, String.class, "pages", false, "PAGES");
        public static final Property Catalog = new Property(16, String.class, "catalog", false, "CATALOG");
        public static final Property Classification = new Property(17, String.class, "classification", false, "CLASSIFICATION");
        public static final Property Contact = new Property(18, String.class, "contact", false, "CONTACT");
        public static final Property BodyBackgroundContent = new Property(19, String.class, "bodyBackgroundContent", false, "BODY_BACKGROUND_CONTENT");
    }

    public ModuleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // ENABLED and SYNC_COUNT are NOT NULL because their fields are primitives; the remaining
        // columns allow NULL.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"MODULE\" ("
                + "\"ID\" TEXT PRIMARY KEY NOT NULL, "
                + "\"APPLICATION_ID\" INTEGER, "
                + "\"PARENT_ID\" TEXT, "
                + "\"POSITION\" INTEGER, "
                + "\"TYPE\" TEXT, "
                + "\"TITLE\" TEXT, "
                + "\"NAME\" TEXT, "
                + "\"ENABLED\" INTEGER NOT NULL, "
                + "\"SIGNIN_ENABLED\" INTEGER, "
                + "\"IS_FETCHED\" INTEGER, "
                + "\"SYNC_COUNT\" INTEGER NOT NULL, "
                + "\"NAVIGATION\" TEXT, "
                + "\"ACCESS\" TEXT, "
                + "\"ARS\" TEXT, "
                + "\"WEB\" TEXT, "
                + "\"PAGES\" TEXT, "
                + "\"CATALOG\" TEXT, "
                + "\"CLASSIFICATION\" TEXT, "
                + "\"CONTACT\" TEXT, "
                + "\"BODY_BACKGROUND_CONTENT\" TEXT)");
    }

    @Override
    protected Object[] values(Module entity) {
        // Slots follow the Property indexes 0 to 19; the last nine slots are JSON text from the
        // converters.
        return new Object[] {
                entity.getId(),
                entity.getApplicationId(),
                entity.getParentId(),
                entity.getPosition(),
                entity.getType(),
                entity.getTitle(),
                entity.getName(),
                entity.getEnabled(),
                entity.getSigninEnabled(),
                entity.getIsFetched(),
                entity.getSyncCount(),
                NAVIGATION_CONVERTER.convertToDatabaseValue(entity.getNavigation()),
                ACCESS_CONVERTER.convertToDatabaseValue(entity.getAccess()),
                ARS_CONVERTER.convertToDatabaseValue(entity.getARS()),
                WEB_CONVERTER.convertToDatabaseValue(entity.getWeb()),
                PAGES_CONVERTER.convertToDatabaseValue(entity.getPages()),
                CATALOG_CONVERTER.convertToDatabaseValue(entity.getCatalog()),
                CLASSIFICATION_CONVERTER.convertToDatabaseValue(entity.getClassification()),
                CONTACT_CONVERTER.convertToDatabaseValue(entity.getContact()),
                BODY_BACKGROUND_CONTENT_CONVERTER.convertToDatabaseValue(entity.getBodyBackgroundContent())
        };
    }

    @Override
    protected Module newEntity() {
        return new Module();
    }

    @Override
    protected void readEntity(Cursor cursor, Module entity, int offset) {
        // Every index is offset plus the column's Property index.
        entity.setId(str(cursor, offset));
        entity.setApplicationId(lng(cursor, offset + 1));
        entity.setParentId(str(cursor, offset + 2));
        entity.setPosition(integer(cursor, offset + 3));
        entity.setType(str(cursor, offset + 4));
        entity.setTitle(str(cursor, offset + 5));
        entity.setName(str(cursor, offset + 6));
        // Read directly, with no null check, since the column is NOT NULL; any nonzero value is
        // true.
        entity.setEnabled(cursor.getShort(offset + 7) != 0);
        entity.setSigninEnabled(bool(cursor, offset + 8));
        entity.setIsFetched(bool(cursor, offset + 9));
        // Read as a primitive long, matching the NOT NULL SYNC_COUNT column.
        entity.setSyncCount(cursor.getLong(offset + 10));
        // A NULL column gives a null Navigation; otherwise the text is parsed as JSON.
        entity.setNavigation(NAVIGATION_CONVERTER.convertToEntityProperty(str(cursor, offset + 11)));
        entity.setAccess(ACCESS_CONVERTER.convertToEntityProperty(str(cursor, offset + 12)));
        entity.setARS(ARS_CONVERTER.convertToEntityProperty(str(cursor, offset + 13)));
        entity.setWeb(WEB_CONVERTER.convertToEntityProperty(str(cursor, offset + 14)));
        // Parsed as a List<Page> through the parameterized type.
        entity.setPages(PAGES_CONVERTER.convertToEntityProperty(str(cursor, offset + 15)));
        entity.setCatalog(CATALOG_CONVERTER.convertToEntityProperty(str(cursor, offset + 16)));
        entity.setClassification(CLASSIFICATION_CONVERTER.convertToEntityProperty(str(cursor, offset + 17)));
        entity.setContact(CONTACT_CONVERTER.convertToEntityProperty(str(cursor, offset + 18)));
        entity.setBodyBackgroundContent(BODY_BACKGROUND_CONTENT_CONVERTER.convertToEntityProperty(str(cursor, offset + 19)));
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // The key is the text in the first column at the offset.
        return str(cursor, offset);
    }

    @Override
    protected String updateKeyAfterInsert(Module entity, long rowId) {
        // The row id from the insert is ignored because the key is the string id the entity
        // already holds.
        return entity.getId();
    }

    @Override
    protected String getKey(Module entity) {
        // Null-safe, so a null entity gives a null key.
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean hasKey(Module entity) {
        // A module without an id counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final void attachEntity(Module entity) {
        // Base attachment runs first, then the session is set. That gives getChildren,
        // getClassifications and getCatalogs a session to query with instead of returning empty
        // lists.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }
}
