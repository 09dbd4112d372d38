/*
 * Exercises module screens hosted in the dashboard's tab groups. The helpers work on any screen
 * whose list is R.id.moduleListView: items turns each adapter item into its string, tap clicks the
 * row whose string matches, and search types text and fires IME_ACTION_SEARCH. Most tests reach
 * their screen through openVPub. documentOpensItsPage goes through the business grid, a channel
 * and BusinessScreens.started instead. The tests check list contents, the screen a tap leaves in
 * the group, the intent a document row starts, and the photo a form receives.
 */
package com.ralravo.android.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.business.rest.domainmodel.Business;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.gaf.action.ElementLaunchActivityAction;
import com.ralravo.android.application.ui.BusinessScreens;
import com.ralravo.android.core.ui.RalravoActivityGroup;
import com.ralravo.android.services.business.api.InitializationApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Store finder and contacts tabs list what their modules hold; a form module takes a photo; contacts
 * are searched; documents open their pages; a business unit opens its details.
 */
public class ModuleScreensTest extends VPubTestSupport {

	private static List<String> items(Activity screen) {
		// With no adapter yet, the loop runs zero times and returns an empty list rather than
		// failing, so await conditions can poll before the data arrives.
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.moduleListView)).getAdapter();
		List<String> items = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			items.add(String.valueOf(adapter.getItem(i)));
		return items;
	}

	private static void tap(Activity screen, String item) {
		ListView list = (ListView) screen.findViewById(R.id.moduleListView);
		// performItemClick runs the list's item click listener with a null view, at the position
		// of the matching string. Callers first await that the item is present, so indexOf finds
		// it.
		list.performItemClick(null, items(screen).indexOf(item), 0);
	}

	private static void search(Activity screen, String text) {
		EditText search = (EditText) screen.findViewById(R.id.searchModules);
		search.setText(text);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void contactsSearch() throws Exception {
		DashboardActivity dashboard = (DashboardActivity) openVPub(1001, "APP-HARBOR-NEWS");
		dashboard.getTabHost().setCurrentTab(3);
		Activity contacts = ((RalravoActivityGroup) dashboard.getCurrentActivity()).getCurrentActivity();
		// Tab 3 of News is the contacts search, and its search field is shown. The unfiltered list
		// holds two names in this order.
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.searchModules).getVisibility());
		await(() -> items(contacts).equals(Arrays.asList("Ana Ruiz", "Tom Berg")));
		search(contacts, "editor");
		await(() -> items(contacts).equals(Arrays.asList("Tom Berg")));
		assertEquals(Arrays.asList("Tom Berg"), items(contacts));
		search(contacts, "nobody");
		// With no match, the list is empty and the android.R.id.empty view is visible.
		await(() -> items(contacts).isEmpty());
		assertEquals(View.VISIBLE, contacts.findViewById(android.R.id.empty).getVisibility());
		// An empty query brings back the full list of both names.
		search(contacts, "");
		await(() -> items(contacts).size() == 2);
		assertEquals(Arrays.asList("Ana Ruiz", "Tom Berg"), items(contacts));
	}

	/** The vPub is opened as a user does: the business list, its channel, the vPub. */
	@Test
	public void documentOpensItsPage() throws Exception {
		BusinessScreens.setUp(true);
		BusinessListActivity businesses = Robolectric.buildActivity(BusinessListActivity.class).setup().get();
		await(() -> businesses.findViewById(R.id.gridVPubs) != null
				&& ((GridView) businesses.findViewById(R.id.gridVPubs)).getCount() == 3);
		GridView grid = (GridView) businesses.findViewById(R.id.gridVPubs);
		for (int i = 0; i < grid.getCount(); i++)
			if ("Harbor Books & News".equals(((Business) grid.getItemAtPosition(i)).getLabel()))
				grid.performItemClick(null, i, i);
		BusinessTabActivity tabs = Robolectric.buildActivity(BusinessTabActivity.class,
				BusinessScreens.started("BusinessTabActivity")).setup().get();
		await(() -> tabs.findViewById(R.id.lvChannels) != null && ((ListView) tabs.findViewById(R.id.lvChannels)).getCount() == 2);
		((ListView) tabs.findViewById(R.id.lvChannels)).performItemClick(null, 0, 0);
		await(() -> tabs.findViewById(R.id.layoutFirstApp) != null);
		tabs.findViewById(R.id.layoutFirstApp).performClick();
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
				BusinessScreens.started("DashboardActivity")).setup().get();
		dashboard.getTabHost().setCurrentTab(4);
		RalravoActivityGroup more = (RalravoActivityGroup) dashboard.getCurrentActivity();
		tapModule(more, "Extras");
		// Tapping Extras starts work that records pending documents. The test waits until one for
		// module 152 is in ApplicationContext before it opens Policies.
		await(() -> ApplicationContext.getInstance().getPendingDocuments().stream().anyMatch(d -> "152".equals(d.getModuleId())));
		Activity documents = tapModule(more, "Policies");
		assertTrue(documents instanceof DocumentGroupActivity);
		// Clearing the queue means the next started activity can only be the one the document tap
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		tap(documents, "Privacy Policy");
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RalravoWebActivityBase.class.getName(), page.getComponent().getClassName());
		// The expected URL is built with the same getWebUrlFromToken call, so the test does not
		// depend on the stub server's host or port.
		assertEquals(InitializationApi.getInstance().getWebUrlFromToken("doc-6001.html"),
				page.getStringExtra(RalravoWebActivityBase.URL));
	}

	@Test
	public void unitOpensItsDetailsInTheTab() throws Exception {
		DashboardActivity dashboard = (DashboardActivity) openVPub(1003, "APP-HARBOR-SHOP");
		// Tab 3 of the shop holds the business units. Tapping one replaces the screen inside the
		// same group, with no new started activity, and the details list holds these four strings
		// in this order.
		dashboard.getTabHost().setCurrentTab(3);
		RalravoActivityGroup group = (RalravoActivityGroup) dashboard.getCurrentActivity();
		Activity units = group.getCurrentActivity();
		assertTrue(units instanceof BusinessUnitsActivity);
		await(() -> items(units).contains("Kitchen & Home"));
		tap(units, "Kitchen & Home");
		assertTrue(group.getCurrentActivity() instanceof BusinessUnitDetailsActivity);
		assertEquals(Arrays.asList("Kitchen & Home", "Back of the shop.", "Leo Marsh", "+1 617 555 0112"),
				items(group.getCurrentActivity()));
	}

	@Test
	public void storesContactsAndForm() throws Exception {
		DashboardActivity dashboard = (DashboardActivity) openVPub(1001, "APP-HARBOR-NEWS");
		dashboard.getTabHost().setCurrentTab(2);
		RalravoActivityGroup stores = (RalravoActivityGroup) dashboard.getCurrentActivity();
		assertTrue(stores instanceof StoreFinderTabGroupActivity);
		Activity finder = stores.getCurrentActivity();
		assertTrue(finder instanceof StoreFinderActivity);
		// Store rows read as name, address and city. The test waits for one store, then checks
		// another at once.
		await(() -> items(finder).contains("Harbor Books Airport, Terminal B, Boston"));
		assertTrue(items(finder).contains("Harbor Books Downtown, 12 Wharf St, Boston"));

		dashboard.getTabHost().setCurrentTab(3);
		RalravoActivityGroup contacts = (RalravoActivityGroup) dashboard.getCurrentActivity();
		assertTrue(contacts instanceof ContactsTabGroupActivity);
		assertTrue(contacts.getCurrentActivity() instanceof ContactsSearchActivity);

		// Launches FormActivity for module 151 inside the contacts group, where it becomes the
		// current screen. The group's id list then holds two entries, the search and the form.
		new ElementLaunchActivityAction(FormActivity.class, false, ApplicationContext.getInstance().getModuleFromId("151"))
				.run(contacts.getCurrentActivity(), null);
		FormActivity form = (FormActivity) contacts.getCurrentActivity();
		assertEquals(2, contacts.getActivityIdList().size());
		// The form's first child is the image view that receives the photo.
		ImageView photo = (ImageView) ((ViewGroup) form.findViewById(R.id.moduleForm)).getChildAt(0);
		// The photo result goes to the group with request code 200, the bitmap under "data" and
		// the target "151_image". assertSame then requires the form's image view to show this very
		// bitmap.
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		((GenericTabGroupActivity) contacts).onActivityResult(200, Activity.RESULT_OK,
				new Intent().putExtra("data", picture).putExtra("LOAD_IMAGE_VIEW_ID", "151_image"));
		assertSame(picture, ((BitmapDrawable) photo.getDrawable()).getBitmap());
	}
}
