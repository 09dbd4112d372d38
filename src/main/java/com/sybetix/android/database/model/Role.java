/*
 * Holds one consumer role as a code and a display name.
 */
package com.sybetix.android.database.model;

import java.io.Serializable;

/** Consumer role. */
public class Role implements Serializable {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
