/*
 * Entity with three fields, id, name and type, that AppInfoDao copies to and from the APP_INFO
 * table. The id is boxed, so it can be null.
 */
package com.sybetix.android.database.model;

/** Current application (id = application id); only the first row is used. */
public class AppInfo implements LongKeyed {
    private Long id;
    private String name;
    private String type;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
