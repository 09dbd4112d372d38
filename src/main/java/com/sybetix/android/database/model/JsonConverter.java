/*
 * Converts one Java value to JSON text and back, using a shared Gson instance and the Type given
 * at construction. The DAOs call it while writing and reading rows, so nested objects and lists
 * fit in one TEXT column.
 */
package com.sybetix.android.database.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.List;

/** Keeps a nested object (or list) inside its parent's row as JSON. */
public class JsonConverter<T> implements PropertyConverter<T, String> {
    /**
     * One instance serves every converter and thread, which Gson supports.
     */
    private static final Gson GSON = new Gson();
    /**
     * A full Type rather than a Class, so generic element types survive.
     */
    private final Type type;

    public JsonConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convertToEntityProperty(String databaseValue) {
        // A NULL column gives a null property rather than a parse.
        return databaseValue == null ? null : GSON.<T>fromJson(databaseValue, type);
    }

    @Override
    public String convertToDatabaseValue(T entityProperty) {
        // A null property is stored as SQL NULL, not as the JSON text null.
        return entityProperty == null ? null : GSON.toJson(entityProperty, type);
    }

    static <E> JsonConverter<List<E>> listOf(Class<E> element) {
        // Builds the parameterized List<E> type, so Gson returns E objects rather than generic
        // maps.
        return new JsonConverter<>(TypeToken.getParameterized(List.class, element).getType());
    }
}
