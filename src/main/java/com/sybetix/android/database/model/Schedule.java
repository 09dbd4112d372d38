/*
 * Holds a catalog item's event summary and its start and end as text, not as parsed dates.
 */
package com.sybetix.android.database.model;

import java.io.Serializable;

/** Event schedule of a catalog item. */
public class Schedule implements Serializable {
    private String summary;
    private String startDateAndTime;
    private String endDateAndTime;

    public String getSummary() {
        return summary;
    }

    public String getStartDateAndTime() {
        return startDateAndTime;
    }
}
