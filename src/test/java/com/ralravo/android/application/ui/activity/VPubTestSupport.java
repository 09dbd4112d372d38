package com.ralravo.android.application.ui.activity;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralravo.android.application.BaseAppInitializer;
import com.ralravo.android.application.R;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.ui.asynctask.AppLauncherTask;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.core.ui.RalravoActivityGroup;
import com.ralravo.android.services.business.api.InitializationApi;
import com.sybetix.android.krbtechtools.AppInitializer;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Proxy;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the vPub tests (stub server on 8765). Runs the dashboard as on a device: Robolectric's fake TabHost, TabActivity, ActivityGroup and
 * getParent() shadows are replaced by shadows that run the real code (list them in
 * {@code @Config(shadows = ...)} below), and embedded activities are allowed to start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { VPubTestSupport.RealParentActivity.class, VPubTestSupport.RealActivityGroup.class,
		VPubTestSupport.RealTabActivity.class, VPubTestSupport.RealTabHost.class, VPubTestSupport.RealTabSpec.class })
public abstract class VPubTestSupport {

	@Implements(Activity.class)
	public static class RealParentActivity extends ShadowActivity {
		@RealObject
		Activity real;

		@Implementation
		protected Activity getParent() {
			return reflector(ActivityReflector.class, real).getParent();
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParentActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		Activity getParent();
	}

	@Before
	public void setUpVPub() throws Exception {
		setUp();
	}

	/** Sign-in state lives in singletons that outlast the test. */
	@After
	public void signOut() throws InterruptedException {
		endBackgroundWork();
		ConsumerAccountContext.getInstance().setAuthendicated(false);
	}

	/**
	 * Lets the background work a test started (AsyncTasks, REST calls) end and post back within it, so that none
	 * delivers into the next test. Every test class that starts such work calls it after each test.
	 */
	public static void endBackgroundWork() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int[] quietRounds = { 0 }; // a task handed to a new worker thread is not counted active at once
		await(() -> {
			OkHttpClient rest = ReflectionHelpers.getField(InitializationApi.getInstance(), "httpClient");
			boolean quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
					&& (rest == null || rest.dispatcher().runningCallsCount() == 0);
			return (quietRounds[0] = quiet ? quietRounds[0] + 1 : 0) >= 3;
		});
	}

	/** Starts the stub server and lets LocalActivityManager launch embedded activities. */
	public static void setUp() throws Exception {
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		Object off = Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags }, (p, m, a) -> false);
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", off);
		BaseAppInitializer.SERVER_URL_PROTOCOL = "http";
		BaseAppInitializer.SERVER_URL_PORT = StubServer.start(8765);
		new AppInitializer().initServerConfig();
	}

	/** Runs the main looper until done holds (at most 20 s; at least one round). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		int i = 0;
		do {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		} while (++i < 2000 && !done.getAsBoolean());
	}

	/** Opens a vPub as the business tabs' vPub lists do (app code, then AppLauncherTask); returns the screen it starts. */
	public static Activity openVPub(long id, String secret) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Application vPub = new Gson().fromJson("{\"id\":" + id + ",\"secret\":\"" + secret + "\",\"appType\":\"VPUB\"}",
				Application.class);
		SessionContext.getInstance().setAppCode(secret);
		BusinessContext.getInstance().setLaunchedAppId(String.valueOf(id));
		new AppLauncherTask(host, vPub).execute();
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Activity screen = Robolectric.buildActivity(
				Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
		for (int i = 0; i < 50; i++)
			await(() -> true);
		return screen;
	}

	/** Opens the Harbor News vPub's More tab; returns the tab's group. */
	public static RalravoActivityGroup openMore() throws Exception {
		DashboardActivity dashboard = (DashboardActivity) openVPub(1001, "APP-HARBOR-NEWS");
		dashboard.getTabHost().setCurrentTab(4);
		return (RalravoActivityGroup) dashboard.getCurrentActivity();
	}

	/** Taps the row titled title on the module list the group shows; returns the screen the group shows then. */
	public static Activity tapModule(RalravoActivityGroup group, String title) {
		ListView list = (ListView) group.getCurrentActivity().findViewById(R.id.moduleListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) row.findViewById(R.id.menuNameText)).getText().toString()))
				row.performClick();
		}
		return group.getCurrentActivity();
	}
}
