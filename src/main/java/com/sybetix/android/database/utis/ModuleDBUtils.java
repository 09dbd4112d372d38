/*
 * Persists modules, catalogs and classifications through the DAO session of DatabaseContext.
 * Modules form a tree. saveModules and saveModule flatten it through saveTree, which writes each
 * node's application id and parent id before inserting it, so the stored parent links keep the
 * tree's shape. Catalog and classification reads filter by module id and sort by creation time and
 * then id. The long module ids of the public readers are turned into strings, because the module
 * key and the module id columns hold strings.
 */
package com.sybetix.android.database.utis;

import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.Application;
import com.sybetix.android.database.model.BusinessLocationData;
import com.sybetix.android.database.model.Catalog;
import com.sybetix.android.database.model.CatalogDao;
import com.sybetix.android.database.model.Classification;
import com.sybetix.android.database.model.ClassificationDao;
import com.sybetix.android.database.model.DaoSession;
import com.sybetix.android.database.model.Module;
import com.sybetix.android.database.model.ModuleDao;

import java.util.List;

/** Stores and reads a module tree and the catalogs and classifications of a module. */
public class ModuleDBUtils {

    /**
     * The id is passed as its decimal string, e.g. 42 becomes "42"; the date order comes from
     * fetchCatalogs.
     */
    public static List<Catalog> fetchCatalogsByDate(long moduleId) {
        return fetchCatalogs(DatabaseContext.getInstance().getDaoSession(), String.valueOf(moduleId));
    }

    public static List<Classification> fetchClassificationsByDate(long moduleId) {
        return fetchClassifications(DatabaseContext.getInstance().getDaoSession(), String.valueOf(moduleId));
    }

    public static Module fetchModuleById(long id) {
        return DatabaseContext.getInstance().getDaoSession().getModuleDao().load(String.valueOf(id));
    }

    public static List<Catalog> fetchCatalogs(DaoSession session, String moduleId) {
        // Sorting by CreatedOn with Id as a tie-break gives a fixed order when two catalogs share
        // a creation time.
        return session.getCatalogDao().queryBuilder().where(CatalogDao.Properties.ModuleId.eq(moduleId))
                .orderAsc(CatalogDao.Properties.CreatedOn, CatalogDao.Properties.Id).list();
    }

    public static List<Classification> fetchClassifications(DaoSession session, String moduleId) {
        return session.getClassificationDao().queryBuilder().where(ClassificationDao.Properties.ModuleId.eq(moduleId))
                .orderAsc(ClassificationDao.Properties.CreatedOn, ClassificationDao.Properties.Id).list();
    }

    /** Replaces the stored module rows of the application with the tree it was filled with. */
    public static void saveModules(final Application application) {
        final DaoSession session = DatabaseContext.getInstance().getDaoSession();
        final List<Module> modules = application.getChildren();
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                ModuleDao dao = session.getModuleDao();
                // All rows of the application are deleted first, so modules missing from the
                // fetched tree disappear. This reaches nested rows too, because saveTree stores
                // every node with the application id.
                dao.deleteInTx(dao.queryBuilder().where(ModuleDao.Properties.ApplicationId.eq(application.getId())).list());
                // Top-level modules are stored with a null parent id.
                saveTree(dao, modules, application.getId(), null);
            }
        });
    }

    /** Stores one fetched module and its sub-modules, keeping the place of a row already stored. */
    public static void saveModule(final Module module) {
        final DaoSession session = DatabaseContext.getInstance().getDaoSession();
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                Module stored = session.getModuleDao().load(module.getId());
                // The fetched module inherits the stored application and parent only when it has
                // no application id of its own, so a re-fetched sub-module stays where it was. The
                // identity check skips the case where load returned this very object.
                if (stored != null && stored != module && module.getApplicationId() == null) {
                    module.setApplicationId(stored.getApplicationId());
                    module.setParentId(stored.getParentId());
                }
                // The children are taken before the insert, then stored under this module's id and
                // its application id.
                List<Module> children = module.getChildren();
                session.getModuleDao().insertOrReplace(module);
                saveTree(session.getModuleDao(), children, module.getApplicationId(), module.getId());
            }
        });
    }

    private static void saveTree(ModuleDao dao, List<Module> modules, Long applicationId, String parentId) {
        for (Module module : modules) {
            // Each node's application and parent ids are overwritten whatever the fetched data
            // held. Example: module A with child B is stored as A with a null parent and B with
            // parent A.
            module.setApplicationId(applicationId);
            module.setParentId(parentId);
            List<Module> children = module.getChildren();
            dao.insertOrReplace(module);
            // This node's id becomes the parent of its children, and the recursion goes as deep as
            // the tree.
            saveTree(dao, children, applicationId, module.getId());
        }
    }

    /** Stores fetched catalogs under the module, with their locations. */
    public static void saveCatalogs(final String moduleId, final List<Catalog> catalogs) {
        final DaoSession session = DatabaseContext.getInstance().getDaoSession();
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Catalog catalog : catalogs) {
                    // Every catalog is moved under moduleId before it is stored.
                    catalog.setModuleId(moduleId);
                    List<BusinessLocationData> locations = catalog.getLocations();
                    // The catalog is stored before its locations, which take its id as their
                    // catalog id.
                    session.getCatalogDao().insertOrReplace(catalog);
                    // The catalog's old locations are deleted and the fetched ones inserted anew,
                    // so the stored set is replaced rather than merged.
                    session.getBusinessLocationDataDao().deleteInTx(session.getBusinessLocationDataDao().queryBuilder()
                            .where(com.sybetix.android.database.model.BusinessLocationDataDao.Properties.CatalogId.eq(catalog.getId())).list());
                    for (BusinessLocationData location : locations) {
                        // Clearing the id makes each insert a new row instead of one keyed by the
                        // fetched id.
                        location.setId(null);
                        location.setCatalogId(catalog.getId());
                        session.getBusinessLocationDataDao().insert(location);
                    }
                }
            }
        });
    }

    /** Stores fetched classifications under the module. */
    public static void saveClassifications(String moduleId, List<Classification> classifications) {
        // Classifications of the module that are missing from the list stay stored. All listed
        // rows are written by one insertOrReplaceInTx call.
        for (Classification classification : classifications) {
            classification.setModuleId(moduleId);
        }
        DatabaseContext.getInstance().getDaoSession().getClassificationDao().insertOrReplaceInTx(classifications);
    }
}
