package com.ralravo.android.application.gaf;

import com.ralravo.android.application.atom.AtomContext;
import com.ralravo.android.catalog.CatalogsContext;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.consumeraccount.domainmodel.Consumer;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.core.model.IModel;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.Access;
import com.sybetix.android.database.model.Application;
import com.sybetix.android.database.model.GlobalStyle;
import com.sybetix.android.database.model.Module;
import com.sybetix.android.database.model.Navigation;
import com.sybetix.android.database.model.Role;
import com.sybetix.android.document.rest.PendingDocumentsResult.Document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton that caches the application configuration and lookup maps built from its
 * module tree. reset() clears only the application, the maps and the un-authorized list. Search
 * text, the push flag, restricted-module fields, the last selected module and enabledModules
 * survive it.
 */
public class ApplicationContext implements IModel {
    private final static ApplicationContext APPLICATION_CONTEXT = new ApplicationContext();
    private Application application;
    private String featureSearchText = "";
    private List<Module> featureSearchList = new ArrayList<>();
    private List<Module> unAuthorizedModules = null;
    private final Map<String, Module> idModuleMap = new HashMap<>();
    private final Map<String, String> idNameMap = new HashMap<>();
    private final Map<String, Module> nameModuleMap = new HashMap<>();
    private boolean isPushSubscribed;
    private boolean needToLaunchRestrictedModule;
    private Module restrictedModuleToBeLaunched;
    private String lastSelectedModuleId;
    private List<Module> enabledModules;
    private List<Document> pendingDocuments = new ArrayList<>();

    @Override
    public void reset() {
        application = null;
        unAuthorizedModules = null;
        idModuleMap.clear();
        idNameMap.clear();
        nameModuleMap.clear();
    }

    /**
     * Provides the Application context instance.
     *
     * @return Application Context instance.
     */
    public static ApplicationContext getInstance() {
        return APPLICATION_CONTEXT;
    }

    public boolean isNeedToLaunchRestrictedModule() {
        return needToLaunchRestrictedModule;
    }

    public void setNeedToLaunchRestrictedModule(boolean needToLaunchRestrictedModule) {
        this.needToLaunchRestrictedModule = needToLaunchRestrictedModule;
    }

    public Module getRestrictedModuleToBeLaunched() {
        return restrictedModuleToBeLaunched;
    }

    public void setRestrictedModuleToBeLaunched(Module restrictedModuleToBeLaunched) {
        // For DOCUMENT and DOCUMENT_CONDITIONAL modules, the fetched flag is cleared and written
        // to the database as soon as the module is stored here, even if it is never launched.
        // getType() must be non-null.
        if (restrictedModuleToBeLaunched != null &&
                (restrictedModuleToBeLaunched.getType().equals("DOCUMENT_CONDITIONAL") ||
                        restrictedModuleToBeLaunched.getType().equals("DOCUMENT"))) {
            restrictedModuleToBeLaunched.setIsFetched(false);
            DatabaseContext.getInstance().getDaoSession().getModuleDao().update(restrictedModuleToBeLaunched);
        }
        this.restrictedModuleToBeLaunched = restrictedModuleToBeLaunched;
    }

    /**
     * Gets the application configuration.
     *
     * @return Application configuration.
     */
    public Application getApplication() {
        // On both branches every module row is loaded before the application. A cached application
        // is replaced by the stored row with the same id.
        if (application != null) {
            DatabaseContext.getInstance().getDaoSession().getModuleDao().loadAll();
            application = DatabaseContext.getInstance().getDaoSession().getApplicationDao().load(application.getId());
        } else {
            // With nothing cached, the first stored application is adopted. An empty table leaves
            // the result null.
            DatabaseContext.getInstance().getDaoSession().getModuleDao().loadAll();
            List<Application> apps = DatabaseContext.getInstance().getDaoSession().getApplicationDao().loadAll();
            //there should be only 1 app for the client usage. If more apps are there in database, need to be deleted.
            if (apps.size() > 0) {
                application = apps.get(0);
            }
        }
        return application;
    }

    /**
     * Sets the application configuration.
     *
     * @param application Application configuration.
     */
    public void setApplication(Application application) {
        // Reset first so maps from a previous application never mix with the new one. Passing null
        // only clears.
        reset();
        this.application = application;
        //init all the module structure

        if (this.application != null) {
            populateModuleConfigs(this.application.getChildren());
            enabledModules = new ArrayList<>();
            // enabledModules is created before setEnabledModules() because that method appends to
            // it without creating it.
            setEnabledModules();
            unAuthorizedModules = null;
            updateCoreSettings();

            // Every other stored application is deleted with its modules. This leaves
            // getApplication()'s first-row choice unambiguous.
            List<Application> apps = DatabaseContext.getInstance().getDaoSession().getApplicationDao().loadAll();
            for (Application app : apps) {
                if (application.getId() != app.getId()) {
                    app.removeModules();
                    app.delete();
                }
            }
        }
    }

    /**
     * Walks the tree depth-first. Every module, reloaded by id, goes into idModuleMap. Only leaves
     * whose type is not PARENT can get a name. For example, a leaf of type CARD becomes reachable
     * as getModuleFromName("card-loyalty"). Types compare ignoring case. Two leaves of one type
     * share a name, so the later one wins in nameModuleMap. WEB and unlisted types get an id entry
     * only.
     */
    private void populateModuleConfigs(List<Module> modules) {
        for (Module module : modules) {
            Module fullModule = DatabaseContext.getInstance().getDaoSession().getModuleDao().load(module.getId());
            idModuleMap.put(fullModule.getId(), fullModule);
            if (fullModule.getChildren() != null && fullModule.getChildren().size() > 0) {
                populateModuleConfigs(fullModule.getChildren());
            } else if (!fullModule.getType().equalsIgnoreCase("PARENT")) {
                if (fullModule.getType().equalsIgnoreCase("SERVICE_PROMOTION")) {
                    idNameMap.put(fullModule.getId(), "service-promotion");
                    nameModuleMap.put("service-promotion", fullModule);
                } else if (fullModule.getType().equalsIgnoreCase("CARD")) {
                    idNameMap.put(fullModule.getId(), "card-loyalty");
                    nameModuleMap.put("card-loyalty", fullModule);
                } else if (fullModule.getType().equalsIgnoreCase("SERVICE_LOYALTY")) {
                    idNameMap.put(fullModule.getId(), "service-loyalty");
                    nameModuleMap.put("service-loyalty", fullModule);
                } else if (fullModule.getType().equalsIgnoreCase("catalog-homework")) {
                    idNameMap.put(fullModule.getId(), "catalog-homework");
                    nameModuleMap.put("catalog-homework", fullModule);
                } else if (fullModule.getType().equalsIgnoreCase("ACCOUNT")) {
                    idNameMap.put(fullModule.getId(), "core-account");
                    nameModuleMap.put("core-account", fullModule);
                } else if (fullModule.getType().equalsIgnoreCase("core-information")) {
                    idNameMap.put(fullModule.getId(), "parant-information");
                    nameModuleMap.put("parant-information", fullModule);
                } else if (fullModule.getType().equalsIgnoreCase("core-social-media")) {
                    idNameMap.put(fullModule.getId(), "custom-social");
                    nameModuleMap.put("custom-social", fullModule);
                } else if (fullModule.getType().equalsIgnoreCase("WEB")) {
                }
            }
        }
    }

    /**
     * Provides the feature search text.
     *
     * @return Feature search text.
     */
    public String getFeatureSearchText() {
        return featureSearchText;
    }

    /**
     * Sets the feature search text.
     *
     * @param featureSearchText Feature search text
     */
    public void setFeatureSearchText(String featureSearchText) {
        this.featureSearchText = featureSearchText;
    }

    /**
     * Provides the filtered features based on the search criteria.
     *
     * @return Features based on the search.
     */
    public List<Module> getFeatureSearchList() {
        return featureSearchList;
    }

    /**
     * Sets the filtered features based on the search criteria.
     *
     * @param featureSearchList Features based on the search
     */
    public void setFeatureSearchList(List<Module> featureSearchList) {
        this.featureSearchList = featureSearchList;
    }

    /** The launched app's pending documents, as its start fetched them. */
    public List<Document> getPendingDocuments() {
        return pendingDocuments;
    }

    public void setPendingDocuments(List<Document> pendingDocuments) {
        this.pendingDocuments = pendingDocuments;
    }

    /**
     * Provides the map of id and its corresponding name.
     *
     * @return Map of id and its corresponding name.
     */
    public Map<String, String> getIdNameMap() {
        return idNameMap;
    }

    /**
     * Provides the map of id and its corresponding module.
     *
     * @return Map of id and its corresponding module.
     */
    public Map<String, Module> getIdModuleMap() {
        return idModuleMap;
    }

    /**
     * Provides the map of name and its corresponding module.
     *
     * @return Map of name and its corresponding module.
     */
    public Map<String, Module> getNameModuleMap() {
        return nameModuleMap;
    }

    /**
     * Gets the module configuration from the given id.
     *
     * @param id Module id
     * @return Module configuration
     */
    public Module getModuleFromId(String id) {
        return idModuleMap.get(id);
    }

    /**
     * Gets the module configuration from the name.
     *
     * @param name Module name
     * @return Module configuration
     */
    public Module getModuleFromName(String name) {
        return nameModuleMap.get(name);
    }

    /**
     * Provides the list of un-authorized modules.
     *
     * @return List of un-authorized modules
     */
    public List<Module> getUnAuthorizedModules() {
        // Built once after each setApplication() or reset(), then re-sorted on every call. Module
        // must be Comparable.
        if (unAuthorizedModules != null) {
            Collections.sort(unAuthorizedModules);
            return unAuthorizedModules;
        }
        unAuthorizedModules = new ArrayList<>();
        if (application != null) {
            for (Module module : getEnabledModules()) {
                Access access = module.getAccess();
                Navigation nav = module.getNavigation();
                // A module is kept when it and its navigation are enabled and it either has no
                // access rule, the consumer holds the rule's role, or the rule is not HIDE.
                if (module.getEnabled() && nav != null && nav.getEnabled() && (access == null || isValidAccess(access) || !access.getUnauthorizedType().equals("HIDE"))) {
                    unAuthorizedModules.add(module);
                }
            }
        }
        Collections.sort(unAuthorizedModules);
        return unAuthorizedModules;
    }

    /**
     * Checks whether the given module is un-authorized module or not.
     *
     * @param moduleId Module id
     * @return Flag indicates un-authorized module or not
     */
    public boolean isUnAuthorizedModule(String moduleId) {
        Module module = getModuleFromId(moduleId);
        // A null sign-in flag counts as false. The result is true only while no consumer is
        // authenticated.
        return module != null && (module.getSigninEnabled() != null && module.getSigninEnabled() && !ConsumerAccountContext.getInstance().isAuthendicated());
    }

    /**
     * Checks whether the given module is hidden or not.
     *
     * @param moduleId Module id
     * @return Flag indicates the hidden module or not.
     */
    public boolean isHiddenModule(String moduleId) {
        Module module = getModuleFromId(moduleId);
        if (module != null) {
            Access access = module.getAccess();
            // Hidden only when the rule says HIDE and the consumer lacks its role. An unknown id
            // is never hidden.
            return (access != null && access.getUnauthorizedType().equals("HIDE") && !isValidAccess(access));
        }
        return false;
    }

    /**
     * Checks whether the consumer is in the valid role or not.
     *
     * @param access Access object contains role configuration
     * @return Flag indicates valid or not
     */
    public boolean isValidAccess(Access access) {
        // False when nobody is authenticated, there is no consumer, or the rule names no role.
        // Roles match by code, and the first match ends the search.
        boolean isValid = false;
        if (ConsumerAccountContext.getInstance().isAuthendicated()) {
            Consumer consumer = ConsumerAccountContext.getInstance().getConsumer();
            if (consumer != null && access.getRole() != null) {
                List<Role> roles = consumer.getRoles();
                for (Role role : roles) {
                    if (role.getCode().equals(access.getRole().getCode())) {
                        isValid = true;
                        break;
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * Checks whether the given module list contains the sign in module or not.
     *
     * @param modules Modules to be checked
     * @return Flag indicates the given module list contains the sign in module or not.
     */
    public boolean hasSignInModule(List<Module> modules) {
        // Recursive. True if a module of type ACCOUNT sits at any depth. Every module, leaves
        // included, must return a non-null child list.
        for (Module module : modules) {
            if (module.getType().equalsIgnoreCase("ACCOUNT") || hasSignInModule(module.getChildren())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the subscribed for push notification or not.
     *
     * @return Flag indicates the subscription status.
     */
    public boolean getIsPushSubscribed() {
        return isPushSubscribed;
    }

    /**
     * Sets the subscription flag.
     */
    public void setIsPushSubscribed(boolean isPushSubscribed) {
        this.isPushSubscribed = isPushSubscribed;
    }

    /**
     * Needs an application already set. Appends to its children and to enabledModules without
     * clearing either. getEnabledModules() clears and rebuilds the latter.
     */
    public void setModules(List<Module> mods) {
        Collections.sort(mods);
        application.getChildren().addAll(mods);
        setEnabledModules();
    }

    /**
     * Filters only the given list, reloading each module by id, with the same visibility rule as
     * setEnabledModules(). Returns a new unsorted list and leaves enabledModules untouched.
     */
    public List<Module> getEnabledModules(List<Module> mods) {
        List<Module> newModules = new ArrayList<>();
        for (Module module : mods) {
            Module m = DatabaseContext.getInstance().getDaoSession().getModuleDao().load(module.getId());
            Navigation nav = m.getNavigation();
            Access access = m.getAccess();
            if (m.getEnabled() && nav != null && nav.getEnabled() &&
                    (access == null || !access.getUnauthorizedType().equals("HIDE") || ApplicationContext.getInstance().isValidAccess(access))) {
                newModules.add(m);
            }
        }
        return newModules;
    }

    /**
     * Looks at top-level children only, with no recursion into sub-modules. Only appends, so
     * callers must create or clear enabledModules first.
     */
    private void setEnabledModules() {
        for (Module module : application.getChildren()) {
            Navigation nav = module.getNavigation();
            Access access = module.getAccess();
            if (module.getEnabled() && nav != null && nav.getEnabled() &&
                    (access == null || !access.getUnauthorizedType().equals("HIDE") || ApplicationContext.getInstance().isValidAccess(access))) {
                enabledModules.add(module);
            }
        }
    }

    /**
     * Rebuilt and sorted on every call. The same list instance is returned each time, so a list
     * held from an earlier call changes too.
     */
    public List<Module> getEnabledModules() {
        if (enabledModules == null) {
            enabledModules = new ArrayList<>();
        } else {
            enabledModules.clear();
        }
        setEnabledModules();
        Collections.sort(enabledModules);
        return enabledModules;
    }

    private void updateCoreSettings() {
        // Overwrites process-wide settings. Colors and app name are copied even when null, while
        // base text size and HTML wrapper keep their previous values if the style leaves them
        // null.
        CoreSettings.NAVIGATION_MODE = application.getNavigationType();
        GlobalStyle style = application.getGlobalStyle();
        if (style != null) {
            CoreSettings.PRIMARY_COLOR = style.getPrimaryColor();
            CoreSettings.PRIMARY_TEXT_COLOR = style.getPrimaryTextColor();
            CoreSettings.TOP_BAR_BG_COLOR = style.getTopBarBackgroundColor();
            CoreSettings.TOP_BAR_TEXT_COLOR = style.getTopBarTextColor();
            CoreSettings.BODY_BG_COLOR = style.getBodyBackgroundColor();
            CoreSettings.BODY_TEXT_COLOR = style.getBodyTextColor();
            CoreSettings.BANNER_BG_COLOR = style.getBannerBackgroundColor();
            CoreSettings.BANNER_TEXT_COLOR = style.getBannerTextColor();
            CoreSettings.BUTTON_BG_COLOR = style.getButtonBackgroundColor();
            CoreSettings.BUTTON_TEXT_COLOR = style.getButtonTextColor();
            CoreSettings.BUTTON_ACTIVE_TEXT_COLOR = style.getButtonActiveTextColor();
            if (style.getBaseTextSize() != null) {
                CoreSettings.BASE_TEXT_SIZE = style.getBaseTextSize();
            }
            CoreSettings.APP_NAME = style.getTopBarLabel();
            if (style.getHtmlWrapper() != null) {
                CoreSettings.HTML_WRAPPER = style.getHtmlWrapper();
            }
        }

    }

    public String getLastSelectedModule() {
        return lastSelectedModuleId;
    }

    public void setLastSelectedModule(String selectedModuleId) {
        // Switching to a different module clears Atom and Catalog searches. The first selection,
        // or re-selecting the same id, keeps them.
        if (lastSelectedModuleId != null && !lastSelectedModuleId.equals(selectedModuleId)) {
            AtomContext.getInstance().clearSearch();
            CatalogsContext.getInstance().clearSearch();
        }

        lastSelectedModuleId = selectedModuleId;
    }

    public void overrideLastSelectedModule(String selectedModuleId) {
        // Clears searches whenever any module was selected before, even if the id is unchanged.
        if (lastSelectedModuleId != null) {
            AtomContext.getInstance().clearSearch();
            CatalogsContext.getInstance().clearSearch();
        }
        lastSelectedModuleId = selectedModuleId;
    }
}
