package com.ralravo.android.application.ui.activity;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.ralravo.android.application.BaseAppInitializer;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.ui.asynctask.AppLauncherTask;
import com.sybetix.android.krbtechtools.AppInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the dashboard as on a device: Robolectric's fake TabHost, TabActivity, ActivityGroup and
 * getParent() shadows are replaced by shadows that run the real code (list them in
 * {@code @Config(shadows = ...)}), and embedded activities are allowed to start.
 */
public class VPubTestSupport {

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

	/** Starts the stub server and lets LocalActivityManager launch embedded activities. */
	public static void setUp() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		Object off = Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags }, (p, m, a) -> false);
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", off);
		StubServer.start(8765);
		BaseAppInitializer.SERVER_URL_PROTOCOL = "http";
		BaseAppInitializer.SERVER_URL_PORT = 8765;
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

	/** Opens a vPub of the business tabs the way they do (AppLauncherTask) and returns the screen it starts. */
	public static Activity openVPub(long id, String secret) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Application vPub = new Gson().fromJson("{\"id\":" + id + ",\"secret\":\"" + secret + "\",\"appType\":\"VPUB\"}",
				Application.class);
		new AppLauncherTask(host, vPub).execute();
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Activity screen = Robolectric.buildActivity(
				Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
		for (int i = 0; i < 50; i++)
			await(() -> true);
		return screen;
	}
}
