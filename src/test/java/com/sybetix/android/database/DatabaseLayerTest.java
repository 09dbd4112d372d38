/*
 * Exercises the greenDAO storage layer through the app's own callers. These are CatalogsContext's
 * search reset, ATOMDBUtils with the ATOM queries the app runs, the stored application tree behind
 * ApplicationContext, ModuleDBUtils' catalogs and the push subscription preference. Test entities
 * are parsed from JSON with Gson, so they use the field names the server sends. After writing,
 * forget() detaches every DAO's cached entities, so the assertions read what the rows hold rather
 * than objects still in memory.
 */
package com.sybetix.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.catalog.CatalogsContext;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.core.RalravoApplication;
import com.sybetix.android.database.model.ATOM;
import com.sybetix.android.database.model.ATOMDao;
import com.sybetix.android.database.model.Application;
import com.sybetix.android.database.model.BusinessLocationDataDao;
import com.sybetix.android.database.model.Catalog;
import com.sybetix.android.database.model.DaoSession;
import com.sybetix.android.database.model.Module;
import com.sybetix.android.database.model.ModuleDao;
import com.sybetix.android.database.utis.ATOMDBUtils;
import com.sybetix.android.database.utis.ApplicationPreferenceDBUtils;
import com.sybetix.android.database.utis.ModuleDBUtils;

import org.greenrobot.greendao.AbstractDao;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The database layer through the app's callers: catalog search reset, ATOM tree queries, stored app tree. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RalravoApplication.class)
public class DatabaseLayerTest {
    private DaoSession session;
    /**
     * Builds entities from JSON text the same way replies are parsed.
     */
    private final Gson gson = new Gson();

    @Before
    public void setUp() {
        session = DatabaseContext.getInstance().getDaoSession();
        // Both contexts keep state between tests, so they are reset before each one.
        CatalogsContext.getInstance().reset();
        ApplicationContext.getInstance().reset();
    }

    /** Forgets every loaded entity so the next reads come from the rows. */
    private void forget() {
        // greenDAO hands back cached instances by key; detaching all of them makes each later load
        // rebuild the entity from its row.
        for (AbstractDao<?, ?> dao : session.getAllDaos()) {
            dao.detachAll();
        }
    }

    /**
     * Inserts a fetched CATALOG module with the given sync count and returns it.
     */
    private Module module(String id, long syncCount) {
        Module module = new Module();
        module.setId(id);
        module.setType("CATALOG");
        module.setIsFetched(true);
        module.setSyncCount(syncCount);
        session.getModuleDao().insert(module);
        return module;
    }

    @Test
    public void clearSearchResetsOnlySearchedModules() {
        module("1", 5);
        module("2", 0);
        module("3", 5);
        CatalogsContext catalogs = CatalogsContext.getInstance();
        // Module 1 is searched with sync count 5, module 2 is searched with sync count 0, and
        // module 3 has empty search text.
        catalogs.setSearchText("1", "shoes");
        catalogs.setSearchText("2", "hats");
        catalogs.setSearchText("3", "");
        catalogs.clearSearch();
        forget();

        ModuleDao dao = session.getModuleDao();
        // After clearSearch, module 1 is unfetched with sync count -1, module 2 is unfetched but
        // keeps 0, and module 3 keeps its fetched flag and its count of 5.
        assertFalse(dao.load("1").getIsFetched());
        assertEquals(-1, dao.load("1").getSyncCount());
        assertFalse(dao.load("2").getIsFetched());
        assertEquals(0, dao.load("2").getSyncCount());
        assertTrue(dao.load("3").getIsFetched());
        assertEquals(5, dao.load("3").getSyncCount());
        // A reset module's search text reads back as "".
        assertEquals("", catalogs.getSearchText("1"));
    }

    private ATOM atom(long id, String moduleId, Long parentId, String createdOn) {
        // A null moduleId becomes JSON null, and a null parentId prints as null through %s. An
        // atom is a category exactly when it has no parent, and each atom carries one IMAGE and
        // one VIDEO element.
        return gson.fromJson(String.format("{\"id\":%d,\"atommoduleId\":%s,\"atomId\":%s,\"createdOn\":\"%s\",\"isCategory\":%b,"
                        + "\"elements\":[{\"id\":5,\"type\":\"IMAGE\"},{\"id\":6,\"type\":\"VIDEO\"}]}",
                id, moduleId == null ? "null" : "\"" + moduleId + "\"", parentId, createdOn, parentId == null), ATOM.class);
    }

    private List<Long> ids(List<ATOM> atoms) {
        List<Long> ids = new ArrayList<>();
        for (ATOM atom : atoms) {
            ids.add(atom.getId());
        }
        return ids;
    }

    // The queries exactly as ATOMController runs them.
    private List<ATOM> topLevel(String moduleId) {
        // Top-level atoms are found by module id and children by parent id, both in ascending
        // createdOn order.
        return session.getATOMDao().queryBuilder().where(ATOMDao.Properties.AtommoduleId.eq(moduleId))
                .orderAsc(ATOMDao.Properties.CreatedOn).list();
    }

    private List<ATOM> children(ATOM atom) {
        return session.getATOMDao().queryBuilder().where(ATOMDao.Properties.AtomId.eq(atom.getId()))
                .orderAsc(ATOMDao.Properties.CreatedOn).list();
    }

    @Test
    public void atomTreeIsReadByModuleThenByParentInCreatedOnOrder() {
        // Module "5" gets top-level atoms 1 and 2, children 3 and 4 under 1, and 8 under 4; atom 9
        // belongs to module "6".
        ATOMDBUtils.saveAtoms("5", Arrays.asList(atom(1, "5", null, "2024-03-01T00:00:00Z"),
                atom(2, "5", null, "2024-01-01T00:00:00Z"), atom(3, null, 1L, "2024-02-02T00:00:00Z"),
                atom(4, null, 1L, "2024-02-01T00:00:00Z"), atom(8, null, 4L, "2024-02-01T00:00:00Z"),
                atom(9, "6", null, "2024-01-01T00:00:00Z")));
        forget();

        List<ATOM> top = topLevel("5");
        // Atom 2, from January, sorts before atom 1, from March.
        assertEquals(Arrays.asList(2L, 1L), ids(top));
        assertTrue(top.get(1).getIsCategory());
        List<ATOM> level2 = children(top.get(1));
        // Atom 4, from 1 February, comes before atom 3, from 2 February; atom 8 is the only child
        // of 4.
        assertEquals(Arrays.asList(4L, 3L), ids(level2));
        assertEquals(Arrays.asList(8L), ids(children(level2.get(0))));
        // Of atom 3's two elements, only the IMAGE one counts.
        assertEquals(1, ATOMDBUtils.getImagesForATOM(3L).size());

        // A new list replaces the module's whole tree and leaves other modules alone.
        ATOMDBUtils.saveAtoms("5", Arrays.asList(atom(7, "5", null, "2024-04-01T00:00:00Z")));
        assertEquals(Arrays.asList(7L), ids(topLevel("5")));
        // Replacing module 5's tree also removed the grandchild 8, while module 6's atom 9 is
        // kept.
        assertNull(session.getATOMDao().load(8L));
        assertNotNull(session.getATOMDao().load(9L));
    }

    @Test
    public void fetchedApplicationTreeIsStoredAndReplacesTheOldApplication() {
        // An older application 10 with module 100 is stored first, so the test can see it
        // replaced.
        Application old = gson.fromJson("{\"id\":10,\"children\":[{\"id\":\"100\",\"type\":\"WEB\"}]}", Application.class);
        ModuleDBUtils.saveModules(old);
        session.getApplicationDao().insert(old);

        // As fetchAppConfig does: the REST layer stores the modules, then the app goes to the context and its row.
        Application app = gson.fromJson("{\"id\":11,\"code\":\"app-11\",\"navigationType\":\"TAB\",\"syncCount\":3,"
                + "\"globalStyle\":{\"primaryColor\":\"#112233\",\"baseTextSize\":14},\"children\":["
                + "{\"id\":\"102\",\"position\":2,\"type\":\"PARENT\",\"enabled\":true,\"navigation\":{\"enabled\":true},"
                + "\"children\":[{\"id\":\"103\",\"type\":\"WEB\",\"web\":{\"endpoint\":\"help\"}}]},"
                + "{\"id\":\"101\",\"position\":1,\"type\":\"ARS\",\"enabled\":true,\"ARS\":{\"iconEnabled\":true},"
                + "\"navigation\":{\"enabled\":true,\"label\":\"News\"}},"
                + "{\"id\":\"104\",\"position\":0,\"type\":\"WEB\",\"enabled\":false}]}", Application.class);
        // Gson reads all three children, including the disabled module 104.
        assertEquals(3, app.getChildren().size());
        // The steps run in the order fetchAppConfig uses: modules stored, then the fetched flag,
        // the context and the application row.
        ModuleDBUtils.saveModules(app);
        app.setIsFetched(true);
        ApplicationContext.getInstance().setApplication(app);
        session.getApplicationDao().insertOrReplace(app);
        // Setting the application on the context copies its globalStyle into CoreSettings.
        assertEquals("#112233", CoreSettings.PRIMARY_COLOR);
        assertEquals(14, CoreSettings.BASE_TEXT_SIZE);
        // After these steps, neither application 10 nor its module 100 remains.
        assertNull(session.getApplicationDao().load(10L));
        assertNull(session.getModuleDao().load("100"));

        forget();
        // Detaching and then resetting the context makes getApplication rebuild the application
        // from the stored rows.
        ApplicationContext.getInstance().reset();
        Application stored = ApplicationContext.getInstance().getApplication();
        assertEquals(11, stored.getId());
        assertTrue(stored.getIsFetched());
        List<Module> enabled = ApplicationContext.getInstance().getEnabledModules();
        // Module 104 is disabled and left out; 101, at position 1, comes before 102, at position
        // 2.
        assertEquals(2, enabled.size());
        assertEquals("News", enabled.get(0).getNavigation().getLabel());
        assertTrue(enabled.get(0).getARS().getIconEnabled());
        // Module 101 has no children and reads back an empty list, not null.
        assertTrue(enabled.get(0).getChildren().isEmpty());
        // The nested WEB module 103 under 102 keeps its endpoint.
        assertEquals("help", enabled.get(1).getChildren().get(0).getWeb().getEndpoint());
        assertFalse(ApplicationContext.getInstance().hasSignInModule(enabled));

        // Removing the modules leaves none in the table, the nested 103 included.
        stored.removeModules();
        assertEquals(0, session.getModuleDao().count());
    }

    @Test
    public void catalogsOfAModuleAreReadInDateOrderWithTheirLocations() throws Exception {
        // Catalog 31 is the newer one, with a price and a location; 30 is the older one, with a
        // contact.
        List<Catalog> page = gson.fromJson("[{\"id\":31,\"createdOn\":\"2024-05-02T00:00:00Z\",\"title\":\"B\","
                + "\"prices\":[{\"unitValueFormatted\":\"$2\"}],\"locations\":[{\"name\":\"Main St\",\"latitude\":1.5}]},"
                + "{\"id\":30,\"createdOn\":\"2024-05-01T00:00:00Z\",\"contact\":{\"fullName\":\"Ann\"}}]",
                new TypeToken<List<Catalog>>() { }.getType());
        ModuleDBUtils.saveCatalogs("8", page);
        forget();

        // Catalogs come back oldest first, so 30 leads.
        List<Catalog> stored = ModuleDBUtils.fetchCatalogsByDate(8);
        assertEquals(Long.valueOf(30), stored.get(0).getId());
        assertEquals("Ann", stored.get(0).getContact().getFullName());
        Catalog catalog = session.getCatalogDao().load(31L);
        assertEquals("$2", catalog.getPrices().get(0).getUnitValueFormatted());
        assertEquals(1, catalog.getLocations().size());
        // The catalog's location is stored as its own row, keyed by the catalog id.
        assertEquals(1, session.getBusinessLocationDataDao().queryBuilder()
                .where(BusinessLocationDataDao.Properties.CatalogId.eq(catalog.getId())).list().size());

        // It travels in an Intent as a Serializable extra.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The catalog and its locations survive Java serialization, which passing it as an Intent
        // extra needs.
        new ObjectOutputStream(bytes).writeObject(catalog);
        Catalog copy = (Catalog) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Main St", copy.getLocations().get(0).getName());

        // module() inserts module 8 so that its catalogs can be removed through it; their location
        // rows go with them.
        module("8", 0).removeCatalogs();
        assertTrue(ModuleDBUtils.fetchCatalogsByDate(8).isEmpty());
        assertEquals(0, session.getBusinessLocationDataDao().count());
    }

    @Test
    public void pushSubscriptionPreferenceHasThreeStates() {
        // The preference reads null before any save, then true or false as last saved.
        assertNull(ApplicationPreferenceDBUtils.isSubscribed(11L));
        ApplicationPreferenceDBUtils.saveSubscribePreference(11L, true);
        assertTrue(ApplicationPreferenceDBUtils.isSubscribed(11L));
        ApplicationPreferenceDBUtils.saveSubscribePreference(11L, false);
        assertFalse(ApplicationPreferenceDBUtils.isSubscribed(11L));
    }
}
