/*
 * Read-only sort setting of a catalog. It is stored as JSON text inside a Catalog row and has
 * getters only.
 */
package com.sybetix.android.database.model;

import java.io.Serializable;

/** Sort order of a catalog list. */
public class CatalogOrder implements Serializable {
    private String field;
    private String direction;

    public String getField() {
        return field;
    }

    public String getDirection() {
        return direction;
    }
}
