/*
 * Holds a catalog item's price name and a price value stored as display text.
 */
package com.sybetix.android.database.model;

import java.io.Serializable;

/** Price of a catalog item. */
public class Price implements Serializable {
    private String name;
    private String unitValueFormatted;

    public String getName() {
        return name;
    }

    public String getUnitValueFormatted() {
        return unitValueFormatted;
    }
}
