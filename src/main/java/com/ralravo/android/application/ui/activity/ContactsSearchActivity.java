/*
 * Turns the module list into a server contact search. The search text is kept in ContactsContext
 * and restored into the box on setup. A search stores the text and calls fetchData. The titles of
 * the fetched catalogs become the rows once the base class rebinds.
 */
package com.ralravo.android.application.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralravo.android.contacts.ContactsContext;
import com.sybetix.android.database.model.Catalog;

import java.util.ArrayList;
import java.util.List;

/** A CONTACTS module: its title, a search box and the module's contacts on the server matching the search. */
public class ContactsSearchActivity extends ModuleListActivity {

	public ContactsSearchActivity() {
		super(new ContactsController());
	}

	public static class ContactsController extends ModuleController {

		public ContactsController() {
			super(0);
		}

		@Override
		public void initialize(Activity activity, Bundle savedInstanceState) {
			super.initialize(activity, savedInstanceState);
			// Restores the last search into both the field that fetchData sends and the visible
			// box.
			searchText = ContactsContext.getInstance().getSearchText();
			searchView.setText(searchText);
		}

		@Override
		public void rebindFieldsToUI() {
			super.rebindFieldsToUI();
			// Forced visible after super, because the base hides the box whenever a leaf module is
			// shown.
			searchView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void search() {
			ContactsContext.getInstance().setSearchText(searchText);
			fetchData();
		}

		@Override
		protected List<String> getItems() {
			List<String> items = new ArrayList<String>();
			// The list is empty until a server fetch succeeds. Rows come only from fetched, never
			// from the module's stored items.
			for (Catalog contact : fetched)
				items.add(contact.getTitle());
			return items;
		}
	}
}
