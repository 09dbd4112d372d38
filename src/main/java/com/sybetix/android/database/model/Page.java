package com.sybetix.android.database.model;

import java.io.Serializable;
import java.util.List;

/** Page of a module: its template and what the template shows (HTML, or images); JSON in the Module row. */
public class Page implements Serializable {
    private String template;
    private String html;
    private List<Element> images;

    public String getTemplate() {
        return template;
    }

    public String getHtml() {
        return html;
    }

    public List<Element> getImages() {
        return images;
    }
}
