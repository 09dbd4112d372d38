/*
 * Makes one real call per REST client against StubServer and checks both the reply and what the
 * app stores from it. setUp points the server configuration at the stub, builds a started activity
 * for the calls that need a context, and opens the DAO session the assertions read. Each test
 * calls register() first, which stores the session token that later calls send. Asynchronous calls
 * are awaited by polling the main looper. The ATOM DAO is detached wherever a test needs rows read
 * again rather than cached entities.
 */
package com.ralravo.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ralravo.android.application.BaseAppInitializer;
import com.ralravo.android.application.atom.rest.api.ATOMRestApiClient;
import com.ralravo.android.application.business.rest.BusinessListResult;
import com.ralravo.android.application.business.rest.api.BusinessRestApiClient;
import com.ralravo.android.application.gaf.rest.api.AppFrameworkRestApiClient;
import com.ralravo.android.application.ui.activity.VPubTestSupport;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.consumeraccount.rest.ConsumerSessionResult;
import com.ralravo.android.consumeraccount.rest.api.ConsumerAccountRestApiClient;
import com.ralravo.android.core.CoreContext;
import com.ralravo.android.product.catalog.rest.api.ProductCatalogRestApiClient;
import com.ralravo.android.services.business.rest.RestApiInvocationException;
import com.ralravo.android.services.business.rest.RestApiResult;
import com.ralravo.android.services.domainmodel.ConsumerLocationInfo;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.ATOM;
import com.sybetix.android.database.model.ATOMDao;
import com.sybetix.android.database.model.DaoSession;
import com.sybetix.android.database.model.Module;
import com.sybetix.android.document.rest.api.DocumentRestApiClient;
import com.sybetix.android.krbtechtools.AppInitializer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.ResponseBody;
import stubserver.StubServer;

/** One round trip per REST client against the stub server, through the app's callers where they exist. */
@RunWith(RobolectricTestRunner.class)
public class RestClientRoundTripTest {
	/**
	 * The location sent with every call.
	 */
	private final ConsumerLocationInfo loc = new ConsumerLocationInfo(42.37, -71.03);
	private Activity activity;
	private AppInitializer initializer;
	private DaoSession db;

	/** Lets the background work of each test end within it. */
	@After
	public void endBackgroundWork() throws InterruptedException {
		VPubTestSupport.endBackgroundWork();
	}

	@Before
	public void setUp() {
		BaseAppInitializer.SERVER_URL_PROTOCOL = "http";
		// The port StubServer reports is the one the clients are configured to use.
		BaseAppInitializer.SERVER_URL_PORT = StubServer.start(8765);
		initializer = new AppInitializer();
		initializer.initServerConfig();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		db = DatabaseContext.getInstance().getDaoSession();
	}

	private void register() {
		// A responseCode of "0" marks a successful registration.
		ConsumerSessionResult result = initializer.deviceRegister(new ConsumerAccountRestApiClient(), activity);
		assertEquals("0", result.getStatus().getResponseCode());
	}

	@Test
	public void deviceRegisterStoresTheIssuedToken() {
		register();
		assertTrue(CoreContext.getInstance().isDeviceRegistered());
		assertTrue(ConsumerAccountContext.getInstance().getSessionToken().startsWith("tok-"));
	}

	@Test
	public void fetchAppConfigStoresTheModuleTreeThenSkipsWhenCurrent() throws Exception {
		register();
		// The fetch writes the application and its module tree to the database: application 1001,
		// parent module 15 and its child 151.
		assertTrue(initializer.fetchAppConfig(new AppFrameworkRestApiClient(), activity, "APP-HARBOR-NEWS"));
		assertNotNull(db.getApplicationDao().load(1001L));
		Module parent = db.getModuleDao().load("15");
		assertEquals("PARENT", parent.getType());
		assertNotNull(db.getModuleDao().load("151"));
		// Sending sync count 3 yields no application in the reply, which the test name reads as
		// the stored config being current.
		assertNull(new AppFrameworkRestApiClient().fetchAppConfig(loc, null, ConsumerAccountContext.getInstance()
				.getSessionToken(), null, null, "APP-HARBOR-NEWS", 3).getApplication());
		// Fetching one module by id also stores that module.
		assertNotNull(new AppFrameworkRestApiClient().fetchModule(loc, "159", -1L).getModule());
		assertNotNull(db.getModuleDao().load("159"));
	}

	@Test
	public void atomsAreStoredForTheModuleAndReplacedBySearch() throws Exception {
		register();
		Module module = new Module();
		module.setId("11");
		// An empty search text fetches the module's atoms; they are written in the background, and
		// waitForAtoms polls for them.
		new ATOMRestApiClient().fetchAtomsAsync(null, loc, module, "");
		List<ATOM> top = waitForAtoms("11", 1);
		// The first top-level atom is used as a parent, and its children are found by their
		// AtomId.
		long category = top.get(0).getId();
		assertTrue(db.getATOMDao().queryBuilder().where(ATOMDao.Properties.AtomId.eq(category)).list().size() > 0);
		assertNotNull(new ATOMRestApiClient().fetchAtom(loc, 3021L).getAtom());
		// Detaching drops cached entities so the load below reads the stored row.
		db.getATOMDao().detachAll();
		assertEquals("Budget Vote", db.getATOMDao().load(3021L).getTitle());

		// A search for "budget" replaces the module's atoms: 3011 goes and 3021 stays, which the
		// loop below waits for.
		new ATOMRestApiClient().fetchAtomsAsync(null, loc, module, "budget");
		for (int i = 0; i < 500 && db.getATOMDao().load(3011L) != null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			// Detached each round so that load() sees the current rows instead of the cached atom.
			db.getATOMDao().detachAll();
		}
		assertNull(db.getATOMDao().load(3011L));
		assertNotNull(db.getATOMDao().load(3021L));
	}

	@Test
	public void restrictedAppAnswers1006UntilSignedIn() throws Exception {
		register();
		String token = ConsumerAccountContext.getInstance().getSessionToken();
		try {
			// Before sign-in, the restricted app answers with status 1006 instead of a config.
			new AppFrameworkRestApiClient().fetchAppConfig(loc, null, token, token, null, "APP-CLINIC", -1);
			fail();
		} catch (RestApiInvocationException e) {
			assertEquals("1006", e.getInvocationStatus().getResponseCode());
		}
		// The flag is reset in finally, so later tests start signed out even if the assertion
		// fails.
		ConsumerAccountContext.getInstance().setAuthendicated(true);
		try {
			assertNotNull(new AppFrameworkRestApiClient().fetchAppConfig(loc, null, token, token, null, "APP-CLINIC", -1)
					.getApplication());
		} finally {
			ConsumerAccountContext.getInstance().setAuthendicated(false);
		}
	}

	/**
	 * Idles the main looper before each query so posted work can finish, and tries up to 500 times
	 * with 10 ms pauses; the final assertion fails the test if fewer than min atoms ever appear
	 * for the module.
	 */
	private List<ATOM> waitForAtoms(String moduleId, int min) throws InterruptedException {
		List<ATOM> list = null;
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			list = db.getATOMDao().queryBuilder().where(ATOMDao.Properties.AtommoduleId.eq(moduleId)).list();
			if (list.size() >= min) {
				break;
			}
			Thread.sleep(10);
		}
		assertTrue(list.size() >= min);
		return list;
	}

	@Test
	public void businessPasskeyAnswersOnTheMainThread() throws Exception {
		register();
		final RestApiResult[] got = new RestApiResult[1];
		new BusinessRestApiClient().fetchOrganizations(loc, new ResponseHandler() {
			@Override
			public void onSuccess(RestApiResult result, JsonObject root) {
				// The success callback is required to arrive on the main looper.
				assertEquals(Looper.getMainLooper(), Looper.myLooper());
				got[0] = result;
			}

			@Override
			public void onError(ResponseBody errorBody, JSONObject parsedBody) {
			}
		}, "HARBOR");
		// Waits about five seconds for onSuccess; onError is empty, so a failed call shows up only
		// as got[0] still being null.
		for (int i = 0; i < 500 && got[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		BusinessListResult result = (BusinessListResult) got[0];
		// The passkey "HARBOR" matches a business but not a channel; the first business, 101, has
		// two channel summaries.
		assertTrue(result.isPasskeyMatched());
		assertFalse(result.isChannelPasskeyMatched());
		assertEquals(101L, result.getBusinessList().get(0).getId());
		assertEquals(2, result.getBusinessList().get(0).getChannelSummary().size());
	}

	@Test
	public void catalogAndDocumentCallsAnswer() throws Exception {
		register();
		ProductCatalogRestApiClient catalogs = new ProductCatalogRestApiClient();
		// A page of up to 10 catalogs from offset 0 for module "12" must not be empty.
		assertFalse(catalogs.fetchCatalogs(loc, "12", null, "", 0, 10, -1, null).getCatalogs().isEmpty());
		assertNotNull(catalogs.fetchProductCatalogClassifications(loc, null, null, null, 101L).getProductClassifications());
		assertEquals("0", new DocumentRestApiClient().pendingDocuments(loc).getStatus().getResponseCode());
	}
}
