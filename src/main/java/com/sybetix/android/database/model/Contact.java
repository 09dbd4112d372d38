/*
 * Read-only contact details, stored as JSON text inside a Catalog row and exposed through getters
 * only.
 */
package com.sybetix.android.database.model;

import java.io.Serializable;

/** Contact person of a module or catalog. */
public class Contact implements Serializable {
    private String firstName;
    private String lastName;
    private String fullName;
    private String emailAddress;
    private String phoneNumber;

    public String getFirstName() {
        return firstName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
