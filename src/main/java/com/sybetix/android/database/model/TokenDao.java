/*
 * Maps Token objects to the TOKEN table. createTable defines three columns. values gives a token's
 * fields in column order, and readEntity fills a Token from a cursor row starting at a given
 * offset. The property ordinals, the array order and the cursor offsets must all agree.
 */
package com.sybetix.android.database.model;

import android.database.Cursor;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "TOKEN". */
public class TokenDao extends LongKeyDao<Token> {

    public static final String TABLENAME = "TOKEN";

    public static class Properties {
        /**
         * Ordinals 0 to 2 must match the order in values and the offsets read in readEntity; Id
         * maps to the key column _id.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Value = new Property(1, String.class, "value", false, "VALUE");
        public static final Property Authendicated = new Property(2, boolean.class, "authendicated", false, "AUTHENDICATED");
    }

    public TokenDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement skips an existing table instead of failing; AUTOINCREMENT
        // lets the database assign _id.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"TOKEN\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"VALUE\" TEXT, "
                + "\"AUTHENDICATED\" INTEGER NOT NULL)");
    }

    @Override
    protected Object[] values(Token entity) {
        return new Object[] {
                entity.getId(),
                entity.getValue(),
                entity.getAuthendicated()
        };
    }

    @Override
    protected Token newEntity() {
        return new Token();
    }

    @Override
    protected void readEntity(Cursor cursor, Token entity, int offset) {
        entity.setId(lng(cursor, offset));
        entity.setValue(str(cursor, offset + 1));
        // The flag comes back as a number, e.g. 1 gives true and 0 gives false.
        entity.setAuthendicated(cursor.getShort(offset + 2) != 0);
    }
}
