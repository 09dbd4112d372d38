/*
 * Plain row holder for the APPLICATION_PREFERENCE table; ApplicationPreferenceDao reads and writes
 * it through these getters and setters.
 */
package com.sybetix.android.database.model;

/** Push-subscription preference of one application (id = application id). */
public class ApplicationPreference implements LongKeyed {
    private Long id;
    /**
     * Nullable, so an unset preference is stored as NULL and stays distinct from false.
     */
    private Boolean subscribed;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(Boolean subscribed) {
        this.subscribed = subscribed;
    }
}
