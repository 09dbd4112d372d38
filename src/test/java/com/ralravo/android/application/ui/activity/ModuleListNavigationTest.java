/*
 * Opens the cafe menu vPub, which starts a ModuleListActivity, and walks its module tree. Tapping
 * row 1 opens a nested ModuleListActivity for module 52. A search on the top list swaps in a
 * ModuleSearchListAdapter, and its only hit opens CatalogsActivity for module 522. Rows are built
 * through getView and clicked directly, and each click's intent is read from the application's
 * started-activity queue.
 */
package com.ralravo.android.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.ui.widgets.ModuleSearchListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A LIST-navigation vPub opens as a module list; parents open nested lists; the list searches the tree. */
public class ModuleListNavigationTest extends VPubTestSupport {

	private static View row(ListView list, int i) {
		// A null convertView gives a fresh view on every call, so a click and a title read on the
		// same index use separate views of one item.
		return list.getAdapter().getView(i, null, list);
	}

	private static String title(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.menuNameText)).getText().toString();
	}

	@Test
	public void listNavigationNestedListsAndSearch() throws Exception {
		ModuleListActivity top = (ModuleListActivity) openVPub(1005, "APP-CAFE-MENU");
		ListView list = (ListView) top.findViewById(R.id.moduleListView);
		// No await: the top list is already filled when openVPub returns after its 50 looper
		// rounds.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Specials", title(list, 0));
		assertEquals("Menu", title(list, 1));

		row(list, 1).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("52", next.getStringExtra("MODULE_ID"));
		ModuleListActivity menu = Robolectric.buildActivity(ModuleListActivity.class, next).setup().get();
		ListView children = (ListView) menu.findViewById(R.id.moduleListView);
		// The nested list is counted right after setup(), with no wait. Food is its second child.
		assertEquals(2, children.getAdapter().getCount());
		assertEquals("Food", title(children, 1));

		EditText search = (EditText) top.findViewById(R.id.searchModules);
		search.setText("food");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search replaces the adapter on the same ListView. "food" finds only Food, although
		// Food sits one level down, under Menu, so the search covers the tree and not just the top
		// rows.
		assertEquals(ModuleSearchListAdapter.class, list.getAdapter().getClass());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Food", title(list, 0));
		row(list, 0).performClick();
		next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CatalogsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("522", next.getStringExtra("MODULE_ID"));
	}
}
