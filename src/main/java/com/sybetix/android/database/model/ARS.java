/*
 * Read-only holder of four display flags. It has getters and no setters, so its values come only
 * from how the object is filled.
 */
package com.sybetix.android.database.model;

import java.io.Serializable;

/** ATOM list settings of a module; JSON in the Module row. */
public class ARS implements Serializable {
    /**
     * These two flags are boxed, so they can be null when absent, while the two primitive flags
     * below default to false.
     */
    private Boolean iconEnabled;
    private Boolean moduleNameDisplayEnabled;
    private boolean navigationEnabled;
    private boolean playlistEnabled;

    public Boolean getIconEnabled() {
        return iconEnabled;
    }

    public Boolean getModuleNameDisplayEnabled() {
        return moduleNameDisplayEnabled;
    }

    public boolean getNavigationEnabled() {
        return navigationEnabled;
    }

    public boolean getPlaylistEnabled() {
        return playlistEnabled;
    }
}
