/*
 * Catalog entity with scalar fields, nested objects and lists, which CatalogDao stores as JSON
 * text, plus a to-many list of BusinessLocationData kept in its own table. The locations are not
 * columns of this row. getLocations queries them lazily through the DaoSession that
 * CatalogDao.attachEntity sets and caches the result. removeLocations deletes the stored rows and
 * clears the cache, so the next read queries again.
 */
package com.sybetix.android.database.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Catalog item of a module (moduleId = Module id); also a module's catalog settings. */
public class Catalog implements LongKeyed, Serializable {
    private Long id;
    private String moduleId;
    private String createdOn;
    private String title;
    private String description;
    private String url;
    private String rssFeed;
    /**
     * Primitive, so it is never null; its column is declared NOT NULL.
     */
    private boolean playlistEnabled;
    private CatalogType catalogType;
    private CatalogOrder catalogOrder;
    private Contact contact;
    private Schedule schedule;
    /**
     * This list and the nested objects above it are each kept as JSON in one TEXT column by
     * CatalogDao, not in tables of their own.
     */
    private List<ImageContent> contents;
    private List<Price> prices;
    private List<Field> fields;
    private List<BusinessLocationData> locations;

    /**
     * Transient, so it is not serialized. A deserialized Catalog has a null session, and
     * getLocations then returns an empty list unless locations was already set.
     */
    private transient DaoSession daoSession;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRssFeed() {
        return rssFeed;
    }

    public void setRssFeed(String rssFeed) {
        this.rssFeed = rssFeed;
    }

    public boolean getPlaylistEnabled() {
        return playlistEnabled;
    }

    public void setPlaylistEnabled(boolean playlistEnabled) {
        this.playlistEnabled = playlistEnabled;
    }

    public CatalogType getCatalogType() {
        return catalogType;
    }

    public void setCatalogType(CatalogType catalogType) {
        this.catalogType = catalogType;
    }

    public CatalogOrder getCatalogOrder() {
        return catalogOrder;
    }

    public void setCatalogOrder(CatalogOrder catalogOrder) {
        this.catalogOrder = catalogOrder;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public List<ImageContent> getContents() {
        return contents;
    }

    public void setContents(List<ImageContent> contents) {
        this.contents = contents;
    }

    public List<Price> getPrices() {
        return prices;
    }

    public void setPrices(List<Price> prices) {
        this.prices = prices;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    /** To-many: stored locations (BusinessLocationData.catalogId); on an entity never stored, the list it was filled with. */
    public List<BusinessLocationData> getLocations() {
        if (locations == null) {
            // With no session, meaning the entity was never attached by CatalogDao, an empty list
            // is cached and stays until removeLocations clears it.
            List<BusinessLocationData> list = daoSession == null ? new ArrayList<BusinessLocationData>()
                    : daoSession.getBusinessLocationDataDao().queryBuilder()
                    .where(BusinessLocationDataDao.Properties.CatalogId.eq(id)).list();
            // The query runs outside the lock, so two threads may both query. This second check
            // keeps only the first list that was stored.
            synchronized (this) {
                if (locations == null) {
                    locations = list;
                }
            }
        }
        return locations;
    }

    /**
     * Deletes, in one transaction, every stored location whose catalogId equals this id, then
     * clears the cache so that the next getLocations queries again. The session is passed in, so
     * this works even when none is attached. It synchronizes on the same monitor as the assignment
     * in getLocations.
     */
    synchronized void removeLocations(DaoSession session) {
        BusinessLocationDataDao dao = session.getBusinessLocationDataDao();
        dao.deleteInTx(dao.queryBuilder().where(BusinessLocationDataDao.Properties.CatalogId.eq(id)).list());
        locations = null;
    }

    /**
     * Called from CatalogDao.attachEntity; only after this can getLocations query the database.
     */
    void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
