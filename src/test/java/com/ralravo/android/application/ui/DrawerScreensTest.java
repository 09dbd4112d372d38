/*
 * Robolectric tests of the screens reached from the drawer: favourites, about, help and
 * procedures. Before each test the shared fixtures are prepared and the consumer is marked signed
 * in. Several tests first load a screen online, then call BusinessScreens.offline or change the
 * server port so fetches fail. A newly built activity must then fall back to a copy saved in
 * GlobalSharedPrefs, or to procedures saved earlier. Asynchronous loads are polled with waitFor,
 * and launches are checked with started.
 */
package com.ralravo.android.application.ui;

import static com.ralravo.android.application.ui.BusinessScreens.started;
import static com.ralravo.android.application.ui.BusinessScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralravo.android.application.BaseAppInitializer;
import com.ralravo.android.application.R;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.gaf.rest.api.AppFrameworkRestApiClient;
import com.ralravo.android.application.ui.activity.AboutActivity;
import com.ralravo.android.application.ui.activity.ChannelDetailsActivity;
import com.ralravo.android.application.ui.activity.FavoriteActivity;
import com.ralravo.android.application.ui.activity.HelpActivity;
import com.ralravo.android.application.ui.asynccallhandler.UpdatePreferenceAsyncCallHandler;
import com.ralravo.android.application.ui.procedures.ProcedureActivity;
import com.ralravo.android.application.ui.procedures.ProcedureContext;
import com.ralravo.android.application.ui.procedures.ProcedureItemActivity;
import com.ralravo.android.application.ui.procedures.ProcedureObject;
import com.ralravo.android.application.ui.procedures.ProceduresAdapter;
import com.ralravo.android.application.ui.widgets.GlobalSharedPrefs;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.location.LocationSessionUtils;
import com.google.gson.Gson;
import com.sybetix.android.krbtechtools.AppInitializer;
import com.ralravo.android.application.ui.activity.VPubTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;

/** The screens the drawer opens (favourites, about, procedures). */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /** Lets the background work of each test end within it. */
    @After
    public void endBackgroundWork() throws InterruptedException {
        VPubTestSupport.endBackgroundWork();
    }

    @Before
    public void setUp() throws Exception {
        BusinessScreens.setUp(true);
        // Marked signed in for every test, because the favourite updates below are sent for the
        // signed-in consumer.
        ConsumerAccountContext.getInstance().setAuthendicated(true);
    }

    @Test
    public void favouritesListTheServersFavouritesAndOpenOne() throws Exception {
        // ChannelDetailsActivity only hosts the callback handlers of the two favourite updates.
        Activity host = Robolectric.buildActivity(ChannelDetailsActivity.class).setup().get();
        new AppFrameworkRestApiClient().updatePreferenceAsync(new UpdatePreferenceAsyncCallHandler(host),
                LocationSessionUtils.getConsumerLocationInfo(), true, "APP-CAFE-MENU", "1005");
        // After the first update the server holds one favourite. favourites(2) is then used to
        // wait for the second one.
        assertEquals(1, BusinessScreens.favourites().size());
        new AppFrameworkRestApiClient().updatePreferenceAsync(new UpdatePreferenceAsyncCallHandler(host),
                LocationSessionUtils.getConsumerLocationInfo(), true, "APP-HARBOR-NEWS", "1001");
        assertEquals(2, BusinessScreens.favourites(2).size());
        // FavoriteActivity is built only after both adds, so it must list both. It lists the first
        // one added, 1005, at position 0.
        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ListView list = (ListView) favourites.findViewById(R.id.appListView);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertEquals(1005L, ((Application) list.getAdapter().getItem(0)).getId());
        // Two taps come in a row. The first item has LIST navigation, so its launch ends in
        // ModuleListActivity.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1); // a second tap while Cafe Menu's business is being launched
        // Cafe Menu has LIST navigation: its module list opens
        assertNotNull(started("ModuleListActivity"));
    }

    @Test
    public void aboutShowsTheServersPageAndTheSavedCopyOffline() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        GlobalSharedPrefs prefs = new GlobalSharedPrefs(about);
        // The fetched page is saved under mLastSavedAboutUsData; the test waits for that copy
        // before going offline.
        assertTrue(waitFor(() -> prefs.getData("mLastSavedAboutUsData") != null));
        assertTrue(prefs.getData("mLastSavedAboutUsData").contains("About the vPub Browser"));
        BusinessScreens.offline();
        // A new About screen built offline must show the saved copy. loadData content is
        // URL-encoded, so it is decoded as UTF-8 before the text is searched.
        AboutActivity offline = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String shown = shadowOf((WebView) offline.findViewById(R.id.wvAboutUs)).getLastLoadData().data;
        assertTrue(URLDecoder.decode(shown, "UTF-8").contains("About the vPub Browser"));
    }

    @Test
    public void aLinkNoInstalledAppOpensLeavesAboutOpen() throws Exception {
        BusinessScreens.offline();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // activity can handle a started intent, just as a device would.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView page = (WebView) about.findViewById(R.id.wvAboutUs);
        // The web view client must still claim the tel: link by returning true, and the About
        // screen must stay open.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:+16175550100"));
        assertFalse(about.isFinishing());
    }

    @Test
    public void helpShowsTheSavedCopyWhenItsFetchFails() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // A first online load must save the help copy under mLastSavedHelpData before the fetch is
        // made to fail.
        assertTrue(waitFor(() -> new GlobalSharedPrefs(help).getData("mLastSavedHelpData") != null));
        BaseAppInitializer.SERVER_URL_PORT = 1; // nothing listens there: the fetch fails
        // initServerConfig is called again after the port change, so the next requests go to the
        // new port.
        new AppInitializer().initServerConfig();
        WebView page = (WebView) Robolectric.buildActivity(HelpActivity.class).setup().get().findViewById(R.id.wvHelp);
        // The test waits for any loadData call, then checks that it was the saved copy that was
        // loaded.
        assertTrue(waitFor(() -> shadowOf(page).getLastLoadData() != null));
        assertTrue(URLDecoder.decode(shadowOf(page).getLastLoadData().data, "UTF-8").contains("Find a business"));
    }

    @Test
    public void aboutShowsTheAppsVersion() throws Exception {
        // With the network off, the version label must still show BaseAppInitializer.VERSION.
        BusinessScreens.offline();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // the version AppInitializer states (set up by BusinessScreens.setUp)
        assertEquals(BaseAppInitializer.VERSION, ((TextView) about.findViewById(R.id.clientVersion)).getText().toString());
    }

    @Test
    public void proceduresLoadAndADeletedOneIsGone() throws Exception {
        ProcedureActivity procedures = Robolectric.buildActivity(ProcedureActivity.class).setup().get();
        RecyclerView list = (RecyclerView) procedures.findViewById(R.id.rvProcedures);
        ProceduresAdapter adapter = (ProceduresAdapter) list.getAdapter();
        // The server list has five procedures, with Hand hygiene first.
        assertTrue(waitFor(() -> adapter.getItemCount() == 5));
        assertEquals("Hand hygiene", adapter.getAllProcedures().get(0).getName());
        // A long click on item 0 selects it, and deleteProcedures removes the selection. The count
        // then goes from 5 to 4, and Fire evacuation moves to the top.
        procedures.onCustomIconLongClick(0);
        procedures.deleteProcedures();
        assertTrue(waitFor(() -> adapter.getItemCount() == 4));
        assertEquals("Fire evacuation", adapter.getAllProcedures().get(0).getName());
    }

    @Test
    public void aProcedureSavedOfflineIsListedWithoutANetwork() throws Exception {
        // Procedure 2 is parsed from JSON and made the selected one before the item screen is
        // built. The intent extras carry the same id and name.
        ProcedureObject fire = new Gson().fromJson("{\"id\":2,\"name\":\"Fire evacuation\",\"hasDataAccess\":true}", ProcedureObject.class);
        ProcedureContext.getInstance().setSelectedProcedure(fire);
        ProcedureItemActivity item = Robolectric.buildActivity(ProcedureItemActivity.class, new Intent()
                .putExtra("selectedProceduresId", 2).putExtra("selectedProceduresName", "Fire evacuation")).setup().get();
        // Saving has to set needRefresh, so that the procedure list reloads.
        item.findViewById(R.id.btnSaveProcedure).performClick();
        assertTrue(ProcedureContext.getInstance().needRefresh);
        BusinessScreens.offline();
        ProcedureActivity procedures = Robolectric.buildActivity(ProcedureActivity.class).setup().get();
        ProceduresAdapter adapter = (ProceduresAdapter) ((RecyclerView) procedures.findViewById(R.id.rvProcedures)).getAdapter();
        // Offline, the list is checked without waiting and must hold only the saved procedure.
        assertEquals(1, adapter.getItemCount());
        assertEquals("Fire evacuation", adapter.getAllProcedures().get(0).getName());
    }
}
