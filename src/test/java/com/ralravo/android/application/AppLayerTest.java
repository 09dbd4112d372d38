/*
 * Robolectric tests of the application layer. Most tests build a launched vPub or an activity,
 * drive one entry point and check the started intent, the preferences, the secret keys or the
 * stored rows. The entry points are the module screen map, the search adapter, a locked vPub
 * launch, a single-business start, a dashboard reload, an offline classification fetch and a
 * switch between vPubs. Singletons and static fields keep state from one test to the next, so
 * setUp and tearDown reset them around each test. launchApp parses an application from JSON with
 * Gson and stores it through ModuleDBUtils and the application DAO, and stored reads modules back
 * by id.
 */
package com.ralravo.android.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.ralravo.android.application.config.Utilities;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.ui.BusinessScreens;
import com.ralravo.android.application.ui.activity.ATOMActivity;
import com.ralravo.android.application.ui.activity.BaseNavigationActivity;
import com.ralravo.android.application.ui.activity.BusinessTabActivity;
import com.ralravo.android.application.ui.activity.DashboardActivity;
import com.ralravo.android.application.ui.activity.Login_New_Activity;
import com.ralravo.android.application.ui.activity.LoyaltyCardActivity;
import com.ralravo.android.application.ui.activity.ModuleListActivity;
import com.ralravo.android.application.ui.activity.RalravoActivityBase;
import com.ralravo.android.application.ui.activity.SocialMediaActivity;
import com.ralravo.android.application.ui.activity.VPubTestSupport;
import com.ralravo.android.application.ui.asynctask.AppLauncherTask;
import com.ralravo.android.application.ui.asynctask.BaseSplashAsynkTask;
import com.ralravo.android.application.ui.fragment.AppItemFragment;
import com.ralravo.android.application.ui.widgets.GlobalSharedPrefs;
import com.ralravo.android.application.ui.widgets.ModuleSearchListAdapter;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.core.CoreContext;
import com.ralravo.android.core.RalravoApplication;
import com.ralravo.android.product.catalog.rest.api.ProductCatalogRestApiClient;
import com.ralravo.android.services.business.api.InitializationApi;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.AppInfoDao;
import com.sybetix.android.database.model.Application;
import com.sybetix.android.database.model.Module;
import com.sybetix.android.database.utis.ModuleDBUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

/** The application layer's rules (screen choice, launch extras, preferences) as the app uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RalravoApplication.class)
public class AppLayerTest {

	/** A launch left running, or a sign-in, by an earlier test would stop the launches tested here. */
	@Before
	public void setUp() {
		AppLauncherTask.isRunning = false;
		ConsumerAccountContext.getInstance().setAuthendicated(false);
	}

	/** The singletons outlive a test: leave no background work, launched app, business secret or device token behind. */
	@After
	public void tearDown() throws InterruptedException {
		VPubTestSupport.endBackgroundWork();
		SessionContext.getInstance().reset();
		ApplicationContext.getInstance().setApplication(null);
		BaseAppInitializer.SECRET_KEY = "";
		BaseAppInitializer.SESSION_TOKEN = "SESSION_TOKEN_PLACEHOLDER";
		new BaseAppInitializer().initSecretKey();
		// The session token field is cleared by reflection, bypassing setSessionToken.
		ReflectionHelpers.setField(CoreContext.getInstance(), "sessionToken", null);
	}

	/**
	 * Builds one module's JSON with title and label "M" plus the id, enabled, sign-in off and a
	 * navigation entry. more is appended raw inside the object, so it must start with a comma,
	 * e.g. ",\"children\":[...]" for nested modules.
	 */
	private static String module(String id, String type, String more) {
		return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"title\":\"M" + id + "\",\"enabled\":true,"
				+ "\"signinEnabled\":false,\"navigation\":{\"enabled\":true,\"label\":\"M" + id + "\","
				+ "\"imageContent\":{\"id\":1,\"version\":1}}" + more + "}";
	}

	/** Stores a vPub configuration the way the REST layer does and makes it the launched one. */
	private static void launchApp(String... modules) {
		// One application with LIST navigation, a global style and the given modules as its
		// children.
		Application app = new Gson().fromJson("{\"id\":1,\"code\":\"APP\",\"name\":\"Test\",\"navigationType\":\"LIST\","
				+ "\"globalStyle\":{\"bodyTextColor\":\"#222222\",\"bodyBackgroundColor\":\"#FFFFFF\","
				+ "\"topBarBackgroundColor\":\"#1E5AA8\",\"topBarTextColor\":\"#FFFFFF\",\"bannerBackgroundColor\":\"#E8EEF7\","
				+ "\"bannerTextColor\":\"#1E5AA8\"},\"children\":[" + String.join(",", modules) + "]}", Application.class);
		// The modules are saved first, with their application and parent ids. Then the application
		// row is stored, and the same object becomes the launched application.
		ModuleDBUtils.saveModules(app);
		DatabaseContext.getInstance().getDaoSession().getApplicationDao().insertOrReplace(app);
		ApplicationContext.getInstance().setApplication(app);
	}

	/**
	 * Returns null when no module row has this string id.
	 */
	private static Module stored(String id) {
		return DatabaseContext.getInstance().getDaoSession().getModuleDao().load(id);
	}

	/**
	 * Checks both the target activity class and the MODULE_ID extra it was given.
	 */
	private static void assertStarted(Intent intent, Class<?> screen, String moduleId) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(moduleId, intent.getStringExtra("MODULE_ID"));
	}

	@Test
	public void namedModulesOpenTheScreensOfTheModuleMap() {
		// Three module types, each expected to open a different screen.
		launchApp(module("11", "CARD", ""), module("12", "core-social-media", ""), module("13", "ACCOUNT", ""));
		RalravoActivityBase act = Robolectric.buildActivity(RalravoActivityBase.class).create().get();
		act.initiateRestrictedModule(stored("11"), act);
		// getNextStartedActivity removes the intent it returns, so each check sees only the launch
		// just made.
		assertStarted(shadowOf(act).getNextStartedActivity(), LoyaltyCardActivity.class, "11");
		act.initiateRestrictedModule(stored("12"), act);
		assertStarted(shadowOf(act).getNextStartedActivity(), SocialMediaActivity.class, "12");
		act.initiateRestrictedModule(stored("13"), act);
		assertStarted(shadowOf(act).getNextStartedActivity(), Login_New_Activity.class, "13");
	}

	@Test
	public void searchResultsOpenArsModulesAndParentModulesWithTheirId() {
		// 21 is an ARS module with its icon turned off, and 22 is a parent holding module 23.
		launchApp(module("21", "ARS", ",\"ARS\":{\"iconEnabled\":false}"),
				module("22", "PARENT", ",\"children\":[" + module("23", "FORM", "") + "]"));
		ModuleListActivity act = Robolectric.buildActivity(ModuleListActivity.class).setup().get();
		// The adapter gets only the two top-level rows: position 0 is the ARS module and position
		// 1 the parent.
		ModuleSearchListAdapter adapter = new ModuleSearchListAdapter(Arrays.asList(stored("21"), stored("22")),
				act.getController());
		// Clicking a row built by getView runs the adapter's own click handling, which starts the
		// screen.
		adapter.getView(0, null, new FrameLayout(act)).performClick();
		assertStarted(shadowOf(act).getNextStartedActivity(), ATOMActivity.class, "21");
		adapter.getView(1, null, new FrameLayout(act)).performClick();
		// A parent module opens another module list, keyed by the parent's own id.
		assertStarted(shadowOf(act).getNextStartedActivity(), ModuleListActivity.class, "22");
	}

	@Test
	public void lockedVpubAsksASignedOutUserToSignInFirst() {
		Activity act = Robolectric.buildActivity(Activity.class).create().get();
		// A locked vPub, opened while setUp has left the consumer signed out.
		com.ralravo.android.application.business.rest.domainmodel.Application vpub = new Gson().fromJson(
				"{\"id\":1001,\"secret\":\"APP-X\",\"name\":\"X\",\"lock\":true,\"businessId\":101}",
				com.ralravo.android.application.business.rest.domainmodel.Application.class);
		AppItemFragment.launchApp(vpub, act);
		// The launch becomes a sign-in request for a result, and the same vPub object is kept as
		// the current one.
		assertEquals(BaseNavigationActivity.SIGNIN_REQUEST_CODE, shadowOf(act).getNextStartedActivityForResult().requestCode);
		assertSame(vpub, Utilities.getInstance().getmCurrentvPub());
	}

	@Test
	public void singleBusinessStartKeepsTheSecretAndWritesTheBackPreferences() throws Exception {
		// A session token marks the device as registered before the single-business launch.
		CoreContext.getInstance().setSessionToken("registered-token");
		SessionContext.getInstance().setSingleBusinessInstance(true);
		Activity act = Robolectric.buildActivity(Activity.class).create().get();
		new BaseSplashAsynkTask(act).launchBusiness("BIZ-KEY", false);
		// The launch runs in the background, so the test waits until an activity start has been
		// recorded.
		VPubTestSupport.await(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertEquals(BusinessTabActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		GlobalSharedPrefs prefs = new GlobalSharedPrefs(act);
		// With the single-business flag set, the multi-vPub preference is written true and the
		// single-vPub one false.
		assertFalse(prefs.getBooleanData("singleBusinessWIthSingleVpub"));
		assertTrue(prefs.getBooleanData("singleBusinessWIthMultiVpub"));
		// The business key ends up as the secret in both the session and the initialization API.
		assertEquals("BIZ-KEY", SessionContext.getInstance().getSecretKey());
		assertEquals("BIZ-KEY", InitializationApi.getInstance().getSecretKey());
	}

	@Test
	@Config(shadows = { VPubTestSupport.RealParentActivity.class, VPubTestSupport.RealActivityGroup.class,
			VPubTestSupport.RealTabActivity.class, VPubTestSupport.RealTabHost.class, VPubTestSupport.RealTabSpec.class })
	public void sliderReloadRestartsTheDashboardOnItsTabKeepingTheVisit() throws Exception {
		VPubTestSupport.setUp();
		// vPub 1001 opens as a DashboardActivity; its app code is then set by hand.
		DashboardActivity dashboard = (DashboardActivity) VPubTestSupport.openVPub(1001, "APP-HARBOR-NEWS");
		SessionContext.getInstance().setAppCode("APP-HARBOR-NEWS"); // as the vPub's launchers set it
		// Tab 1 is selected so the restart can be checked to carry it as tabState.
		dashboard.getTabHost().setCurrentTab(1);
		// onActivityResult is protected, so it is called by reflection with request 0, result 7878
		// and no data.
		ReflectionHelpers.callInstanceMethod(dashboard, "onActivityResult", ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, 7878), ClassParameter.from(Intent.class, null));
		Intent[] next = new Intent[1];
		// The new dashboard's intent is read from the application's shadow; the one-element array
		// keeps what the lambda found.
		VPubTestSupport.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(DashboardActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(next[0].getBooleanExtra(DashboardActivity.FROM_REFRESH, false));
		// The restarted dashboard receives the old start time and millis, and the old dashboard
		// reports that no analytics are needed.
		assertEquals(dashboard.startTime, next[0].getStringExtra(DashboardActivity.START_TIME));
		assertEquals(dashboard.startTimeMillis, next[0].getLongExtra(DashboardActivity.START_TIMEMILLIS, 0));
		assertEquals(1, next[0].getIntExtra("tabState", -1));
		assertFalse(dashboard.isNeedAnalytics());
	}

	@Test
	public void classificationsFetchedOfflineReportAFailure() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// With no active network set, the fetch sees no connection.
		BusinessScreens.offline();
		// The fetch reports its failure by returning false.
		assertFalse(new BaseAppInitializer().fetchProductCatalogClassifications(new ProductCatalogRestApiClient(), act));
	}

	@Test
	@Config(shadows = { VPubTestSupport.RealParentActivity.class, VPubTestSupport.RealActivityGroup.class,
			VPubTestSupport.RealTabActivity.class, VPubTestSupport.RealTabHost.class, VPubTestSupport.RealTabSpec.class })
	public void launchingAnotherVpubStoresItsAppInfo() throws Exception {
		VPubTestSupport.setUp();
		VPubTestSupport.openVPub(1001, "APP-HARBOR-NEWS");
		VPubTestSupport.openVPub(1003, "APP-HARBOR-SHOP");
		AppInfoDao infos = DatabaseContext.getInstance().getDaoSession().getAppInfoDao();
		infos.detachAll(); // the stored rows, not the session's copies
		// The first stored AppInfo row holds the later vPub's id, 1003.
		assertEquals(Long.valueOf(1003), infos.loadAll().get(0).getId());
	}
}
