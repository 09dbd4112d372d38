package com.sybetix.android.database.model;

import java.io.Serializable;

/** Named field of a catalog item. */
public class Field implements Serializable {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
