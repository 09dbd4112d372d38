/*
 * Robolectric tests of the business list screen, run against StubServer. setUp resets the
 * singletons with a registered device and builds the list activity. Each test waits for a grid
 * fragment to appear before acting on it. grid returns the GridView of a tagged fragment once its
 * view exists, and position finds a business by label in that grid's adapter. The tests check the
 * loaded grid, opening a business, a text search and a passkey search, each by the activity
 * started and the launched business or secret key.
 */
package com.ralravo.android.application.ui;

import static com.ralravo.android.application.ui.BusinessScreens.started;
import static com.ralravo.android.application.ui.BusinessScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.domainmodel.Business;
import com.ralravo.android.application.ui.activity.BusinessListActivity;
import com.ralravo.android.application.ui.activity.VPubTestSupport;
import com.ralravo.android.services.business.api.InitializationApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The nearby businesses, opening one, and the search by text or passkey, opening a match. */
@RunWith(RobolectricTestRunner.class)
public class BusinessListTest {

    /**
     * Built anew in setUp for each test.
     */
    private BusinessListActivity list;

    /** Lets the background work of each test end within it. */
    @After
    public void endBackgroundWork() throws InterruptedException {
        VPubTestSupport.endBackgroundWork();
    }

    @Before
    public void setUp() throws Exception {
        BusinessScreens.setUp(true);
        list = Robolectric.buildActivity(BusinessListActivity.class).setup().get();
    }

    private GridView grid(String tag) throws InterruptedException {
        // Waits for both the fragment and its view, because the grid is looked up inside that
        // view. The assert fails the test if they don't appear within waitFor's limit.
        assertTrue(waitFor(() -> list.getSupportFragmentManager().findFragmentByTag(tag) != null
                && list.getSupportFragmentManager().findFragmentByTag(tag).getView() != null));
        return (GridView) list.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.gridVPubs);
    }

    private static int position(GridView grid, String label) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(((Business) grid.getAdapter().getItem(i)).getLabel())) {
                return i;
            }
        }
        // -1 when no business in the grid has the label.
        return -1;
    }

    @Test
    public void nearbyBusinessesShowAndOneOpensItsTabs() throws Exception {
        GridView grid = grid("GRID_FRAG");
        // Three businesses load, and the loading shimmer is hidden once they show.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.shimmer_view_container).getVisibility());
        int harbor = position(grid, "Harbor Books & News");
        // The position also serves as the item id.
        grid.performItemClick(null, harbor, harbor);
        assertNotNull(started("BusinessTabActivity"));
        // Harbor Books & News is business 101.
        assertEquals("101", BusinessContext.getInstance().getLaunchedBusinessId());
    }

    @Test
    public void textSearchShowsTheMatchesAndAPasskeyOpensItsBusiness() throws Exception {
        grid("GRID_FRAG");
        assertTrue(waitFor(() -> list.findViewById(R.id.action_search) != null));
        list.findViewById(R.id.action_search).performClick();
        EditText box = (EditText) list.findViewById(R.id.etSearchToolbar);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // empty box: the loaded list again, and the screen takes touches
        assertEquals(0, list.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        box.setText("cafe");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Exactly one business matches "cafe", and the search fragment shows it first.
        assertTrue(waitFor(() -> BusinessContext.getInstance().getSearchBusinessList().size() == 1));
        GridView results = grid("SEARCH_FRAG");
        assertEquals(0, position(results, "Green Cafe"));
        results.performItemClick(null, 0, 0);
        assertNotNull(started("BusinessTabActivity"));
        assertEquals("BIZ-CAFE-8M1", InitializationApi.getInstance().getSecretKey()); // its documents are asked with it
        // A passkey search opens its match directly on a dashboard; STUDIO42 leads to business
        // 104.
        box.setText("STUDIO42");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNotNull(started("DashboardActivity"));
        assertEquals("104", BusinessContext.getInstance().getLaunchedBusinessId());
    }
}
