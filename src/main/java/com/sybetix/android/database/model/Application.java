/*
 * Entity for one APPLICATION row that, once attached to a DaoSession, can lazily load its
 * top-level Module rows and delete itself. ApplicationDao fills the plain fields and calls
 * __setDaoSession on attach, which is what lets getChildren query and delete work. The cached
 * children list is shared state: resetModules clears it so the next getChildren reloads, and
 * removeModules deletes the module rows and then clears it.
 */
package com.sybetix.android.database.model;

import org.greenrobot.greendao.DaoException;

import java.util.ArrayList;
import java.util.List;

/** Application (vPub) configuration; its top-level modules are Module rows with its id and no parent. */
public class Application {
    /**
     * A primitive long, so an Application always has an id, which is 0 when never set.
     */
    private long id;
    private String code;
    private String name;
    private String appType;
    private String navigationType;
    private Long businessId;
    private long syncCount;
    /**
     * These Booleans can be null, and the DAO stores them in nullable columns.
     */
    private Boolean isFetched;
    private Boolean signinEnabled;
    private GlobalStyle globalStyle;
    private List<Module> children;

    /**
     * Transient, so they are left out of serialization. They are set only through __setDaoSession.
     */
    private transient DaoSession daoSession;
    private transient ApplicationDao myDao;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getNavigationType() {
        return navigationType;
    }

    public void setNavigationType(String navigationType) {
        this.navigationType = navigationType;
    }

    public Long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }

    public long getSyncCount() {
        return syncCount;
    }

    public void setSyncCount(long syncCount) {
        this.syncCount = syncCount;
    }

    public Boolean getIsFetched() {
        return isFetched;
    }

    public void setIsFetched(Boolean isFetched) {
        this.isFetched = isFetched;
    }

    public Boolean getSigninEnabled() {
        return signinEnabled;
    }

    public void setSigninEnabled(Boolean signinEnabled) {
        this.signinEnabled = signinEnabled;
    }

    public GlobalStyle getGlobalStyle() {
        return globalStyle;
    }

    public void setGlobalStyle(GlobalStyle globalStyle) {
        this.globalStyle = globalStyle;
    }

    /** To-many: top-level modules; on an entity never stored, the list it was filled with. */
    public List<Module> getChildren() {
        if (children == null) {
            // With no session there is nothing to query, so an empty list is cached, and later
            // calls return that same list with anything added to it.
            if (daoSession == null) {
                children = new ArrayList<>();
            } else {
                // Loads this application's modules that have no parent, sorted by position and
                // then by id, so modules with equal positions keep a fixed order.
                List<Module> modules = daoSession.getModuleDao().queryBuilder()
                        .where(ModuleDao.Properties.ApplicationId.eq(id), ModuleDao.Properties.ParentId.isNull())
                        .orderAsc(ModuleDao.Properties.Position, ModuleDao.Properties.Id).list();
                // The query runs outside the lock. The second null check keeps the first stored
                // list if another thread filled children in the meantime, so all callers share one
                // list.
                synchronized (this) {
                    if (children == null) {
                        children = modules;
                    }
                }
            }
        }
        return children;
    }

    /**
     * Synchronized with the store in getChildren, so a reset cannot land between that method's
     * check and its assignment.
     */
    public synchronized void resetModules() {
        children = null;
    }

    /** Deletes every stored module row of this application, at any depth. */
    public void removeModules() {
        // Falls back to the process-wide session, so module rows can be removed even from a
        // detached entity.
        DaoSession session = daoSession != null ? daoSession : com.sybetix.android.database.DatabaseContext.getInstance().getDaoSession();
        ModuleDao moduleDao = session.getModuleDao();
        // Filters on ApplicationId alone, not on ParentId, so nested modules are deleted too.
        // deleteInTx removes them in one transaction.
        moduleDao.deleteInTx(moduleDao.queryBuilder().where(ModuleDao.Properties.ApplicationId.eq(id)).list());
        // Clears the cache, so the next getChildren queries again and finds no modules.
        resetModules();
    }

    /**
     * Works only on an entity that ApplicationDao has attached. Otherwise it throws DaoException.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Called from ApplicationDao.attachEntity. Passing null clears both the session and myDao.
     */
    void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getApplicationDao() : null;
    }
}
