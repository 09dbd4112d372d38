/*
 * Mutable entity for one analytics row in ACTIVITY_DATA, copied field by field by ActivityDataDao.
 * The id is nullable, and its column is AUTOINCREMENT.
 */
package com.sybetix.android.database.model;

/** Analytics visit record; each insert is a new row. */
public class ActivityData implements LongKeyed {
    private Long id;
    private String name;
    /**
     * Kept as plain text. No parsing or unit conversion links it to duration.
     */
    private String startTime;
    /**
     * Primitive, so it defaults to 0 when never set, which matches its NOT NULL column.
     */
    private long duration;
    private String businessId;
    private String applicationId;
    private String moduleId;
    private String subModuleId;
    /**
     * Boxed, so an activity without an item can store NULL in ITEM_ID.
     */
    private Long itemId;
    /**
     * Primitive, so it defaults to false and is stored in a NOT NULL integer column.
     */
    private boolean isAuthenticated;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getSubModuleId() {
        return subModuleId;
    }

    public void setSubModuleId(String subModuleId) {
        this.subModuleId = subModuleId;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public boolean getIsAuthenticated() {
        return isAuthenticated;
    }

    public void setIsAuthenticated(boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }
}
