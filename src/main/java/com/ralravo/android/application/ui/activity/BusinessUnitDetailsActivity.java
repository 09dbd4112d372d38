/*
 * Shows one business unit as plain list rows. The activity hands UnitController to
 * ModuleListActivity, which loads the module and draws the list. The controller only decides which
 * strings become rows, reading the unit by the "UNIT_ID" extra.
 */
package com.ralravo.android.application.ui.activity;

import android.text.Html;

import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.Catalog;

import java.util.ArrayList;
import java.util.List;

/** One unit ("UNIT_ID") of a business unit module: the module's title, the unit's title, description and contact. */
public class BusinessUnitDetailsActivity extends ModuleListActivity {

	public BusinessUnitDetailsActivity() {
		super(new UnitController());
	}

	public static class UnitController extends ModuleController {

		public UnitController() {
			// A skip of 0 has no effect here, because skip only trims the list built when no
			// module is loaded.
			super(0);
		}

		@Override
		protected List<String> getItems() {
			// A missing extra falls back to id 0.
			Catalog unit = DatabaseContext.getInstance().getDaoSession().getCatalogDao()
					.load(getActivity().getIntent().getLongExtra("UNIT_ID", 0));
			List<String> items = new ArrayList<String>();
			items.add(unit.getTitle());
			if (unit.getDescription() != null)
				items.add(Html.fromHtml(unit.getDescription()).toString().trim());
			// Only the contact's name, e-mail and phone values that are set become rows.
			addContact(items, unit.getContact());
			return items;
		}
	}
}
