/*
 * Row holder for BUSINESS_LOCATION_DATA, one location of a catalog entry. Catalog.getLocations
 * loads these rows by catalogId and Catalog.removeLocations deletes them. Every field is boxed, so
 * each column may be NULL and reads back as null.
 */
package com.sybetix.android.database.model;

import java.io.Serializable;

/** Location of a catalog item (catalogId = Catalog id). */
public class BusinessLocationData implements LongKeyed, Serializable {
    private Long id;
    /**
     * Holds the Catalog.id value that the to-many query in Catalog matches on.
     */
    private Long catalogId;
    private String name;
    private String address;
    private String phoneNumber;
    /**
     * Stored as REAL and null when the column is NULL, as is longitude.
     */
    private Double latitude;
    private Double longitude;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(Long catalogId) {
        this.catalogId = catalogId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
