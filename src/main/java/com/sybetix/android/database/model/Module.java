/*
 * Holds one MODULE row and loads related rows lazily. Scalar fields map to columns, and nine
 * nested objects are kept as JSON text by ModuleDao. Once ModuleDao attaches a session,
 * getChildren, getClassifications and getCatalogs run their query on first call and keep the list.
 * The reset and remove methods clear the classification and catalog lists so the next call queries
 * again. compareTo sorts by position, with a missing position placed last, then by id.
 */
package com.sybetix.android.database.model;

import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.utis.ModuleDBUtils;
import java.util.ArrayList;
import java.util.List;

/** Module of an application; sub-modules, catalogs and classifications are rows pointing at its id. */
public class Module implements Comparable<Module> {
    /**
     * Primary key of the MODULE table; it is text, not a row id.
     */
    private String id;
    private Long applicationId;
    /**
     * Id of the parent module; getChildren matches this column against its own id.
     */
    private String parentId;
    /**
     * Sort key for getChildren and compareTo; compareTo treats null as last.
     */
    private Integer position;
    private String type;
    private String title;
    private String name;
    /**
     * Primitive, which matches the NOT NULL ENABLED column.
     */
    private boolean enabled;
    private Boolean signinEnabled;
    private Boolean isFetched;
    private long syncCount;
    private Navigation navigation;
    private Access access;
    private ARS ARS;
    private Web web;
    private List<Page> pages;
    private Catalog catalog;
    private Classification classification;
    private Contact contact;
    private ImageContent bodyBackgroundContent;
    /**
     * Cached lists: null means "not loaded yet", not "empty".
     */
    private List<Module> children;
    private List<Classification> classifications;
    private List<Catalog> catalogs;

    /**
     * Transient, so it stays out of the serialized form; null until ModuleDao.attachEntity sets
     * it.
     */
    private transient DaoSession daoSession;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(Long applicationId) {
        this.applicationId = applicationId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getSigninEnabled() {
        return signinEnabled;
    }

    public void setSigninEnabled(Boolean signinEnabled) {
        this.signinEnabled = signinEnabled;
    }

    public Boolean getIsFetched() {
        return isFetched;
    }

    public void setIsFetched(Boolean isFetched) {
        this.isFetched = isFetched;
    }

    public long getSyncCount() {
        return syncCount;
    }

    public void setSyncCount(long syncCount) {
        this.syncCount = syncCount;
    }

    public Navigation getNavigation() {
        return navigation;
    }

    public void setNavigation(Navigation navigation) {
        this.navigation = navigation;
    }

    public Access getAccess() {
        return access;
    }

    public void setAccess(Access access) {
        this.access = access;
    }

    public ARS getARS() {
        return ARS;
    }

    public void setARS(ARS ARS) {
        this.ARS = ARS;
    }

    public Web getWeb() {
        return web;
    }

    public void setWeb(Web web) {
        this.web = web;
    }

    public List<Page> getPages() {
        return pages;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public Classification getClassification() {
        return classification;
    }

    public void setClassification(Classification classification) {
        this.classification = classification;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public ImageContent getBodyBackgroundContent() {
        return bodyBackgroundContent;
    }

    public void setBodyBackgroundContent(ImageContent bodyBackgroundContent) {
        this.bodyBackgroundContent = bodyBackgroundContent;
    }

    /** To-many: sub-modules; on an entity never stored, the list it was filled with (never null). */
    public List<Module> getChildren() {
        if (children == null) {
            // Without a session the result is an empty list that is never queried; with one,
            // sub-modules are ordered by position, then id.
            List<Module> list = daoSession == null ? new ArrayList<Module>() : daoSession.getModuleDao().queryBuilder()
                    .where(ModuleDao.Properties.ParentId.eq(id))
                    .orderAsc(ModuleDao.Properties.Position, ModuleDao.Properties.Id).list();
            // The query runs outside the lock, so two threads may both query, but only the first
            // list is kept and every caller gets that same instance.
            synchronized (this) {
                if (children == null) {
                    children = list;
                }
            }
        }
        return children;
    }

    /** To-many: stored classifications of this module. */
    public List<Classification> getClassifications() {
        if (classifications == null) {
            // With a session, the lookup goes to ModuleDBUtils using the session and this module's
            // id.
            List<Classification> list = daoSession == null ? new ArrayList<Classification>() : ModuleDBUtils.fetchClassifications(daoSession, id);
            synchronized (this) {
                if (classifications == null) {
                    classifications = list;
                }
            }
        }
        return classifications;
    }

    /** To-many: stored catalogs of this module. */
    public List<Catalog> getCatalogs() {
        if (catalogs == null) {
            List<Catalog> list = daoSession == null ? new ArrayList<Catalog>() : ModuleDBUtils.fetchCatalogs(daoSession, id);
            synchronized (this) {
                if (catalogs == null) {
                    catalogs = list;
                }
            }
        }
        return catalogs;
    }

    /**
     * Synchronized on the same lock as the getter's check, so the next getClassifications queries
     * again.
     */
    public synchronized void resetClassifications() {
        classifications = null;
    }

    public synchronized void resetCatalogs() {
        catalogs = null;
    }

    /** Deletes the stored classification rows of this module. */
    public void removeClassifications() {
        ClassificationDao dao = session().getClassificationDao();
        // Loads the matching rows, then deletes them in one transaction.
        dao.deleteInTx(dao.queryBuilder().where(ClassificationDao.Properties.ModuleId.eq(id)).list());
        // Drops the cached list so it no longer holds the deleted rows.
        resetClassifications();
    }

    /** Deletes the stored catalog rows of this module and their locations. */
    public void removeCatalogs() {
        DaoSession session = session();
        List<Catalog> stored = session.getCatalogDao().queryBuilder().where(CatalogDao.Properties.ModuleId.eq(id)).list();
        // Each catalog's locations are removed before its row is deleted, using the same session.
        for (Catalog catalog : stored) {
            catalog.removeLocations(session);
        }
        session.getCatalogDao().deleteInTx(stored);
        resetCatalogs();
    }

    /**
     * Falls back to the application-wide session, so the remove methods also work on modules that
     * no DAO has attached.
     */
    private DaoSession session() {
        return daoSession != null ? daoSession : DatabaseContext.getInstance().getDaoSession();
    }

    /**
     * Package-private; ModuleDao.attachEntity calls it on every attached entity.
     */
    void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /** Navigation order: position, then id. */
    @Override
    public int compareTo(Module other) {
        // A null position becomes Integer.MAX_VALUE, so it sorts after any set position. For
        // example, 2 against null compares 2 with MAX_VALUE and gives -1.
        int a = position == null ? Integer.MAX_VALUE : position;
        int b = other.position == null ? Integer.MAX_VALUE : other.position;
        if (a != b) {
            return a < b ? -1 : 1;
        }
        // Equal positions fall back to id text order: positions 1 and 1 with ids "a" and "b" put
        // "a" first. String.valueOf keeps a null id from throwing.
        return String.valueOf(id).compareTo(String.valueOf(other.id));
    }
}
