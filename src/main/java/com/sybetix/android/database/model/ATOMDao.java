/*
 * Maps ATOM entities to the ATOM table for greenDAO. The Properties ordinals, the CREATE TABLE
 * column order, the values array and the readEntity offsets must all line up index for index. Two
 * JsonConverter instances turn imageContent and elements into JSON text on write and back into
 * objects on read. Key handling comes from LongKeyDao, so this class supplies only the table, the
 * column values and the row-to-entity copy.
 */
package com.sybetix.android.database.model;

import android.database.Cursor;
import java.util.List;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "ATOM". */
public class ATOMDao extends LongKeyDao<ATOM> {

    /**
     * The same name is written literally in createTable, so the two must change together.
     */
    public static final String TABLENAME = "ATOM";

    /**
     * Static converters, so one instance serves every DAO instance and every row.
     */
    private static final JsonConverter<ImageContent> IMAGE_CONTENT_CONVERTER = new JsonConverter<>(ImageContent.class);
    /**
     * listOf builds a converter for a list of Element, because a plain Class object cannot carry a
     * generic element type.
     */
    private static final JsonConverter<List<Element>> ELEMENTS_CONVERTER = JsonConverter.listOf(Element.class);

    /**
     * Each Property takes its ordinal, Java type, field name, primary-key flag and column name.
     * ImageContent and Elements are declared as String because their columns hold JSON text.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property AtommoduleId = new Property(1, String.class, "atommoduleId", false, "ATOMMODULE_ID");
        public static final Property AtomId = new Property(2, Long.class, "atomId", false, "ATOM_ID");
        public static final Property CreatedOn = new Property(3, String.class, "createdOn", false, "CREATED_ON");
        public static final Property Title = new Property(4, String.class, "title", false, "TITLE");
        public static final Property Summary = new Property(5, String.class, "summary", false, "SUMMARY");
        public static final Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public static final Property HtmlContentUrl = new Property(7, String.class, "htmlContentUrl", false, "HTML_CONTENT_URL");
        public static final Property IsCategory = new Property(8, boolean.class, "isCategory", false, "IS_CATEGORY");
        public static final Property PrevId = new Property(9, Long.class, "prevId", false, "PREV_ID");
        public static final Property NextId = new Property(10, Long.class, "nextId", false, "NEXT_ID");
        public static final Property ImageContent = new Property(11, String.class, "imageContent", false, "IMAGE_CONTENT");
        public static final Property Elements = new Property(12, String.class, "elements", false, "ELEMENTS");
    }

    public ATOMDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * When ifNotExists is true, IF NOT EXISTS is added, so the call can run on a database that
     * already has the table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"ATOM\" ("
                + "\"_id\" INTEGER PRIMARY KEY, "
                + "\"ATOMMODULE_ID\" TEXT, "
                + "\"ATOM_ID\" INTEGER, "
                + "\"CREATED_ON\" TEXT, "
                + "\"TITLE\" TEXT, "
                + "\"SUMMARY\" TEXT, "
                + "\"DESCRIPTION\" TEXT, "
                + "\"HTML_CONTENT_URL\" TEXT, "
                + "\"IS_CATEGORY\" INTEGER NOT NULL, "
                + "\"PREV_ID\" INTEGER, "
                + "\"NEXT_ID\" INTEGER, "
                + "\"IMAGE_CONTENT\" TEXT, "
                + "\"ELEMENTS\" TEXT)");
    }

    @Override
    protected Object[] values(ATOM entity) {
        // Entries must follow the column ordinals. For example, index 8 is the isCategory boolean
        // and index 11 is the JSON of imageContent.
        return new Object[] {
                entity.getId(),
                entity.getAtommoduleId(),
                entity.getAtomId(),
                entity.getCreatedOn(),
                entity.getTitle(),
                entity.getSummary(),
                entity.getDescription(),
                entity.getHtmlContentUrl(),
                entity.getIsCategory(),
                entity.getPrevId(),
                entity.getNextId(),
                IMAGE_CONTENT_CONVERTER.convertToDatabaseValue(entity.getImageContent()),
                ELEMENTS_CONVERTER.convertToDatabaseValue(entity.getElements())
        };
    }

    @Override
    protected ATOM newEntity() {
        return new ATOM();
    }

    @Override
    protected void readEntity(Cursor cursor, ATOM entity, int offset) {
        // offset is the cursor column of _id, and each later field is read at offset plus its
        // Property ordinal; for example, title is read at offset + 4.
        entity.setId(lng(cursor, offset));
        entity.setAtommoduleId(str(cursor, offset + 1));
        entity.setAtomId(lng(cursor, offset + 2));
        entity.setCreatedOn(str(cursor, offset + 3));
        entity.setTitle(str(cursor, offset + 4));
        entity.setSummary(str(cursor, offset + 5));
        entity.setDescription(str(cursor, offset + 6));
        entity.setHtmlContentUrl(str(cursor, offset + 7));
        // IS_CATEGORY is NOT NULL, so it is read directly as a short, and any nonzero value means
        // true.
        entity.setIsCategory(cursor.getShort(offset + 8) != 0);
        entity.setPrevId(lng(cursor, offset + 9));
        entity.setNextId(lng(cursor, offset + 10));
        // The JSON text in column 11 goes back through the same converter that wrote it, which
        // yields an ImageContent.
        entity.setImageContent(IMAGE_CONTENT_CONVERTER.convertToEntityProperty(str(cursor, offset + 11)));
        entity.setElements(ELEMENTS_CONVERTER.convertToEntityProperty(str(cursor, offset + 12)));
    }
}
