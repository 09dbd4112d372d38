/*
 * Holds one stored session token: its row key, its text value and whether it is authendicated.
 * TokenDao reads and writes each field through these getters and setters.
 */
package com.sybetix.android.database.model;

/** Session token row; only the first row is used. */
public class Token implements LongKeyed {
    private Long id;
    private String value;
    /**
     * Stored as an INTEGER NOT NULL column, so it always has a value; any nonzero column value
     * reads back as true.
     */
    private boolean authendicated;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean getAuthendicated() {
        return authendicated;
    }

    public void setAuthendicated(boolean authendicated) {
        this.authendicated = authendicated;
    }
}
