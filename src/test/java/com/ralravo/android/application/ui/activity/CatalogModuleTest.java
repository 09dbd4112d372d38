/*
 * Drives the catalog screens of the vPubs that openVPub starts against the stub server. Rows are
 * read by building them through each adapter's getView, and each tap's intent is taken from the
 * application's started-activity queue so the next screen can be built by hand. Each test opens a
 * vPub and moves to the tab or module that holds catalogs. It waits with await until the adapter
 * reports the expected row count, then checks titles, search results and the details pager with
 * its order. The helpers row, details, books and page are shared by the tests. Call details only
 * on a list whose tap starts CatalogDetailsActivity, since it asserts that class before building
 * it.
 */
package com.ralravo.android.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.ui.widgets.CatalogViewPagerAdapter;
import com.ralravo.android.core.ui.RalravoActivityGroup;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.Catalog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The catalog tab lists classifications and catalogs, searches them and opens a catalog's details. */
public class CatalogModuleTest extends VPubTestSupport {

	/**
	 * A null convertView makes the adapter build a fresh row, so the title comes from the
	 * adapter's current data each time it is called.
	 */
	private static String row(ListView list, int i) {
		View view = list.getAdapter().getView(i, null, list);
		return ((TextView) view.findViewById(R.id.catalogRowTitle)).getText().toString();
	}

	@Test
	public void catalogsSearchAndDetails() throws Exception {
		DashboardActivity dashboard = (DashboardActivity) openVPub(1001, "APP-HARBOR-NEWS");
		dashboard.getTabHost().setCurrentTab(1);
		// Tab index 1 is this vPub's catalog tab, and the group hosting it must be a
		// CatalogsTabGroupActivity before its current screen is cast to CatalogsActivity.
		RalravoActivityGroup group = (RalravoActivityGroup) dashboard.getCurrentActivity();
		assertTrue(group instanceof CatalogsTabGroupActivity);
		CatalogsActivity catalogs = (CatalogsActivity) group.getCurrentActivity();
		ListView list = (ListView) catalogs.findViewById(R.id.catalogListView);
		// The adapter is only set once the catalogs arrive, so the null check guards the count.
		// await gives up silently after 2000 rounds, so the assertions below are what fail if 8
		// rows never arrive.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
		assertEquals("Fiction", row(list, 0));
		assertEquals("The Quiet Tide", row(list, 3));

		EditText search = (EditText) catalogs.findViewById(R.id.searchText);
		search.setText("maps");
		// IME_ACTION_DONE on the search field runs the search. The lambdas read list.getAdapter()
		// afresh on each round, because the list's contents change.
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The query "maps" leaves 2 rows: the Travel classification first, then the catalog Maps
		// of the Coast, which is the row 1 that details taps.
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("Travel", row(list, 0));
		assertEquals("Maps of the Coast", row(list, 1));

		ViewPager pager = details(list, 1);
		// The price view exists only once the pager has built its page, so await polls for it
		// before it is read.
		await(() -> pager.findViewById(R.id.catalog_price) != null);
		assertEquals("$39.00", ((TextView) pager.findViewById(R.id.catalog_price)).getText().toString());
	}

	/** The details of the row tapped in list, paging through the list's catalogs in its order. */
	private static ViewPager details(ListView list, int i) {
		// performClick on the detached row runs the row's click listener, which starts the details
		// screen. getNextStartedActivity then removes that intent from the queue.
		list.getAdapter().getView(i, null, list).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CatalogDetailsActivity.class.getName(), next.getComponent().getClassName());
		// setup() runs create, start and resume with the captured intent, so the details screen
		// gets exactly the extras the list sent.
		CatalogDetailsActivity details = Robolectric.buildActivity(CatalogDetailsActivity.class, next).setup().get();
		return (ViewPager) details.findViewById(R.id.catalogViewPager);
	}

	/** Harbor News's Books tab, its catalogs listed. */
	private static CatalogsActivity books() throws Exception {
		DashboardActivity dashboard = (DashboardActivity) openVPub(1001, "APP-HARBOR-NEWS");
		dashboard.getTabHost().setCurrentTab(1);
		CatalogsActivity catalogs = (CatalogsActivity) ((RalravoActivityGroup) dashboard.getCurrentActivity()).getCurrentActivity();
		ListView list = (ListView) catalogs.findViewById(R.id.catalogListView);
		// Waiting here for all 8 rows lets callers tap rows at once, without a wait of their own.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
		return catalogs;
	}

	private static String page(ViewPager pager, int i) {
		// Reads the Catalog behind a page from CatalogViewPagerAdapter.getItem, so the title at
		// any index can be checked without that page being shown.
		return ((Catalog) ((CatalogViewPagerAdapter) pager.getAdapter()).getItem(i)).getTitle();
	}

	@Test
	public void aClassificationListsOnlyItsCatalogs() throws Exception {
		CatalogsActivity catalogs = books();
		ListView list = (ListView) catalogs.findViewById(R.id.catalogListView);
		// Row 0 is the Fiction classification. Its click starts SubCatalogListActivity, which is
		// built here from the captured intent.
		list.getAdapter().getView(0, null, list).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SubCatalogListActivity fiction = Robolectric.buildActivity(SubCatalogListActivity.class, next).setup().get();
		ListView books = (ListView) fiction.findViewById(R.id.catalogListView);
		// Fiction holds 2 catalogs, so the sub-list waits for a count of 2, and its banner carries
		// the classification's name.
		await(() -> books.getAdapter() != null && books.getAdapter().getCount() == 2);
		assertEquals("Fiction", ((TextView) fiction.findViewById(R.id.bannerTitle)).getText().toString());
		assertEquals("Winter Lights", row(books, 1));
		ViewPager pager = details(books, 1);
		// Details opened from the sub-list page only through that list's 2 catalogs, with the
		// tapped Winter Lights as the current item.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Winter Lights", page(pager, pager.getCurrentItem()));

		pager = details(list, 3);
		// The top list still works after the sub-list was opened. Tapping its row 3 gives 5 pages
		// against the list's 8 rows, so the pager holds only the catalogs and starts on The Quiet
		// Tide.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals("The Quiet Tide", page(pager, pager.getCurrentItem()));
	}

	/** Items without a description (the cafe's drinks) leave a back press to the screen. */
	@Test
	public void backPassesOnWithoutADescription() throws Exception {
		// APP-CAFE-MENU opens as a ModuleListActivity, not a dashboard. Row 1, then row 0 of the
		// nested list, lead to the drinks catalogs.
		ModuleListActivity top = (ModuleListActivity) openVPub(1005, "APP-CAFE-MENU");
		ListView modules = (ListView) top.findViewById(R.id.moduleListView);
		modules.getAdapter().getView(1, null, modules).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ModuleListActivity menu = Robolectric.buildActivity(ModuleListActivity.class, next).setup().get();
		ListView children = (ListView) menu.findViewById(R.id.moduleListView);
		children.getAdapter().getView(0, null, children).performClick();
		next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		CatalogsActivity drinks = Robolectric.buildActivity(CatalogsActivity.class, next).setup().get();
		ListView list = (ListView) drinks.findViewById(R.id.catalogListView);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		ViewPager pager = details(list, 0);
		assertEquals("Espresso", page(pager, pager.getCurrentItem()));
		// false means the adapter did not consume the back press, which leaves it to the activity.
		assertFalse(((CatalogViewPagerAdapter) pager.getAdapter()).onBackPressed());
	}

	@Test
	public void catalogsListInTheModulesOrder() throws Exception {
		DashboardActivity dashboard = (DashboardActivity) openVPub(1003, "APP-HARBOR-SHOP");
		// The shop's first tab already shows its catalogs, so no tab switch is needed before
		// reading the list.
		CatalogsActivity gifts = (CatalogsActivity) ((RalravoActivityGroup) dashboard.getCurrentActivity()).getCurrentActivity();
		ListView list = (ListView) gifts.findViewById(R.id.catalogListView);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertEquals("Canvas Tote", row(list, 2));
		assertEquals("Greeting Cards", row(list, 3));
		assertEquals("Harbor Mug", row(list, 4));
		ViewPager pager = details(list, 2);
		// Tapping row 2, Canvas Tote, opens the pager at item 0, and pages 1 and 2 match rows 3
		// and 4. Here page i is row i+2: the pager starts at the tapped catalog and keeps the
		// list's order.
		assertEquals(0, pager.getCurrentItem());
		assertEquals("Greeting Cards", page(pager, 1));
		assertEquals("Harbor Mug", page(pager, 2));
	}

	@Test
	public void aModuleRemovedMeanwhileIsReportedAndItsScreenStays() throws Exception {
		CatalogsActivity catalogs = books();
		TabHost tabs = ((DashboardActivity) catalogs.getParent().getParent()).getTabHost();
		ListView list = (ListView) catalogs.findViewById(R.id.catalogListView);
		// Deletes module "12" from the local database behind the open screen, so the search that
		// follows runs against a module that no longer exists.
		DatabaseContext.getInstance().getDaoSession().getModuleDao().deleteByKey("12");
		EditText search = (EditText) catalogs.findViewById(R.id.searchText);
		search.setText("maps");
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The alert is read with no await, so it must already be showing when onEditorAction
		// returns.
		assertEquals("Feature Not Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		tabs.setCurrentTab(0);
		tabs.setCurrentTab(1); // the list is shown again
		// One looper round lets posted work run. The same list still shows its earlier rows, with
		// Fiction first, and the screen is not closed.
		await(() -> true);
		assertEquals("Fiction", row(list, 0));
	}
}
