/*
 * Base screen for most module views. The activity only sets the layout and the analytics type.
 * ModuleController loads the module named by "MODULE_ID" in initialize, and rebindFieldsToUI picks
 * what to list. That is enabled modules, either top level or children, through module adapters;
 * the module tree filtered by a non-empty search; or plain strings from getItems for a leaf.
 * fetchData refreshes catalogs from the server in the background and rebinds when they arrive.
 * Subclasses change rows through getItems, taps through openItem and searching through search.
 */
package com.ralravo.android.application.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.ui.controller.RalravoControllerBase;
import com.ralravo.android.application.ui.widgets.ModuleListAdapter;
import com.ralravo.android.application.ui.widgets.ModuleSearchListAdapter;
import com.ralravo.android.core.AnalyticsConstants;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.core.logging.LogManager;
import com.ralravo.android.core.ui.controller.IController;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.product.catalog.rest.api.ProductCatalogRestApiClient;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.Application;
import com.sybetix.android.database.model.BusinessLocationData;
import com.sybetix.android.database.model.Catalog;
import com.sybetix.android.database.model.Contact;
import com.sybetix.android.database.model.Module;
import com.sybetix.android.database.utis.ModuleDBUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Module list: the vPub's modules (LIST navigation, no "MODULE_ID") or a parent module's children,
 * searchable. Opened for a leaf module it shows that module plainly: its title and the items the
 * app holds for it.
 */
public class ModuleListActivity extends RalravoActivityBase {

	public ModuleListActivity() {
		// The public no-argument constructor lets the system create the plain list, and a skip of
		// 0 lists every enabled module.
		this(new ModuleController(0));
	}

	protected ModuleListActivity(IController controller) {
		super(controller);
		ACTIVITY_TYPE = AnalyticsConstants.VIEW_MODULE;
	}

	/** A visit of the module shown (none for the vPub's own list or a locked module); no view row without a module. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a module, as in the vPub's own list, the type drops to NONE before the visit is
		// recorded.
		if (getController().getModule() == null)
			ACTIVITY_TYPE = AnalyticsConstants.NONE;
		if (!(this instanceof BlankActivity))
			updateModuleVisitActivityData();
	}

	@Override
	protected void onSetContentView(Bundle savedInstanceState) {
		// The layout is set before super so that the base class's step finds these views.
		setContentView(R.layout.screen_module_list);
		super.onSetContentView(savedInstanceState);
	}

	/** Lists the modules (from index skip on) or the items of the module given by "MODULE_ID". */
	public static class ModuleController extends RalravoControllerBase {

		/**
		 * How many leading enabled modules the top-level list leaves out. It is unused once a
		 * module is loaded.
		 */
		private final int skip;
		private TextView titleView;
		protected EditText searchView;
		protected ListView listView;
		/**
		 * An empty string means no filtering. The value is set, trimmed, from the search box.
		 */
		protected String searchText = "";
		/**
		 * Catalogs from the last successful server fetch; a failed fetch leaves them as they were.
		 */
		protected List<Catalog> fetched = new ArrayList<Catalog>();

		public ModuleController(int skip) {
			this.skip = skip;
		}

		@Override
		public void initialize(Activity activity, Bundle savedInstanceState) {
			super.initialize(activity, savedInstanceState);
			String moduleId = activity.getIntent().getStringExtra("MODULE_ID");
			// No extra means the vPub's own list, which getModules builds when module is null.
			if (moduleId != null)
				module = DatabaseContext.getInstance().getDaoSession().getModuleDao().load(moduleId);
			titleView = (TextView) activity.findViewById(R.id.moduleTitle);
			listView = (ListView) activity.findViewById(R.id.moduleListView);
			// The empty view shows whenever the adapter has no rows, for example after a search
			// with no match.
			listView.setEmptyView(activity.findViewById(android.R.id.empty));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row object is whatever the current adapter holds. For leaf rows it is a
					// String, which is why openItem overrides compare it with titles.
					openItem(parent.getItemAtPosition(position));
				}
			});
			searchView = (EditText) activity.findViewById(R.id.searchModules);
			searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					searchText = v.getText().toString().trim();
					search();
					// Returning false leaves the default handling of the editor action in place.
					return false;
				}
			});
		}

		@Override
		public Object getModule() {
			return module;
		}

		@Override
		public void rebindFieldsToUI() {
			super.rebindFieldsToUI();
			Application app = ApplicationContext.getInstance().getApplication();
			// Uses the module's title, else the application's name, else an empty string.
			String title = module != null ? module.getTitle() : app != null ? app.getName() : "";
			titleView.setText(title);
			if (actionBar1 != null)
				actionBar1.setTitle(title);
			List<Module> modules = getModules();
			// The box shows only over module lists. Subclasses that search leaf items make it
			// visible again after this call.
			searchView.setVisibility(modules == null ? View.GONE : View.VISIBLE);
			if (modules == null) {
				listView.setAdapter(new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_list_item_1, getItems()));
			} else if (searchText.isEmpty()) {
				listView.setAdapter(new ModuleListAdapter(modules, this));
			} else {
				List<Module> found = new ArrayList<Module>();
				collect(modules, searchText.toLowerCase(), found);
				ApplicationContext.getInstance().setFeatureSearchText(searchText);
				ApplicationContext.getInstance().setFeatureSearchList(found);
				listView.setAdapter(new ModuleSearchListAdapter(found, this));
			}
		}

		/** Shows what the search text finds: the module list filters its tree. */
		protected void search() {
			// The base search needs no fetch: rebinding alone filters the module tree by
			// searchText.
			rebindFieldsToUI();
		}

		/** Opens a row of a leaf module's items; a plain row opens nothing. */
		protected void openItem(Object item) {
		}

		/**
		 * A module with a catalog configuration (stores, staff, units) gets its catalogs matching the
		 * search text from the server.
		 */
		@Override
		public void fetchData() {
			// Nothing is fetched for the vPub's list, for a module without a catalog type, or
			// while offline; the list keeps what it shows.
			if (module == null || module.getCatalog() == null || module.getCatalog().getCatalogType() == null
					|| !CoreSettings.isNetworkAvailable(getActivity()))
				return;
			final String moduleId = module.getId();
			final String code = module.getCatalog().getCatalogType().getCode();
			// The values are captured on the UI thread, so the background task sends this call's
			// search text even if the field changes meanwhile.
			final String text = searchText;
			new AsyncTask<Void, Void, List<Catalog>>() {
				@Override
				protected List<Catalog> doInBackground(Void... params) {
					try {
						List<Catalog> catalogs = new ProductCatalogRestApiClient().fetchCatalogs(
								LocationSessionUtils.getConsumerLocationInfo(), moduleId, code, text, 0, 50, -1, null).getCatalogs();
						// The result is saved under the module before being returned, so getItems'
						// database read includes it later.
						ModuleDBUtils.saveCatalogs(moduleId, catalogs);
						return catalogs;
					} catch (Exception e) {
						LogManager.error("ModuleController", "fetchCatalogs", e);
						// Any failure is logged and yields null, which leaves fetched and the list
						// unchanged.
						return null;
					}
				}

				@Override
				protected void onPostExecute(List<Catalog> catalogs) {
					// Results that arrive after the activity has started finishing are dropped.
					if (catalogs != null && !getActivity().isFinishing()) {
						fetched = catalogs;
						rebindFieldsToUI();
					}
				}
			}.execute();
		}

		/** The modules to list, or null when a leaf module is shown (or it is locked). */
		private List<Module> getModules() {
			ApplicationContext context = ApplicationContext.getInstance();
			// A locked module's placeholder never lists modules, so it falls through to getItems
			// and its locked row.
			if (getActivity() instanceof BlankActivity)
				return null;
			if (module == null) {
				List<Module> all = context.getEnabledModules();
				// Skip is capped at the list size, so a skip of 5 over 3 modules gives an empty
				// list rather than an exception. The new ArrayList copies the sublist.
				return new ArrayList<Module>(all.subList(Math.min(skip, all.size()), all.size()));
			}
			// A leaf module returns null, which rebindFieldsToUI takes as the signal to show
			// string rows.
			return module.getChildren().size() > 0 ? context.getEnabledModules(module.getChildren()) : null;
		}

		/** Modules of the tree whose title, label or description holds the text. */
		private void collect(List<Module> modules, String text, List<Module> found) {
			for (Module m : modules) {
				// Title, label and description are joined and lowercased, and the caller
				// lowercases the text, so the match ignores case.
				String words = (m.getTitle() + " " + m.getNavigation().getLabel() + " "
						+ m.getNavigation().getDescription()).toLowerCase();
				// Only modules with a navigation image are listed, but their children are searched
				// either way.
				if (words.contains(text) && m.getNavigation().getImageContent() != null)
					found.add(m);
				if (m.getChildren().size() > 0)
					collect(ApplicationContext.getInstance().getEnabledModules(m.getChildren()), text, found);
			}
		}

		protected List<String> getItems() {
			List<String> items = new ArrayList<String>();
			if (module == null)
				return items;
			// With a module present, a locked placeholder shows only the locked notice; a missing
			// module has already returned the empty list above.
			if (getActivity() instanceof BlankActivity) {
				items.add(getActivity().getString(R.string.vpub_locked));
				return items;
			}
			if (module.getNavigation() != null && module.getNavigation().getDescription() != null)
				items.add(module.getNavigation().getDescription());
			addContact(items, module.getContact());
			// Each stored catalog adds its title, followed by one "name, address" row per
			// location.
			for (Catalog catalog : ModuleDBUtils.fetchCatalogsByDate(Long.parseLong(module.getId()))) {
				items.add(catalog.getTitle());
				for (BusinessLocationData location : catalog.getLocations())
					items.add(location.getName() + ", " + location.getAddress());
			}
			// A web module's endpoint becomes its last row.
			if (module.getWeb() != null)
				items.add(module.getWeb().getEndpoint());
			return items;
		}

		protected static void addContact(List<String> items, Contact contact) {
			if (contact != null) {
				// Each of name, e-mail and phone that is set becomes its own row, in that order.
				for (String s : new String[] { contact.getFullName(), contact.getEmailAddress(), contact.getPhoneNumber() })
					if (s != null)
						items.add(s);
			}
		}
	}
}
