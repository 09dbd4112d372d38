/*
 * Shared base for the entity DAOs: subclasses supply values() and newEntity(), and this class
 * turns them into greenDAO's statement binding and cursor reading. bindValues walks the values
 * array and binds each entry by its runtime type. readEntity creates an entity and lets the
 * subclass fill it. The static helpers read nullable columns.
 */
package com.sybetix.android.database.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** Column binding and reading shared by the DAOs; values() lists a row in Properties order. */
abstract class BaseDao<T, K> extends AbstractDao<T, K> {

    /**
     * Kept so that subclasses can hand the session to their entities, as CatalogDao does in
     * attachEntity.
     */
    protected final DaoSession daoSession;

    BaseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    protected abstract Object[] values(T entity);

    protected abstract T newEntity();

    @Override
    protected final void bindValues(SQLiteStatement stmt, T entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, T entity) {
        // The statement may be reused, so bindings from an earlier row are cleared before this row
        // is bound.
        stmt.clearBindings();
        Object[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (v == null) {
                // SQLite bind indices start at 1, so values[0] goes to parameter 1 and values[6]
                // to parameter 7.
                stmt.bindNull(i + 1);
            } else if (v instanceof String) {
                stmt.bindString(i + 1, (String) v);
            } else if (v instanceof Boolean) {
                // Booleans are stored as 1 or 0, and bool() reads any non-zero value back as true.
                stmt.bindLong(i + 1, (Boolean) v ? 1L : 0L);
            } else if (v instanceof Double) {
                stmt.bindDouble(i + 1, (Double) v);
            } else {
                // Long and Integer values land here. A value of any other type that is not a
                // Number throws ClassCastException.
                stmt.bindLong(i + 1, ((Number) v).longValue());
            }
        }
    }

    @Override
    protected final T readEntity(Cursor cursor, int offset) {
        T entity = newEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    static String str(Cursor c, int i) {
        return c.isNull(i) ? null : c.getString(i);
    }

    static Long lng(Cursor c, int i) {
        return c.isNull(i) ? null : c.getLong(i);
    }

    static Integer integer(Cursor c, int i) {
        return c.isNull(i) ? null : c.getInt(i);
    }

    static Double dbl(Cursor c, int i) {
        return c.isNull(i) ? null : c.getDouble(i);
    }

    static Boolean bool(Cursor c, int i) {
        return c.isNull(i) ? null : c.getShort(i) != 0;
    }
}
