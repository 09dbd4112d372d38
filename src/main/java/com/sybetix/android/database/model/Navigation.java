package com.sybetix.android.database.model;

import java.io.Serializable;

/** How a module shows in navigation; JSON in the Module row. */
public class Navigation implements Serializable {
    private boolean enabled;
    private String label;
    private String description;
    private ImageContent imageContent;

    public boolean getEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public ImageContent getImageContent() {
        return imageContent;
    }
}
