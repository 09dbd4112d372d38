package com.sybetix.android.database.model;

import java.io.Serializable;

/** Page template of a module; JSON in the Module row. */
public class Page implements Serializable {
    private String template;

    public String getTemplate() {
        return template;
    }
}
