/*
 * Plain entity for one ATOM row, with mutable fields that ATOMDao copies to and from thirteen
 * columns. Items form a tree through atommoduleId and atomId. prevId and nextId are further
 * nullable ids. imageContent and elements are held here as objects, and the DAO stores them as
 * JSON text.
 */
package com.sybetix.android.database.model;

import java.util.List;

/** ARS item; top-level items carry atommoduleId, children the parent's id in atomId. */
public class ATOM implements LongKeyed {
    /**
     * Maps to the _id INTEGER PRIMARY KEY column. It is boxed, so it may be null.
     */
    private Long id;
    private String atommoduleId;
    /**
     * The parent's id is a Long like id, so it can be compared directly with another item's key.
     */
    private Long atomId;
    /**
     * Kept as text exactly as stored. No date parsing happens here.
     */
    private String createdOn;
    private String title;
    private String summary;
    private String description;
    private String htmlContentUrl;
    /**
     * Primitive, so it defaults to false and is stored in a NOT NULL integer column.
     */
    private boolean isCategory;
    private Long prevId;
    private Long nextId;
    /**
     * Held as an object here. ATOMDao turns it into JSON text in IMAGE_CONTENT and parses it back
     * when reading.
     */
    private ImageContent imageContent;
    /**
     * Held by reference. The setter does not copy the list, so later changes to the caller's list
     * also show through this entity.
     */
    private List<Element> elements;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAtommoduleId() {
        return atommoduleId;
    }

    public void setAtommoduleId(String atommoduleId) {
        this.atommoduleId = atommoduleId;
    }

    public Long getAtomId() {
        return atomId;
    }

    public void setAtomId(Long atomId) {
        this.atomId = atomId;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHtmlContentUrl() {
        return htmlContentUrl;
    }

    public void setHtmlContentUrl(String htmlContentUrl) {
        this.htmlContentUrl = htmlContentUrl;
    }

    public boolean getIsCategory() {
        return isCategory;
    }

    public void setIsCategory(boolean isCategory) {
        this.isCategory = isCategory;
    }

    public Long getPrevId() {
        return prevId;
    }

    public void setPrevId(Long prevId) {
        this.prevId = prevId;
    }

    public Long getNextId() {
        return nextId;
    }

    public void setNextId(Long nextId) {
        this.nextId = nextId;
    }

    public ImageContent getImageContent() {
        return imageContent;
    }

    public void setImageContent(ImageContent imageContent) {
        this.imageContent = imageContent;
    }

    public List<Element> getElements() {
        return elements;
    }

    public void setElements(List<Element> elements) {
        this.elements = elements;
    }
}
