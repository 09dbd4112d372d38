/*
 * Row holder for the CLASSIFICATION table, filled and read by ClassificationDao. Its catalogType
 * is not a column of its own but JSON text in CATALOG_TYPE.
 */
package com.sybetix.android.database.model;

import java.io.Serializable;

/** Product classification of a catalog module (moduleId = Module id). */
public class Classification implements LongKeyed, Serializable {
    private Long id;
    /**
     * Stored as TEXT, unlike the numeric id.
     */
    private String moduleId;
    private String createdOn;
    private String name;
    private String description;
    /**
     * A nested object that ClassificationDao converts to and from one JSON string.
     */
    private CatalogType catalogType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CatalogType getCatalogType() {
        return catalogType;
    }

    public void setCatalogType(CatalogType catalogType) {
        this.catalogType = catalogType;
    }
}
