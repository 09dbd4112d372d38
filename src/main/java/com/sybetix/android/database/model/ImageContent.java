package com.sybetix.android.database.model;

import java.io.Serializable;

/** Reference to a server image (media token id and version). */
public class ImageContent implements Serializable {
    private Long id;
    private Integer version;

    public Long getId() {
        return id;
    }

    public Integer getVersion() {
        return version;
    }
}
