/*
 * Holds the ids of the last launched business and application as one LAUNCH_INFO row.
 * LaunchInfoDao reads and writes it, and LongKeyDao fills the key.
 */
package com.sybetix.android.database.model;

/** Last launched business and application; only the first row is used. */
public class LaunchInfo implements LongKeyed {
    /**
     * Null until the first insert, when LongKeyDao writes the row id back.
     */
    private Long id;
    private String launchBusinessId;
    private String launchAppId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLaunchBusinessId() {
        return launchBusinessId;
    }

    public void setLaunchBusinessId(String launchBusinessId) {
        this.launchBusinessId = launchBusinessId;
    }

    public String getLaunchAppId() {
        return launchAppId;
    }

    public void setLaunchAppId(String launchAppId) {
        this.launchAppId = launchAppId;
    }
}
