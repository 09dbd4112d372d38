/*
 * Drives the app's launch paths under Robolectric: SplashActivity from the launcher, a pull to
 * refresh on the business list, an offline start that detours through the system settings, and the
 * single-business start. BusinessScreens.setUp prepares each test and supplies the helpers.
 * started() finds the intent of a launched screen by name, waitFor() polls a condition and
 * clickInDialog() presses a dialog button.
 */
package com.sybetix.android.krbtechtools;

import static com.ralravo.android.application.ui.BusinessScreens.clickInDialog;
import static com.ralravo.android.application.ui.BusinessScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.channel.rest.Channel;
import com.ralravo.android.application.ui.BusinessScreens;
import com.ralravo.android.application.ui.activity.BusinessListActivity;
import com.ralravo.android.application.ui.activity.BusinessTabActivity;
import com.ralravo.android.application.ui.activity.VPubTestSupport;
import com.ralravo.android.application.ui.asynctask.BaseSplashAsynkTask;
import com.ralravo.android.core.CoreContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The start from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    private Application app;

    /** Lets the background work of each test end within it. */
    @After
    public void endBackgroundWork() throws InterruptedException {
        VPubTestSupport.endBackgroundWork();
    }

    @Before
    public void setUp() throws Exception {
        // Prepares the shared test setup before the application is read.
        BusinessScreens.setUp(false);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void grantedStartRegistersTheDeviceAndOpensTheBusinessList() throws Exception {
        // With both permissions granted, the splash runs straight through to registering the
        // device and opening the list.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNotNull(started("BusinessListActivity"));
        assertTrue(CoreContext.getInstance().isDeviceRegistered());
    }

    @Test
    public void theRegistrationDialogOfAListRefreshGoesWithTheList() throws Exception {
        // The grid fragment appears later, so the test waits until it exists and has a view before
        // it looks up the swipe layout.
        ActivityController<BusinessListActivity> controller = Robolectric.buildActivity(BusinessListActivity.class).setup();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        assertTrue(BusinessScreens.waitFor(() -> fragments.findFragmentByTag("GRID_FRAG") != null
                && fragments.findFragmentByTag("GRID_FRAG").getView() != null));
        SwipeRefreshLayout swipe = fragments.findFragmentByTag("GRID_FRAG").getView().findViewById(R.id.activity_main_swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh(); // the user pulls to refresh
        // The refresh shows a registration dialog, which is the latest dialog shown.
        Dialog registering = ShadowDialog.getLatestDialog();
        assertTrue(registering.isShowing());
        // Tearing the activity down dismisses the dialog instead of leaving it open on a destroyed
        // screen.
        controller.pause().stop().destroy(); // e.g. rotated while the device registers
        assertFalse(registering.isShowing());
    }

    @Test
    public void offlineStartGoesToTheSettingsAndOnWhenTheNetworkIsBack() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline start.
        NetworkInfo network = cm.getActiveNetworkInfo();
        BusinessScreens.offline();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The offline start shows a dialog, and pressing its Settings button opens the wireless
        // settings for a result.
        assertTrue(BusinessScreens.waitFor(() -> clickInDialog("Settings")));
        assertTrue(BusinessScreens.waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null));
        Intent settings = shadowOf(splash).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
        // The network is back before the settings screen returns, so the start carries on to the
        // business list.
        shadowOf(cm).setActiveNetworkInfo(network);
        // the settings screen returns; the launcher hands the result to its controller ("Finding Network")
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNotNull(started("BusinessListActivity"));
    }

    @Test
    public void singleBusinessStartShowsTheChannelsOfTheBusinessWithTheKey() throws Exception {
        // what SplashAsyncTask does when the build's business_secret_key is set
        SessionContext.getInstance().setSingleBusinessInstance(true);
        // A bare started activity is enough for BaseSplashAsynkTask to launch from.
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        // In single-business mode, launching with the business key starts BusinessTabActivity.
        new BaseSplashAsynkTask(splash).launchBusiness("BIZ-CLINIC-4K9", false);
        Intent intent = started("BusinessTabActivity");
        // The tab screen is built from the intent the launch started, so it receives the same
        // extras.
        BusinessTabActivity tabs = Robolectric.buildActivity(BusinessTabActivity.class, intent).setup().get();
        ListView channels = (ListView) tabs.findViewById(R.id.lvChannels);
        // The channel list fills later; this key's business has one channel, "Patients", and its
        // name "City Clinic" becomes the toolbar title.
        assertTrue(BusinessScreens.waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 1));
        assertEquals("Patients", ((Channel) channels.getAdapter().getItem(0)).getName());
        assertEquals("City Clinic", ((TextView) tabs.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
