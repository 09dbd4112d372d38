/*
 * Robolectric tests that drive BusinessTabActivity for one launched business through its channel
 * list and grid, the browse-all popup, the vPub info dialog, the search tab and the favourites
 * star. Before each test, setUp prepares the shared fixtures, stores the business id and name on
 * the BusinessContext singleton and builds a fresh activity. Screens fill asynchronously, so each
 * test polls with waitFor until a list or view reaches the expected state. It then checks the
 * outcome through started for launched activities and BusinessScreens.favourites for the server's
 * favourites. After each test the shared background work is ended before the next test starts.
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
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.gaf.rest.api.AppFrameworkRestApiClient;
import com.ralravo.android.application.ui.asynccallhandler.UpdatePreferenceAsyncCallHandler;
import com.ralravo.android.application.ui.activity.BusinessTabActivity;
import com.ralravo.android.application.ui.widgets.ApplicationFavoritesListAdapter;
import com.ralravo.android.application.ui.widgets.BrowseAllPopUp;
import com.ralravo.android.application.ui.widgets.OpenVPubDialog;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.location.LocationSessionUtils;
import com.google.gson.Gson;
import com.ralravo.android.application.ui.activity.VPubTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;


/** The business tabs from channel to open vPub, browse all, the vPub info dialog and the favourite star. */
@RunWith(RobolectricTestRunner.class)
public class BusinessTabTest {

    /**
     * The activity under test; setUp rebuilds it, so each test starts from a newly created screen.
     */
    private BusinessTabActivity tabs;

    /** Lets the background work of each test end within it. */
    @After
    public void endBackgroundWork() throws InterruptedException {
        VPubTestSupport.endBackgroundWork();
    }

    /**
     * The id and name have to be on BusinessContext before buildActivity runs, because setup()
     * creates the activity within that call. The toolbar title checked in the first test is the
     * name stored here.
     */
    @Before
    public void setUp() throws Exception {
        BusinessScreens.setUp(true);
        BusinessContext.getInstance().setLaunchedBusinessId("101");
        BusinessContext.getInstance().setLaunchedBusinessName("Harbor Books & News");
        tabs = Robolectric.buildActivity(BusinessTabActivity.class).setup().get();
    }

    /**
     * Returns true only when the view exists, has an adapter and that adapter holds exactly count
     * items. A view or adapter that is still null gives false instead of a NullPointerException,
     * so this can be polled while the screen loads. It serves both the channel list and the
     * channel grid, since both are AbsListView.
     */
    private boolean shows(int listId, int count) {
        AbsListView view = (AbsListView) tabs.findViewById(listId);
        return view != null && view.getAdapter() != null && view.getAdapter().getCount() == count;
    }

    @Test
    public void channelsSwitchToGridAndAChannelsVPubOpensTheDashboard() throws Exception {
        // Both channels have to load in the list before the changer is tapped, or the switch would
        // be tested against an empty screen.
        assertTrue(waitFor(() -> shows(R.id.lvChannels, 2)));
        assertEquals("Harbor Books & News", ((TextView) tabs.findViewById(R.id.toolbar_title)).getText().toString());
        // The changer swaps the list for the grid, and the grid must then hold the same two
        // channels.
        tabs.findViewById(R.id.channelChanger).performClick();
        assertTrue(waitFor(() -> shows(R.id.gvChannels, 2)));
        AbsListView grid = (AbsListView) tabs.findViewById(R.id.gvChannels);
        // Tapping position 0 opens the first channel, whose page shows its title in tvPagerTitle2.
        grid.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> tabs.findViewById(R.id.tvPagerTitle2) != null
                && "Harbor Journal".equals(((TextView) tabs.findViewById(R.id.tvPagerTitle2)).getText().toString())));
        // layoutFirstApp is the channel page's first vPub tile. Tapping it must start
        // DashboardActivity and record 1001 as the launched app id.
        tabs.findViewById(R.id.layoutFirstApp).performClick();
        assertNotNull(started("DashboardActivity"));
        assertEquals("1001", BusinessContext.getInstance().getLaunchedAppId());
        VPubTestSupport.endBackgroundWork(); // back from the vPub, its tile opens it again
        // After the background work of the first launch has ended, a second tap on the same tile
        // must start DashboardActivity again.
        tabs.findViewById(R.id.layoutFirstApp).performClick();
        assertNotNull(started("DashboardActivity"));
    }

    @Test
    public void browseAllListsEveryVPubOfTheBusiness() throws Exception {
        assertTrue(waitFor(() -> shows(R.id.lvChannels, 2)));
        // The popup is a Dialog, so ShadowDialog.getLatestDialog, which returns the most recently
        // shown dialog, is used to reach it.
        tabs.findViewById(R.id.btnBrowseAll).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof BrowseAllPopUp);
        ListView vPubs = (ListView) popup.findViewById(R.id.browseAllList);
        // The popup's list fills asynchronously and must reach the business's three vPubs.
        assertTrue(waitFor(() -> vPubs.getAdapter() != null && vPubs.getAdapter().getCount() == 3));
    }

    @Test
    public void infoDialogAddsTheVPubToTheServersFavourites() throws Exception {
        // The consumer is marked signed in before the dialog is built. The dialog gets an
        // Application parsed from JSON rather than loaded from the server.
        ConsumerAccountContext.getInstance().setAuthendicated(true);
        Application app = new Gson().fromJson("{\"id\":1001,\"secret\":\"APP-HARBOR-NEWS\",\"name\":\"harbor-news\","
                + "\"appType\":\"VPUB\",\"businessId\":101,\"description\":\"<p>News</p>\",\"authors\":[\"Ann Lee\"]}", Application.class);
        OpenVPubDialog dialog = new OpenVPubDialog(tabs, app);
        dialog.show();
        Button fav = (Button) dialog.findViewById(R.id.buttonAddToFev);
        assertEquals("Add to favorites", fav.getText().toString());
        // One click must flip the label from add to remove and store vPub 1001 as the first server
        // favourite.
        fav.performClick();
        assertEquals("Remove from favorites", fav.getText().toString());
        List<Application> favourites = BusinessScreens.favourites();
        assertEquals(1001L, favourites.get(0).getId());
    }

    @Test
    public void aTouchOnAChannelsPageNeverReachesTheChannelListUnderIt() throws Exception {
        // Position 1 opens the second channel's page, which puts one entry on the fragment back
        // stack.
        assertTrue(waitFor(() -> shows(R.id.lvChannels, 2)));
        ((ListView) tabs.findViewById(R.id.lvChannels)).performItemClick(null, 1, 1);
        // Waits until the heading has been laid out with a nonzero height, so getLocationInWindow
        // returns real window coordinates.
        assertTrue(waitFor(() -> tabs.findViewById(R.id.tvDetailsChannel) != null
                && tabs.findViewById(R.id.tvDetailsChannel).getHeight() > 0));
        View heading = tabs.findViewById(R.id.tvDetailsChannel);
        assertEquals("Shop", ((TextView) heading).getText().toString());
        int[] at = new int[2];
        heading.getLocationInWindow(at);
        View window = tabs.getWindow().getDecorView();
        // A down and an up event 10 ms apart and 10 px inside the heading are sent through the
        // decor view, so they follow normal touch dispatch. If the touch reached the channel list
        // underneath, another channel would open and add a second back stack entry.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        // Running the main looper one second ahead lets any posted or delayed click handling
        // finish before the back stack count must still be 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, tabs.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theStarOfASearchedBusinessesVPubAddsAndRemovesAFavourite() throws Exception {
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // setCurrentTab(2) selects the third tab, which holds the search box once its content is
        // created.
        assertTrue(waitFor(() -> tabs.findViewById(R.id.etSearchApps) != null));
        EditText box = (EditText) tabs.findViewById(R.id.etSearchApps);
        box.setText("harbor");
        // IME_ACTION_SEARCH runs the search the way the keyboard's search key does, and "harbor"
        // has to match exactly one business.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(() -> ((ListView) tabs.findViewById(R.id.lvApps)).getChildCount() == 1));
        ((ListView) tabs.findViewById(R.id.lvApps)).getChildAt(0).performClick();
        // Opening that business shows its three vPubs in the same lvApps list, under the fragment
        // tagged APP.
        assertTrue(waitFor(() -> tabs.getSupportFragmentManager().findFragmentByTag("APP") != null
                && ((ListView) tabs.findViewById(R.id.lvApps)).getChildCount() == 3));
        ListView vPubs = (ListView) tabs.findViewById(R.id.lvApps);
        // The first vPub is kept so its id can be compared after the star has been toggled both
        // ways.
        Application first = (Application) vPubs.getAdapter().getItem(0);
        vPubs.getChildAt(0).findViewById(R.id.favButton).performClick();
        // The star asks before adding, so the test polls until a dialog has an Add button to
        // click.
        assertTrue(waitFor(() -> BusinessScreens.clickInDialog("Add")));
        assertEquals(first.getId(), BusinessScreens.favourites(1).get(0).getId());
        // The list has to show three rows again before the first row's star is taken for the
        // second tap.
        assertTrue(waitFor(() -> vPubs.getChildCount() == 3));
        vPubs.getChildAt(0).findViewById(R.id.favButton).performClick();
        assertTrue(waitFor(() -> BusinessScreens.clickInDialog("Remove")));
        assertTrue(BusinessScreens.favourites(0).isEmpty());
        // Removal must clear both the server's favourites and the local id set, which holds ids as
        // strings.
        assertFalse(BusinessContext.getInstance().getFavAppIds().contains(String.valueOf(first.getId())));
    }

    @Test
    public void theFavouritesListsStarRemovesAFavouriteAfterAsking() throws Exception {
        // Seeds vPub 1001 as a server favourite with the same REST call used in the other
        // favourites tests. The adapter below is then built from that server list.
        new AppFrameworkRestApiClient().updatePreferenceAsync(new UpdatePreferenceAsyncCallHandler(tabs),
                LocationSessionUtils.getConsumerLocationInfo(), true, "APP-HARBOR-NEWS", "1001");
        // The adapter is used without a list on screen, with the fragment in realtabcontent as its
        // owner.
        ApplicationFavoritesListAdapter adapter = new ApplicationFavoritesListAdapter(tabs,
                tabs.getSupportFragmentManager().findFragmentById(R.id.realtabcontent), BusinessScreens.favourites());
        // getView with a null convertView inflates the first row fresh. Its star must ask for
        // confirmation, and after Remove is clicked the server list must be empty.
        adapter.getView(0, null, new ListView(tabs)).findViewById(R.id.favButton).performClick();
        assertTrue(waitFor(() -> BusinessScreens.clickInDialog("Remove")));
        assertTrue(BusinessScreens.favourites(0).isEmpty());
    }

    @Test
    public void theFavouritesListOpensATabVPubOnlyOnceSubscribeIsAnswered() throws Exception {
        // These steps open Harbor News from the first channel's tile, as in the first test, so a
        // vPub with TAB navigation is loaded when processFinish runs.
        assertTrue(waitFor(() -> shows(R.id.lvChannels, 2)));
        ((ListView) tabs.findViewById(R.id.lvChannels)).performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> tabs.findViewById(R.id.tvPagerTitle2) != null
                && "Harbor Journal".equals(((TextView) tabs.findViewById(R.id.tvPagerTitle2)).getText().toString())));
        tabs.findViewById(R.id.layoutFirstApp).performClick();
        assertNotNull(started("DashboardActivity")); // Harbor News (TAB navigation) is loaded
        // A bare activity hosts the adapter, which gets no fragment and no list. Only
        // processFinish is exercised.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new ApplicationFavoritesListAdapter(host, null, null).processFinish();
        // Idling the main looper lets the question dialog be posted. The host must still be open
        // until the question is answered.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.isFinishing());
        // Answering No must start DashboardActivity and only then finish the host.
        assertTrue(BusinessScreens.clickInDialog("No"));
        assertNotNull(started("DashboardActivity"));
        assertTrue(host.isFinishing());
    }
}
