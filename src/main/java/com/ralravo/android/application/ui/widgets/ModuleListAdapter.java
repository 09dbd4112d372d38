/*
 * Binds a list of modules to rows of a list widget and turns a tap on a row into opening that
 * module's screen. The constructor copies the given list and builds the image loader and layout
 * inflater from the controller's activity. getView clears each row, then fills the title,
 * description, image and lock icon only when the module is found in the local database and has
 * navigation data. It also attaches a click listener that reads the module again at tap time and
 * checks network, database presence and authorization before routing the launch. Web modules
 * opened through the web activity are logged as visit records with a UTC timestamp.
 */
package com.ralravo.android.application.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.R;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.gaf.action.ElementLaunchActivityAction;
import com.ralravo.android.application.gaf.config.ModuleActivityConfig;
import com.ralravo.android.application.ui.OffLineUtils;
import com.ralravo.android.application.ui.action.LaunchCatalogActivityAction;
import com.ralravo.android.application.ui.action.LaunchModuleActivityAction;
import com.ralravo.android.application.ui.activity.ATOMActivity;
import com.ralravo.android.application.ui.activity.RalravoWebActivityBase;
import com.ralravo.android.application.ui.activity.CatalogsActivity;
import com.ralravo.android.application.ui.activity.ContactsSearchActivity;
import com.ralravo.android.application.ui.activity.DashboardActivity;
import com.ralravo.android.application.ui.activity.DocumentGroupActivity;
import com.ralravo.android.application.ui.activity.FormActivity;
import com.ralravo.android.application.ui.activity.HomeActivity;
import com.ralravo.android.application.ui.activity.HtmlActivity;
import com.ralravo.android.application.ui.activity.ImageSliderActivity;
import com.ralravo.android.application.ui.activity.Login_New_Activity;
import com.ralravo.android.application.ui.activity.SocialMediaActivity;
import com.ralravo.android.application.ui.activity.StoreFinderActivity;
import com.ralravo.android.application.ui.activity.WebContentActivity;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.core.ui.RalravoActivityGroup;
import com.ralravo.android.core.ui.controller.IController;
import com.ralravo.android.services.business.api.InitializationApi;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.ActivityData;
import com.sybetix.android.database.model.Catalog;
import com.sybetix.android.database.model.Contact;
import com.sybetix.android.database.model.Module;
import com.sybetix.android.database.model.Web;
import com.sybetix.android.database.utis.ModuleDBUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModuleListAdapter extends BaseAdapter {

	/**
	 * The inflater of this adapter's controller's activity.
	 */
	private LayoutInflater inflater = null;
	/**
	 * A copy of the list passed to the constructor, so later changes to the caller's list do not
	 * reach this adapter.
	 */
	private CopyOnWriteArrayList<Module> modules = null;
	/**
	 * Fetches row images by URL, version and session token; built from the controller's activity.
	 */
	private ImageLoader imageLoader;
	/**
	 * Supplies the activity used for the inflater, the image loader, network checks and every
	 * launch action.
	 */
	private IController controller;
	private String topBarColor;

	/**
	 * The controller must already return a usable activity here, since getActivity is called
	 * during construction.
	 */
	public ModuleListAdapter(List<Module> modules, IController controller) {
		this.controller = controller;
		this.modules = new CopyOnWriteArrayList<Module>(modules);
		// When no application has been loaded yet, the default top bar color from CoreSettings is
		// used instead of the global style.
		if (ApplicationContext.getInstance().getApplication() == null) {
			topBarColor = CoreSettings.TOP_BAR_BG_COLOR;
		} else {
			topBarColor = ApplicationContext.getInstance().getApplication()
					.getGlobalStyle().getTopBarBackgroundColor();
		}
		imageLoader = new ImageLoader(controller.getActivity());
		inflater = (LayoutInflater) controller.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns the adapter's own copy itself, not a new copy.
	 */
	private List<Module> getData() {
		return this.modules;
	}

	@Override
	public boolean isEmpty() {
		// Defined through getCount, so the two always agree.
		return getCount() == 0;
	}

	@Override
	public int getCount() {
		// Locks on the list object itself while reading its size.
		synchronized (modules) {
			return (modules == null ? 0 : modules.size());
		}
	}

	@Override
	public Object getItem(int index) {
		// The index must lie between zero and the count minus one, or the list's get throws.
		return getData().get(index);
	}

	@Override
	public long getItemId(int position) {
		// Modules have no separate id here; the row position is returned as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Module module = (Module) getItem(position);

		// The parent's context is cast to Activity, so the list must be hosted directly in an
		// activity; that activity shows the dialogs and starts the screens below.
		final Activity activity = (Activity) parent.getContext();

		RelativeLayout vi;

		// A recycled row is reused as a RelativeLayout, the root type of the inflated row layout.
		if (convertView != null)
			vi = (RelativeLayout) convertView;
		else
			vi = (RelativeLayout) inflater.inflate(
					R.layout.snippet_module_listrow, null);

		// A recycled row is cleared first, so nothing of the module it showed before stays on it.
		((TextView) vi.findViewById(R.id.menuNameText)).setText("");
		((TextView) vi.findViewById(R.id.menuDescText)).setText("");
		((ImageView) vi.findViewById(R.id.menuImageView)).setImageDrawable(null);
		// The lock is hidden by default and only shown again by the sign-in check further down.
		vi.findViewById(R.id.ivModuleListLock).setVisibility(View.INVISIBLE);
		// Removing the listener keeps a recycled row from launching the module it showed earlier
		// when this module fails the check below.
		vi.setOnClickListener(null);

		// The id must parse as a long, or parseLong throws NumberFormatException. A module missing
		// from the database, or one without navigation, leaves the row blank and not clickable.
		if (ModuleDBUtils.fetchModuleById(Long.parseLong(module.getId())) != null
				&& module.getNavigation() != null) {
			String desc = module.getNavigation().getDescription();
			// Title, image and lock are only set when the navigation has image content; the
			// description is set either way.
			if (module.getNavigation().getImageContent() != null) {
				final long imageId = module.getNavigation().getImageContent()
						.getId();
				final int version = module.getNavigation().getImageContent()
						.getVersion();
				if (module.getTitle() != null && !module.getTitle().isEmpty()) {
					TextView title = (TextView) vi
							.findViewById(R.id.menuNameText);

					title.setText(module.getTitle());
				}
				ImageView image = (ImageView) vi.findViewById(R.id.menuImageView);
				image.setScaleType(ScaleType.CENTER_CROP);
				// The image URL is resolved from the image content id; its version and the current
				// session token go to the loader with it.
				imageLoader
						.displayImage(
								activity,
								image,
								InitializationApi.getInstance()
										.getContentImageUrlFromToken(imageId),
								version, ConsumerAccountContext.getInstance().getSessionToken());
				
				ImageView ivLock = (ImageView) vi.findViewById(R.id.ivModuleListLock);
				// The lock shows only for a module that requires sign-in while the user is not
				// signed in.
				if(!ConsumerAccountContext.getInstance().isAuthendicated() && module.getSigninEnabled())
				{
					ivLock.setVisibility(View.VISIBLE);
				}
				else
				{
					ivLock.setVisibility(View.INVISIBLE);
				}
			}

			TextView text = (TextView) vi.findViewById(R.id.menuDescText);
			text.setText(desc);

			// The listener captures the position, not the module, and reads the module again when
			// the row is tapped.
			vi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// When offline, only the offline message is shown and nothing is launched.
					if(!AppSettings.getInstance().isNetworkAvailable(controller.getActivity())) {
						OffLineUtils.showOfflineMessage(controller.getActivity());
					} else {
						Module module = (Module) getItem(position);
						// The database check is repeated at tap time, so a module removed since
						// the row was drawn does nothing.
						if (ModuleDBUtils.fetchModuleById(Long.parseLong(module.getId())) != null) {
							// A module listed as unauthorized gets a sign-in dialog instead of a
							// launch; the dialog is built on the UI thread.
							if(module!=null && ApplicationContext.getInstance().isUnAuthorizedModule(module.getId())){
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// When this activity is embedded in a parent activity, the
										// dialog is attached to the parent.
										Activity parent = activity;
										if(activity.getParent()!=null){
											parent = activity.getParent();
										}
										// A signed-in user only gets a Cancel button. A user who
										// is not signed in also gets a Sign In button.
										if(ConsumerAccountContext.getInstance().isAuthendicated()){
											AlertDialog alertDialog = new AlertDialog.Builder(parent).create();
											alertDialog.setMessage("Only signed-in user can access this content.");
											alertDialog.setTitle("Sign In Required");
											alertDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();                   
												}
											});
											alertDialog.show();
										}else{
											AlertDialog alertDialog = new AlertDialog.Builder(parent).create();
											alertDialog.setMessage("Only signed-in user can access this content.");
											alertDialog.setTitle("Sign In Required");
											alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();                   
												}
											});
											alertDialog.setButton("Sign In", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													// The module is stored first so it can be launched
													// after login. The login screen is then started for
													// a result with the forModuleAccess flag.
													ApplicationContext.getInstance().setRestrictedModuleToBeLaunched(module);
													Intent intent = new Intent(activity, Login_New_Activity.class);
													intent.putExtra(
															"forModuleAccess",
															true);
													activity.startActivityForResult(intent,123456);
												}
											});
											alertDialog.show();
										}
									}
								});
							}else{
								// Routing order: web content first, then modules with children,
								// then a configured activity class, then the module's type.
								if (module.getWeb() != null) {
	
									if(!AppSettings.getInstance().isNetworkAvailable(activity)) {
										OffLineUtils.showOfflineMessage(activity);
									} else {
										Web web = module.getWeb();
										final String type = web.getContentType();
										// Each launching branch records the module as the last
										// selected one before starting anything.
										ApplicationContext.getInstance().overrideLastSelectedModule(
												module.getId());
										// ICAL and RSS content opens in WebContentActivity, with
										// the URL resolved from the endpoint token and the module
										// id as extras.
										if (type.equals("ICAL") || type.equals("RSS")) {
											Intent intent = new Intent(activity,
													WebContentActivity.class);
											intent.putExtra("URL",
													InitializationApi.getInstance().getWebUrlFromToken(
															module.getWeb().getEndpoint()));
											intent.putExtra("MODULE_ID",
													module.getId());
	
											// With TAB navigation, the intent is started as a
											// child of the activity group currently shown in the
											// dashboard, keyed by the intent's string form.
											// Otherwise it is a normal activity start.
											if (ApplicationContext.getInstance()
													.getApplication().getNavigationType()
													.equalsIgnoreCase("TAB")) {
	
												RalravoActivityGroup group = (RalravoActivityGroup) DashboardActivity
														.getINSTANCE().getCurrentActivity();
												group.startChildActivity(intent.toString(),
														intent);
	
											} else {
												activity.startActivity(intent);
	
											}
	
										} else {
											String strUrl = null;
											String strToken = null;
											// EXTERNAL endpoints are used as given with no token.
											// INTERNAL endpoints are resolved through
											// InitializationApi and carry the session token. Any
											// other type uses the raw endpoint without a token.
											if (web.getType().equals("EXTERNAL")) {
												strUrl = web.getEndpoint();
											} else if (web.getType().equals("INTERNAL")) {
												strUrl = InitializationApi.getInstance()
														.getWebUrlFromToken(web.getEndpoint());
												strToken = ConsumerAccountContext.getInstance()
														.getSessionToken();
											} else {
												strUrl = web.getEndpoint();
											}
	
											Intent intent = new Intent(activity,
													RalravoWebActivityBase.class);
											intent.putExtra(RalravoWebActivityBase.URL,
													strUrl);
											intent.putExtra(RalravoWebActivityBase.TOKEN,
													strToken);
											intent.putExtra(RalravoWebActivityBase.LABEL,
													module.getTitle());
	
											activity.startActivity(intent);
											// Only this web activity branch writes a visit record.
											updateModuleVisitActivityData(module.getId());
	
										}
									}
	
								} else if (module.getChildren().size() > 0) {
									// A module with children is handed to
									// LaunchModuleActivityAction rather than to a leaf screen.
									ApplicationContext.getInstance().overrideLastSelectedModule(
											module.getId());
	
									new LaunchModuleActivityAction(module).run(
											controller.getActivity(), controller);
	
								} else {
	
									ApplicationContext.getInstance().overrideLastSelectedModule(
											module.getId());
	
									// Two lookups: module id to name through the id-name map, then
									// name to activity class through the config map. A miss at
									// either step yields null and falls through to the type
									// switch.
									Class resolvedActivity = ModuleActivityConfig
											.getModuleActivityClassMap().get(
													ApplicationContext.getInstance()
															.getIdNameMap()
															.get(module.getId()));
	
									if (resolvedActivity != null) {
	
										new ElementLaunchActivityAction(resolvedActivity,
												false, module).run(controller.getActivity(),
												controller);
	
									} else {
										// module will be leaf in this case
	
										String type = module.getType();
										// Dispatch by type string. CATALOG and CONTACTS only
										// launch when the module actually has a catalog or
										// contact, and a type that matches no branch does nothing.
										if (type.equals("CATALOG")) {
	
											Catalog catalog = module.getCatalog();
											if (catalog != null) {
	
												new LaunchCatalogActivityAction(
														CatalogsActivity.class, false,
														module).run(controller.getActivity(),
														controller);
											}
	
										} else if (type.equals("BUSINESS_UNIT")) {
											// TODO: BUSINESS UNIT ACTIVITY
	
										}
	
										else if (type.equals("LOCATIONS")) {
	
											new ElementLaunchActivityAction(StoreFinderActivity.class, false, module).run(controller.getActivity(), controller);
	
										} else if (type.equals("FORM")) {
	
											new ElementLaunchActivityAction(
													FormActivity.class, false,
													module).run(
													controller.getActivity(),
													controller);
	
										} else if (type.equals("LOCATIONS")) {
	
											new ElementLaunchActivityAction(
													StoreFinderActivity.class, false,
													module).run(
													controller.getActivity(),
													controller);
	
										} else if (type.equals("ARS")) {
	
											new ElementLaunchActivityAction(
													ATOMActivity.class, false,
													module).run(
													controller.getActivity(), controller);
	
										} else if (type.equals("DOCUMENT")) {
	
											new ElementLaunchActivityAction(
													DocumentGroupActivity.class,
													false, module).run(
													controller.getActivity(),
													controller);
	
										} else if (type.equals("DOCUMENT_CONDITIONAL")) {
	
											new ElementLaunchActivityAction(
													DocumentGroupActivity.class,
													false, module).run(
													controller.getActivity(),
													controller);
	
										} else if (type.equals("CONTACTS")) {
	
											Contact contact = module.getContact();
											if (contact != null) {
	
												new ElementLaunchActivityAction(
														ContactsSearchActivity.class, false,
														module).run(
														controller.getActivity(),
														controller);
											}
	
										} else if (type.equals("CUSTOM")) {
	
											// A CUSTOM module is routed by the template of its
											// first page. NAVIGATION_SLIDER opens HomeActivity and
											// IMAGE_LIST opens SocialMediaActivity. Any other
											// template, or no pages at all, opens HtmlActivity.
											if (module.getPages().size() > 0
													&& module.getPages().get(0)
															.getTemplate()
															.equalsIgnoreCase(
																	"NAVIGATION_SLIDER")) {
												new ElementLaunchActivityAction(
														HomeActivity.class, false,
														module).run(
														controller.getActivity(),
														controller);
											} else if (module.getPages().size() > 0
													&& module.getPages().get(0)
															.getTemplate()
															.equalsIgnoreCase(
																	"IMAGE_LIST")) {
												new ElementLaunchActivityAction(
														SocialMediaActivity.class,
														false, module).run(
														controller.getActivity(),
														controller);
											} else {
												new ElementLaunchActivityAction(
														HtmlActivity.class, false,
														module).run(
														controller.getActivity(),
														controller);
											}
	
										} else if (type.equals("IMAGE_SLIDER")) {
	
											new ElementLaunchActivityAction(
													ImageSliderActivity.class, false,
													module).run(
													controller.getActivity(),
													controller);
	
										}
	
									}
	
								}
							}
						}
					}
				}
			});
		}
		// The row is returned even when it was left blank above.
		return vi;
	}
	
	/**
	 * Update Module visit information
	 * 
	 * @param moduleId
	 */
	protected void updateModuleVisitActivityData(String moduleId) {
		ActivityData activityData = new ActivityData();
		activityData.setName("VISIT_MODULE");
		activityData.setStartTime(getGMTTime());
		activityData
				.setBusinessId(BusinessContext.getInstance().getLaunchedBusinessId());
		activityData.setApplicationId(BusinessContext.getInstance()
				.getLaunchedAppId());
		activityData.setModuleId(moduleId);
		activityData.setIsAuthenticated(ConsumerAccountContext.getInstance()
				.isAuthendicated());
		DatabaseContext.getInstance().getDaoSession()
				.getActivityDataDao().insert(activityData);
	}

	/**
	 * A new formatter is built on each call, so no formatter state is shared between calls.
	 */
	private String getGMTTime() {

		Date date = new Date();
		DateFormat ISO8601 = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		TimeZone TZ = TimeZone.getTimeZone("UTC");
		// The zone is set to UTC so the literal Z suffix is accurate. For example, an instant at
		// 14:05:09 UTC always formats with the time part T14:05:09Z, whatever the device's time
		// zone.
		ISO8601.setTimeZone(TZ);
		return ISO8601.format(date);
	}

}
