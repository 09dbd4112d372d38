package com.sybetix.android.database.model;

import java.io.Serializable;

/** Role rule of a module; JSON in the Module row. */
public class Access implements Serializable {
    private String unauthorizedType;
    private Role role;

    public String getUnauthorizedType() {
        return unauthorizedType;
    }

    public Role getRole() {
        return role;
    }
}
