package com.sybetix.android.database.model;

import java.io.Serializable;

/** Media element of an ATOM item; JSON in the ATOM row. */
public class Element implements Serializable {
    private Long id;
    private Integer version;
    private String type;
    private String title;

    public Long getId() {
        return id;
    }

    public Integer getVersion() {
        return version;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
