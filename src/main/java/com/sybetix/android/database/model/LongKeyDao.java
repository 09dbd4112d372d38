/*
 * Handles keys for entities whose key is a Long row id. A null id marks an entity not yet stored,
 * and after insert the row id SQLite gives it is written back onto the entity. The methods are
 * final, so every subclass handles keys the same way.
 */
package com.sybetix.android.database.model;

import android.database.Cursor;

import org.greenrobot.greendao.internal.DaoConfig;

/** Key handling for the DAOs whose key is a Long (autoincrement when not set). */
abstract class LongKeyDao<T extends LongKeyed> extends BaseDao<T, Long> {

    LongKeyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final Long readKey(Cursor cursor, int offset) {
        // The key is the first column at the given offset.
        return lng(cursor, offset);
    }

    @Override
    protected final Long updateKeyAfterInsert(T entity, long rowId) {
        // Writes the new row id back so later updates and deletes of the same object reach the
        // inserted row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected final Long getKey(T entity) {
        // Null-safe, so a null entity gives a null key.
        return entity == null ? null : entity.getId();
    }

    @Override
    protected final boolean hasKey(T entity) {
        // A null id means the entity has never been stored.
        return entity.getId() != null;
    }
}
