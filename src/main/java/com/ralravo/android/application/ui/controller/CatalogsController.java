/*
 * Drives a list screen that shows a module's classifications and catalogs, with a search box and
 * paging as the user scrolls. The module comes from the MODULE_ID intent extra, and an optional
 * parent classification comes from the CLASSIFICATION or CATALOG_ID extras. fetchAllData clears
 * the module's cached lists and starts the catalog and classification fetch actions, and
 * setCatalogs and setClassifications accept the fetched lists. rebindFieldsToUI then rebuilds the
 * adapter through initializeList. The search text is stored per module id in CatalogsContext so it
 * survives leaving the screen, and isDataFetched stops fetchAllData from running again until a
 * search, engage or refreshUpdate clears it.
 */
package com.ralravo.android.application.ui.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.R;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.ui.OffLineUtils;
import com.ralravo.android.application.ui.action.FetchCatalogsAction;
import com.ralravo.android.application.ui.action.FetchClassificationsAction;
import com.ralravo.android.application.ui.action.FetchModuleAction;
import com.ralravo.android.application.ui.activity.CatalogDetailsActivity;
import com.ralravo.android.application.ui.activity.CatalogsActivity;
import com.ralravo.android.application.ui.activity.DashboardActivity;
import com.ralravo.android.application.ui.widgets.AddToPLDialog;
import com.ralravo.android.application.ui.widgets.CatalogListAdapter;
import com.ralravo.android.catalog.CatalogsContext;
import com.ralravo.android.core.model.IModel;
import com.ralravo.android.fs.notification.domainmodel.Notification;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.Catalog;
import com.sybetix.android.database.model.CatalogOrder;
import com.sybetix.android.database.model.Classification;
import com.sybetix.android.database.model.Field;
import com.sybetix.android.database.model.Module;
import com.sybetix.android.database.utis.ModuleDBUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the list, search and paging state for one catalog screen and is passed as the callback
 * object to the fetch actions it starts.
 */
public class CatalogsController extends RalravoControllerBase {

	/**
	 * Grows page by page through setCatalogs, and fetchAllData replaces it with a fresh list
	 * before a new first page is requested.
	 */
	private List<Catalog> catalogs = new ArrayList<Catalog>();

	private List<Classification> classifications = new ArrayList<Classification>();;

	private ListView listView;
	private CatalogListAdapter catalogListAdapter;
	private EditText searchText;

	private boolean isNotificationViewed;
	/**
	 * Set by setCatalogs, and rebindFieldsToUI only opens a notification's catalog after it turns
	 * true.
	 */
	private boolean isFetched;
	/**
	 * Type code of the module's catalog, and fetchAllData fetches nothing while it stays null.
	 */
	private String catalogCode;
	/**
	 * Type code of the module's classification; when it is non-null, fetches also request
	 * classifications and use the run(getActivity(), ...) form of the catalog action.
	 */
	private String classCode;
	private ImageView addToPlayBtn;

	/**
	 * Mirrors the text stored in CatalogsContext for this module, and an empty value selects the
	 * fetch variants that take no search argument.
	 */
	private String searchValue;

	/**
	 * Guard that makes fetchAllData run once; it is cleared by a submitted search, by engage when
	 * the stored search changed, and by refreshUpdate.
	 */
	private boolean isDataFetched;
	/**
	 * Id of the last catalog a page was requested after; fetchAllData seeds it with the module
	 * catalog's id and the scroll listener advances it.
	 */
	private long startId = 0;

	/**
	 * Page length sent with each request, and also the minimum list size (more than 9 items)
	 * before scrolling asks for another page.
	 */
	private int pageSize = 10;
	private List<Object> combinedList;
	// The classification a SubCatalogListActivity shows ("CLASSIFICATION" or "CATALOG_ID"), else -1.
	private int parentId = -1;

	@Override
	protected IModel createModel() {
		return SessionContext.getInstance();
	}

	@Override
	public void initialize(final Activity activity, Bundle savedInstanceState) {
		super.initialize(activity, savedInstanceState);
		getCurrentState().name();
		// getExtras() must not be null here, and the load must find a row because module is
		// dereferenced a few lines below.
		String moduleID = activity.getIntent().getExtras().getString("MODULE_ID");
			module = DatabaseContext.getInstance().getDaoSession().getModuleDao().load(moduleID);
		Classification shown = (Classification) activity.getIntent().getSerializableExtra("CLASSIFICATION");
		String categoryId = activity.getIntent().getStringExtra("CATALOG_ID");
		// Example: a CLASSIFICATION extra with id 42 gives 42; without it, CATALOG_ID "17" gives
		// 17; with neither, it gives -1. A non-numeric CATALOG_ID throws NumberFormatException.
		parentId = shown != null ? shown.getId().intValue() : categoryId != null ? Integer.parseInt(categoryId) : -1;
		searchText = (EditText) activity.findViewById(R.id.searchText);
		// Focus goes to the search box but the keyboard is hidden at once, so the screen opens
		// without the soft keyboard covering the list.
		searchText.requestFocus();
		final InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
		searchValue = CatalogsContext.getInstance().getSearchText(module.getId());
        searchText.setText(searchValue);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on the IME Done action or on the Enter key-down, and returning false lets
				// the editor keep its default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
						if (!AppSettings.getInstance().isNetworkAvailable(getActivity())) {
							OffLineUtils.showOfflineMessage(getActivity());
						} else {
							// Trimmed text is saved per module before the module's cached lists
							// are dropped, so fetchAllData starts from the first page with the new
							// query.
							searchValue = searchText.getText().toString().trim();
							CatalogsContext.getInstance().setSearchText(module.getId(),searchValue);
							module.resetCatalogs();
							module.removeClassifications();
							module.removeCatalogs();
							module.removeClassifications();
							isDataFetched = false;
							fetchAllData();
						}
				}
				return false;
			}
		});
		// setCompoundDrawables uses each drawable's bounds, so both icons need setBounds first or
		// they would not draw; the -4 left edge nudges the search icon.
		final Drawable x = searchText.getResources().getDrawable(android.R.drawable.presence_offline);
		x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
		final Drawable y = searchText.getResources().getDrawable(android.R.drawable.ic_menu_search);
		y.setBounds(-4, 0, y.getIntrinsicWidth(), y.getIntrinsicHeight());
		// The clear icon x appears on the right only while the trimmed text is non-empty.
		searchText.setCompoundDrawables(y, null, searchText.getText().toString().trim().isEmpty() ? null : x, null);
		searchText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the clear icon at the right edge empties the search
				if (event.getX() > searchText.getWidth() - searchText.getPaddingRight() - x.getIntrinsicWidth()) {
					searchText.setText("");
					// Clearing only resets the stored search; no fetch is started here, and
					// returning false still passes the touch to the EditText.
					searchValue = "";
					CatalogsContext.getInstance().setSearchText(module.getId(),searchValue);
					searchText.setCompoundDrawables(y, null, null, null);
				}
				return false;
			}
		});

		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the clear icon in step with the text after every edit, including the
				// setText calls made elsewhere in this class.
				searchText.setCompoundDrawables(y, null, searchText.getText().toString().trim().isEmpty() ? null : x, null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		listView = getCatalogListView();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Load the next page once the end of the list is reached
				List<Catalog> catalogList = getCatalogs();
				if (catalogList.size() != 0) {
					// Example: with 10 items, first visible 4 and 6 visible, 4 + 6 equals 10, so
					// the end is reached; the id check against startId makes each last catalog
					// trigger only one request.
					if (totalItemCount > (pageSize - 1) && (firstVisibleItem + visibleItemCount == totalItemCount)
							&& (catalogList.get(catalogList.size() - 1).getId()) != startId) {
						// startId moves before the request, so repeated onScroll calls while the
						// page loads fail the id check and do not fetch it again.
						startId = catalogList.get(catalogList.size() - 1).getId();
						if (!searchValue.isEmpty() ) {
							if (classCode != null) {
								new FetchCatalogsAction(catalogCode, R.string.fetchCatalogs, parentId,
										getOrder(), searchValue, module, startId, pageSize).run(getActivity(),
										CatalogsController.this);
							}  else {
								new FetchCatalogsAction(catalogCode, R.string.fetchCatalogs, parentId,
										getOrder(), searchValue, module, true, true, startId, pageSize).run(CatalogsController.this, CatalogsController.this);
							}
						} else {
							if (classCode != null) {
								new FetchCatalogsAction(catalogCode, R.string.fetchCatalogs, parentId,
										getOrder(), module, startId, pageSize).run(getActivity(),
										CatalogsController.this);
							} else {
								new FetchCatalogsAction(catalogCode, R.string.fetchCatalogs, parentId,
										getOrder(), module, true, true, startId, pageSize).run(CatalogsController.this, CatalogsController.this);
							}

						}

					}
				}

			}});


		addToPlayBtn = (ImageView) activity.findViewById(R.id.btnAddToPlaylist);
		addToPlayBtn.setVisibility(View.GONE);
	}

	@Override
	public void engage() {
		CatalogsActivity activity = (CatalogsActivity) getActivity();
		// The base engage runs only when there is no module or the module is authorized, and the
		// tab title is set only in TAB navigation mode.
		if (module == null || !ApplicationContext.getInstance().isUnAuthorizedModule(module.getId())) {
			super.engage();
			if (actionBar1 != null) {
				if (navigationMode.equalsIgnoreCase("TAB")) {
					actionBar1.setTitle(module.getTitle());
				}
			}
		}
		// If the text stored for this module changed while the screen was away, local search is
		// dropped and isDataFetched is cleared so the next fetchAllData reloads.
		if (!searchValue.isEmpty()) {
			String value = CatalogsContext.getInstance().getSearchText(module.getId());
			if (!searchValue.equals(value) ) {
				isDataFetched = false;
				searchValue = "";
				searchText.setText("");
			}
		}

	}


	public void setCatalogs(List<Catalog> cats) {
		// The first item of a new page repeats the last item already loaded
		if(catalogs.size() > 0 && (cats.size() > 0 && cats.get(0).getId() != null && cats.get(0).getId().equals(catalogs.get(catalogs.size()-1).getId()))) {
			catalogs.remove(catalogs.size()-1);
			catalogs.addAll(cats);

		} else {
			catalogs.addAll(cats);

		}
		isFetched = true;
	}

	public List<Catalog> getCatalogs() {
		// Returns the live list, so callers see later appends; the fallback only covers a null
		// field.
		return catalogs == null ? new ArrayList<Catalog>() : catalogs;
	}

	public List<Classification> getClassifications() {
		return classifications;
	}

	public void setClassifications(List<Classification> classifications) {
		// The new list is copied into the module's own classifications and the module row is
		// updated in the DAO before the screen is rebound.
		this.classifications = classifications;
		module.getClassifications().clear();
		module.getClassifications().addAll(classifications);
		DatabaseContext.getInstance().getDaoSession().getModuleDao().update(module);
		rebindFieldsToUI();
	}

	@Override
	public void rebindFieldsToUI() {
        // Unauthorized modules skip all rebinding, so the list and titles stay as they were.
        if(module != null && ApplicationContext.getInstance().isUnAuthorizedModule(module.getId())) {
            return;
        }

        // The stored module replaces the in-memory one only when its row still exists.
        if(module != null && DatabaseContext.getInstance().getDaoSession().getModuleDao().load(module.getId()) != null) {
            module = DatabaseContext.getInstance().getDaoSession().getModuleDao().load(module.getId());
        }

		super.rebindFieldsToUI();
		if (searchValue != null && !searchValue.isEmpty()) {
			searchText.setText(searchValue);
		}
		CatalogsActivity activity = (CatalogsActivity)getActivity();
		activity.setCalendarRequired(false);
		// Only CATALOG modules set the type codes, and codes from an earlier bind stay when the
		// catalog or classification is null.
		if (module.getType().equals("CATALOG")) {
			if (module.getCatalog() != null) {
				catalogCode = module.getCatalog().getCatalogType().getCode();
				 }
			Classification cls = module.getClassification();
			if (cls != null) {
				classCode = cls.getCatalogType().getCode();
			}
		}

		if (actionBar1 != null && module != null) {
			actionBar1.setTitle(module.getTitle());

		}
		// A negative parentId means a top-level screen, so no classification is looked up and the
		// banner keeps its text.
		Classification shown = parentId < 0 ? null : DatabaseContext.getInstance().getDaoSession().getClassificationDao().load((long) parentId);
		if (shown != null) {
			getBannerTitleView().setText(shown.getName());
			if (actionBar1 != null)
				actionBar1.setTitle(shown.getName());
		}

		initializeList();


		if (isFetched) {
			// A notification is handled at most once: isNotificationViewed is set even when no
			// loaded catalog matches its event id.
			if (getNotification() != null && !isNotificationViewed) {
				Catalog notifyCatalog = getCatalog(getNotification());
				if (notifyCatalog != null) {
					Intent intent = new Intent(getActivity(), CatalogDetailsActivity.class);
					intent.putExtra("CATALOG", notifyCatalog);
					intent.putExtra("MODULE_ID",((com.sybetix.android.database.model.Module)getModule()).getId());
					getActivity().startActivity(intent);
				}
				isNotificationViewed = true;
			}


		}
	}

	private void initializeList() {
		combinedList = new ArrayList<Object>();
		Set<Object> mSet = new LinkedHashSet<Object>();
		// Top-level screens list the module's classifications ahead of catalogs, while child
		// screens list catalogs only.
		List<Classification> classificationList = parentId < 0 ? ModuleDBUtils.fetchClassificationsByDate(Long.parseLong(module.getId())) : new ArrayList<Classification>();
		// The catalogs fetched for this screen, in the order the server gave them.
		List<Catalog> catalogList = getCatalogs();

		// Merge classifications and catalogs, dropping duplicates while keeping order
		combinedList.addAll(classificationList);
		combinedList.addAll(catalogList);
		// The LinkedHashSet removes repeated items by their equals and hashCode while keeping
		// first-seen order, e.g. [A, B, A] becomes [A, B].
		mSet.addAll(combinedList);
		combinedList.clear();
		combinedList.addAll(mSet);

		catalogListAdapter = new CatalogListAdapter(this, combinedList);
		catalogListAdapter.setClassifications(classificationList);
		if(combinedList.size() != 0) {
			getActivity().findViewById(R.id.noItemsText).setVisibility(View.GONE);
		}
		if (listView == null) {
			listView = getCatalogListView();
		}
		// Saving and restoring the ListView state around setAdapter keeps the scroll position when
		// the adapter is replaced after each page.
		Parcelable sate = listView.onSaveInstanceState();
		listView.setAdapter(catalogListAdapter);
		listView.onRestoreInstanceState(sate);
		listView.setEmptyView(getActivity().findViewById(android.R.id.empty));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		if (isPlayListEnabled()) {
		    if (combinedList.size() == 0 && searchValue.isEmpty()) {
		        addToPlayBtn.setVisibility(View.GONE);
		   } else if (combinedList.size() > 0) {
		        addToPlayBtn.setVisibility(View.GONE);
		    }
		}

	}

	private ListView getCatalogListView() {
		return (ListView) getActivity().findViewById(R.id.catalogListView);
	}

	@SuppressWarnings("unused")
	private boolean isScheduled(Catalog catalog) {
		// Returns true as soon as any field is named "schedule", so a catalog with no fields
		// returns false.
		List<Field> fields = catalog.getFields();
		for (Field f : fields) {
			if (f.getName().equals("schedule")) {
				return true;
			}
		}
		return false;
	}

	private Catalog getCatalog(Notification notification) {
		for (int i = 0; i < catalogs.size(); i++) {
			Catalog cat = catalogs.get(i);
			// Linear scan that compares each catalog id with the notification's event id and
			// returns the first match.
			int z = (cat.getId()).compareTo(notification.getEventId());
			if (z == 0) {
				return cat;
			}
		}
		return null;
	}
	public Notification getNotification() {
		Bundle b = getActivity().getIntent().getExtras();
		// Null when the intent has no extras or no NOTIFICATION entry.
		return b != null ? (Notification) b.getSerializable("NOTIFICATION") : null;
	}
	@Override
	public Object getModule() {
		return module;
	}

	private CatalogOrder getOrder() {
		// Sort order sent with every catalog request, read from the module's catalog.
		return  module == null ? null : module.getCatalog().getCatalogOrder();
	}

	@Override
	public void fetchAllData() {
		if (!isDataFetched) {
			isDataFetched=true;

			// As in rebindFieldsToUI, the in-memory module is kept when its row is gone.
			Module stored = DatabaseContext.getInstance().getDaoSession().getModuleDao().load(module.getId());
			module = stored != null ? stored : module;
			if(stored != null && module.getCatalog() !=null ) {
				catalogCode = module.getCatalog().getCatalogType().getCode();
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setMessage("The requested app feature is not available or has been disabled. Please try reloading your app.");
				alertDialog.setTitle("Feature Not Available");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {


					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.show();
				return;
			}
			Classification cls = module.getClassification();
			if (cls != null){
				classCode = cls.getCatalogType().getCode();
			} else {
				classCode = null;
			}

			if (catalogCode != null ) {
				// All cached lists and both local lists are reset before the request, so
				// setCatalogs starts from an empty list and pages do not mix with older results.
				module.removeCatalogs();
				module.removeClassifications();
				module.resetCatalogs();
				module.resetClassifications();
				classifications.clear();
				classifications = new ArrayList<Classification>();
				catalogs.clear();
				catalogs = new ArrayList<Catalog>();
				// Paging restarts from the module catalog's id, the same value the scroll listener
				// compares against.
				startId = module.getCatalog().getId();

				if (!searchValue.isEmpty() ) {

					// With a classification code, classifications are fetched first and the
					// catalog request follows; without one, a single catalog action runs with the
					// controller as both arguments.
					if (classCode != null) {
						new FetchClassificationsAction(classCode, searchValue, module).run(CatalogsController.this, this);
						new FetchCatalogsAction(catalogCode, R.string.fetchCatalogs, parentId,
								getOrder(), searchValue, module, startId, pageSize).run(getActivity(),
								this);
					}  else {
						new FetchCatalogsAction(catalogCode, R.string.fetchCatalogs, parentId,
								getOrder(), searchValue, module, true, true, startId, pageSize).run(this, this);
					}
				} else {
					if (classCode != null) {
						new FetchClassificationsAction(classCode, module).run(this, this);
						new FetchCatalogsAction(catalogCode, R.string.fetchCatalogs, parentId,
								getOrder(), module, startId, pageSize).run(this, this);
					} else {
						new FetchCatalogsAction(catalogCode, R.string.fetchCatalogs, parentId,
								getOrder(), module, true, true, startId, pageSize).run(this, this);
					}

				}
			}
		}


	}

	/**
	 * Method to know whether Add To PlayList feature is enabled
	 */
	private boolean isPlayListEnabled() {
			// The module is reloaded so the playlist flag reflects stored data. Returns false when
			// there is no module, no stored module or no catalog.
			Module stored = module != null ? DatabaseContext.getInstance().getDaoSession().getModuleDao().load(module.getId()) : null;
			if (stored != null) {
				module = stored;
				Catalog catalog = module.getCatalog();
				if (catalog != null){
					return catalog.getPlaylistEnabled();
				}
			}
		return false;
	}

	@Override
	public void handlePermission(int requestCode, String[] permissions, int[] grantResults) {}

	@Override
	public void fetchData() {
		// Reloads the stored module when it exists, then runs FetchModuleAction with this
		// controller.
		if (module != null) {
			Module stored = DatabaseContext.getInstance().getDaoSession().getModuleDao().load(module.getId());
			module = stored != null ? stored : module;
			new FetchModuleAction(module).run(CatalogsController.this, this);
		}

	}

	@Override
	public void disengage() {
		super.disengage();
		// Captures the untrimmed text so engage can compare it with the stored search when the
		// screen returns.
		searchValue = searchText.getText().toString();
	}

	@Override
	public void refreshUpdate() {
		// Clearing the guard lets the next fetchAllData reload everything from the first page.
		isDataFetched = false;
	}

	public void addToPlaylist(){
		if (module != null) {
			// The dialog is built on the dashboard's static instance rather than this screen's
			// activity.
			AddToPLDialog addToPLDialog = new AddToPLDialog(module.getId(), DashboardActivity.getINSTANCE(), "CATALOG");
			addToPLDialog.show();
		}
	}

	public String getSearchValue() {
		return searchValue;
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// On each focus gain, the no-items text is shown when combinedList is null or empty and
		// hidden when it has entries.
		if(hasFocus) {
			if (combinedList != null && combinedList.size() > 0) {
				getActivity().findViewById(R.id.noItemsText).setVisibility(View.GONE);
			} else {
				getActivity().findViewById(R.id.noItemsText).setVisibility(View.VISIBLE);
			}
		}
	}
}
