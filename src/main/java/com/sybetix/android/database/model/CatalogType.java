/*
 * Read-only code and name pair, stored as JSON text inside Catalog and Classification rows, with
 * getters only.
 */
package com.sybetix.android.database.model;

import java.io.Serializable;

/** Catalog or classification type code. */
public class CatalogType implements Serializable {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
