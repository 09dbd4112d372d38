package com.ralravo.android.application.ui.activity;

import com.ralravo.android.application.ui.action.LaunchBusinessUnitActivityAction;
import com.sybetix.android.database.model.Catalog;
import com.sybetix.android.database.utis.ModuleDBUtils;

/** A BUSINESS_UNIT module: its title and its units (child modules) or items; a unit's row opens it. */
public class BusinessUnitsActivity extends ModuleListActivity {

	public BusinessUnitsActivity() {
		super(new UnitsController());
	}

	public static class UnitsController extends ModuleController {

		public UnitsController() {
			super(0);
		}

		@Override
		protected void openItem(Object item) {
			for (Catalog unit : ModuleDBUtils.fetchCatalogsByDate(Long.parseLong(module.getId())))
				if (unit.getTitle().equals(item))
					new LaunchBusinessUnitActivityAction(BusinessUnitDetailsActivity.class, false, module, unit.getId())
							.run(this, null);
		}
	}
}
