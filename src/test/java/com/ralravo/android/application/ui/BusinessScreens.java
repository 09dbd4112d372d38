/*
 * Helpers for the business-screen tests. setUp points the app at StubServer and resets context
 * singletons by reflection, so each test starts without earlier state. waitFor runs the main
 * looper while polling a condition, and started and favourites build on it. The click helpers
 * search the view tree of a root or of the shown dialogs. favourites keeps asking the server
 * across waitFor polls until the wanted count comes back.
 */
package com.ralravo.android.application.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralravo.android.application.BaseAppInitializer;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.api.BusinessRestApiClient;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.channel.ChannelContext;
import com.ralravo.android.application.channel.rest.ApplicationsResponse;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.ui.asynctask.AppLauncherTask;
import com.ralravo.android.application.ui.asynctask.BusinessLauncherTask;
import com.ralravo.android.application.ui.googlelogin.GoogleLoginContext;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.core.CoreContext;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.rest.RestApiResult;
import com.sybetix.android.krbtechtools.AppInitializer;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Call;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared steps of the business-screen tests: stub server, fresh session state, waiting for background work. */
public final class BusinessScreens {

    private BusinessScreens() {
    }

    /** Stub server on 8765, fresh singletons; with a token, a registered device of its own on the stub. */
    public static void setUp(boolean registered) throws Exception {
        // Protocol and port are set first, then initServerConfig runs; StubServer.start returns
        // the port it listens on.
        BaseAppInitializer.SERVER_URL_PROTOCOL = "http";
        BaseAppInitializer.SERVER_URL_PORT = StubServer.start(8765);
        BaseAppInitializer.SECRET_KEY = null;
        BaseAppInitializer.SESSION_TOKEN = null;
        new AppInitializer().initServerConfig();
        // Each listed context is dropped or emptied, and ApplicationContext is reset through its
        // own method.
        fresh(CoreContext.class, SessionContext.class, BusinessContext.class, ChannelContext.class,
                ConsumerAccountContext.class, GoogleLoginContext.class);
        ApplicationContext.getInstance().reset();
        BusinessLauncherTask.isRunning = false;
        AppLauncherTask.isRunning = false;
        if (registered) {
            // nanoTime gives a new token on each call, e.g. "test-" followed by the current
            // nanosecond count.
            CoreContext.getInstance().setSessionToken("test-" + System.nanoTime());
        }
    }

    /** Drops a singleton, or clears its fields when its instance field is final. */
    private static void fresh(Class<?>... classes) throws Exception {
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                // Only static fields typed as the class itself count as its instance field; every
                // other field is skipped here.
                if (field.getType() != type || !Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                if (!Modifier.isFinal(field.getModifiers())) {
                    // A non-final instance field is set to null, dropping the instance.
                    field.set(null, null);
                    continue;
                }
                // A final instance cannot be replaced, so its non-static fields are reset in
                // place.
                Object instance = field.get(null);
                for (Field f : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        Class<?> t = f.getType();
                        // A primitive field takes its default from a one-element array, e.g. int
                        // gives 0 and boolean gives false, since null can't be stored in it; other
                        // fields become null and final fields are left alone.
                        f.set(instance, t.isPrimitive() ? Array.get(Array.newInstance(t, 1), 0) : null);
                    }
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (background tasks and REST replies post back). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 20 ms looper time plus a 50 ms real sleep, about 15 s of real time,
        // before returning false.
        for (int i = 0; i < 300; i++) {
            // idleFor runs the main-thread work that is due and moves the looper clock 20 ms; the
            // real sleep lets background threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The next activity the app started whose class is named simpleName, waiting for it. */
    public static Intent started(String simpleName) throws InterruptedException {
        // A one-element array lets the lambda hand back the intent it found.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Each poll drains the started intents and drops those of other classes, so an earlier
            // start can't hide the wanted one, but a dropped intent can't be read later.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Matching "." plus the name keeps, e.g., MyDashboardActivity from matching
                // DashboardActivity.
                if (next.getComponent() != null && next.getComponent().getClassName().endsWith("." + simpleName)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        // null when no such start appears within waitFor's limit.
        return found[0];
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network info, so connectivity checks find no network.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Clicks the first shown view under root whose text is label (dialog buttons, menu texts). */
    public static boolean click(View root, String label) {
        // Hidden views are skipped and case is ignored. performClick's result is returned, so a
        // matching view without a click listener counts as not clicked and the search goes on.
        if (root instanceof TextView && root.isShown()
                && label.equalsIgnoreCase(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        // Depth-first, in child order; the first click that succeeds ends the search.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (click(group.getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks the button labelled label in whichever shown dialog has one. */
    public static boolean clickInDialog(String label) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog recorded as shown may since have been dismissed, so isShowing is checked
            // first.
            if (dialog.isShowing() && click(dialog.getWindow().getDecorView(), label)) {
                return true;
            }
        }
        return false;
    }

    /** The server's favourites of this device, once it has some. */
    public static java.util.List<Application> favourites()
            throws InterruptedException {
        // Waits for exactly one favourite.
        return favourites(1);
    }

    /** The server's favourites of this device, once it holds count of them (null if it never does). */
    public static java.util.List<Application> favourites(int count)
            throws InterruptedException {
        final java.util.List<Application> found = new java.util.ArrayList<>();
        // The array lets the reply callbacks change the state the polling lambda reads.
        final int[] state = new int[1]; // 0: to ask, 1: asked, 2: count found
        boolean held = waitFor(() -> {
            // A request goes out only in state 0. While a reply is pending each poll just checks,
            // and a wrong count, an error or a failure sets the state back to 0 so the next poll
            // asks again.
            if (state[0] == 0) {
                state[0] = 1;
                // Cleared before each request so the favourites of earlier replies don't pile up.
                found.clear();
                new BusinessRestApiClient().fetchFavorites(
                        LocationSessionUtils.getConsumerLocationInfo(),
                        new ResponseHandler() {
                            @Override
                            public void onSuccess(RestApiResult result,
                                    JsonObject root) {
                                found.addAll(((ApplicationsResponse) result).getvPubs());
                                // The count must match exactly, e.g. asking for 2 while the server
                                // holds 3 keeps asking until the time runs out.
                                state[0] = found.size() == count ? 2 : 0;
                            }

                            @Override
                            public void onError(ResponseBody body, JSONObject root) {
                                state[0] = 0;
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                state[0] = 0;
                            }
                        }, 0L);
            }
            return state[0] == 2;
        });
        // Returns null on timeout rather than a partial list.
        return held ? found : null;
    }
}
