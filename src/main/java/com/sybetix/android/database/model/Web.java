/*
 * A serializable holder of a web module's content type, type and endpoint; it has no setters or
 * constructor, so only code that fills the fields directly sets them.
 */
package com.sybetix.android.database.model;

import java.io.Serializable;

/** Web module settings; JSON in the Module row. */
public class Web implements Serializable {
    private String contentType;
    private String type;
    private String endpoint;

    public String getContentType() {
        return contentType;
    }

    public String getType() {
        return type;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
