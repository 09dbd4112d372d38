/*
 * Builds one DAO per table from the configs that DaoMaster registered and exposes them through
 * getters. Each DAO gets a cloned config with its own identity scope of the requested type, so
 * entity caches belong to one session. Each entity class is registered with AbstractDaoSession so
 * that its generic insert, load and delete calls find the right DAO. The session passes itself to
 * every DAO, which is how CatalogDao gives Catalog entities a session for their locations query.
 */
package com.sybetix.android.database.model;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** Session holding one DAO per table. */
public class DaoSession extends AbstractDaoSession {

    private final TokenDao tokenDao;
    private final LaunchInfoDao launchInfoDao;
    private final ModuleDao moduleDao;
    private final ApplicationDao applicationDao;
    private final ATOMDao aTOMDao;
    private final ActivityDataDao activityDataDao;
    private final AppInfoDao appInfoDao;
    private final CatalogDao catalogDao;
    private final ClassificationDao classificationDao;
    private final ServerDao serverDao;
    private final BusinessLocationDataDao businessLocationDataDao;
    private final ApplicationPreferenceDao applicationPreferenceDao;

    /**
     * The map comes from DaoMaster; every DAO class used below must have been registered there, or
     * config() fails.
     */
    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Each DAO receives this session, which BaseDao keeps as daoSession.
        tokenDao = new TokenDao(config(daoConfigMap, TokenDao.class, type), this);
        launchInfoDao = new LaunchInfoDao(config(daoConfigMap, LaunchInfoDao.class, type), this);
        moduleDao = new ModuleDao(config(daoConfigMap, ModuleDao.class, type), this);
        applicationDao = new ApplicationDao(config(daoConfigMap, ApplicationDao.class, type), this);
        aTOMDao = new ATOMDao(config(daoConfigMap, ATOMDao.class, type), this);
        activityDataDao = new ActivityDataDao(config(daoConfigMap, ActivityDataDao.class, type), this);
        appInfoDao = new AppInfoDao(config(daoConfigMap, AppInfoDao.class, type), this);
        catalogDao = new CatalogDao(config(daoConfigMap, CatalogDao.class, type), this);
        classificationDao = new ClassificationDao(config(daoConfigMap, ClassificationDao.class, type), this);
        serverDao = new ServerDao(config(daoConfigMap, ServerDao.class, type), this);
        businessLocationDataDao = new BusinessLocationDataDao(config(daoConfigMap, BusinessLocationDataDao.class, type), this);
        applicationPreferenceDao = new ApplicationPreferenceDao(config(daoConfigMap, ApplicationPreferenceDao.class, type), this);

        // Maps entity classes to DAOs, so the generic session methods find the right DAO from the
        // entity's class.
        registerDao(Token.class, tokenDao);
        registerDao(LaunchInfo.class, launchInfoDao);
        registerDao(Module.class, moduleDao);
        registerDao(Application.class, applicationDao);
        registerDao(ATOM.class, aTOMDao);
        registerDao(ActivityData.class, activityDataDao);
        registerDao(AppInfo.class, appInfoDao);
        registerDao(Catalog.class, catalogDao);
        registerDao(Classification.class, classificationDao);
        registerDao(Server.class, serverDao);
        registerDao(BusinessLocationData.class, businessLocationDataDao);
        registerDao(ApplicationPreference.class, applicationPreferenceDao);
    }

    /**
     * Clones the shared config so that identity scopes are not shared between sessions, then
     * starts a fresh scope of the given type. If the map has no entry, map.get returns null and
     * the clone throws NullPointerException.
     */
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        DaoConfig config = map.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    /**
     * The getters return the DAOs built in the constructor; they are final fields, so a session's
     * DAOs never change.
     */
    public TokenDao getTokenDao() {
        return tokenDao;
    }

    public LaunchInfoDao getLaunchInfoDao() {
        return launchInfoDao;
    }

    public ModuleDao getModuleDao() {
        return moduleDao;
    }

    public ApplicationDao getApplicationDao() {
        return applicationDao;
    }

    public ATOMDao getATOMDao() {
        return aTOMDao;
    }

    public ActivityDataDao getActivityDataDao() {
        return activityDataDao;
    }

    public AppInfoDao getAppInfoDao() {
        return appInfoDao;
    }

    public CatalogDao getCatalogDao() {
        return catalogDao;
    }

    public ClassificationDao getClassificationDao() {
        return classificationDao;
    }

    public ServerDao getServerDao() {
        return serverDao;
    }

    public BusinessLocationDataDao getBusinessLocationDataDao() {
        return businessLocationDataDao;
    }

    public ApplicationPreferenceDao getApplicationPreferenceDao() {
        return applicationPreferenceDao;
    }
}
