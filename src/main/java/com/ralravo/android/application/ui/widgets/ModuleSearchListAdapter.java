/*
 * Shows a list of modules as rows with a title, description, image and lock icon, and turns a tap
 * on a row into the launch of that module's screen. getView reuses or inflates a row, fills it
 * from the module's navigation data, and attaches a click listener. The listener checks the
 * network first, then whether the module is authorized. It then picks one launch path: web
 * content, child modules, a configured activity class, or an activity chosen by module type.
 * Shared singletons supply the session state, URLs and module maps, and the module is recorded as
 * the last selected one before the web, child and other non-restricted paths run.
 */
package com.ralravo.android.application.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.R;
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
import com.ralravo.android.core.ui.controller.IController;
import com.ralravo.android.services.business.api.InitializationApi;
import com.sybetix.android.database.model.Catalog;
import com.sybetix.android.database.model.Contact;
import com.sybetix.android.database.model.Module;
import com.sybetix.android.database.model.Web;

import java.util.List;

public class ModuleSearchListAdapter extends BaseAdapter {

	
	private List<Module> modules;

	/**
	 * Static, so every adapter instance shares it, and each constructor replaces it with the
	 * inflater of its own controller's activity.
	 */
	private static LayoutInflater inflater = null;
	
	private ImageLoader imageLoader;

	private IController controller;
	

	public ModuleSearchListAdapter(List<Module> modules, IController controller) {
		this.controller = controller;
		this.modules = modules;
		// The loader is tied to the controller's activity and is reused for the image of every
		// row.
		imageLoader = new ImageLoader(controller.getActivity());
		inflater = (LayoutInflater) controller.getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	private List<Module> getData() {
		return modules;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	public int getCount() {
		// A null list counts as zero rows, so isEmpty reports true instead of failing.
		return getData() == null ? 0 : getData().size();
	}

	public Object getItem(int index) {

		return getData().get(index);
	}

	public long getItemId(int position) {
		// The row id is the position itself, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Module module = (Module) getItem(position);
		// The parent's context must be an Activity, or this cast fails; that activity is later
		// used for dialogs and intents.
		final Activity activity = (Activity)parent.getContext();

		RelativeLayout vi = null;

		// A recycled row is assumed to be a RelativeLayout from this same layout, because its
		// child views are looked up by id below.
		if (convertView != null) {

			vi = (RelativeLayout) convertView;

		} else {

			vi = (RelativeLayout) inflater.inflate(R.layout.snippet_module_listrow, null);

		}

		String label = module.getTitle();
		// Each module must have navigation and image content, otherwise these calls fail before
		// the row is filled.
		String desc = module.getNavigation().getDescription();
		long imageId = module.getNavigation().getImageContent().getId();
		int version = module.getNavigation().getImageContent().getVersion();
		
		
		final TextView labelView = (TextView)vi.findViewById(R.id.menuNameText); 
		labelView.setText(label);

		ImageView iv = (ImageView)vi.findViewById(R.id.menuImageView);
		ImageView lockImageView = (ImageView)vi.findViewById(R.id.ivModuleListLock);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The image URL comes from the image id; the version and session token are passed along so
		// the loader can work with that exact image version for the current session.
		imageLoader.displayImage(activity, iv, InitializationApi.getInstance().getContentImageUrlFromToken(imageId), version, ConsumerAccountContext.getInstance().getSessionToken());
		
		// The lock only appears when the user is signed out and the module needs sign-in.
		// INVISIBLE keeps the icon's space, so row layout stays the same either way.
		if(!ConsumerAccountContext.getInstance().isAuthendicated() && module.getSigninEnabled())
			lockImageView.setVisibility(View.VISIBLE);
		else
			lockImageView.setVisibility(View.INVISIBLE);

		final TextView descriptionView = (TextView)vi.findViewById(R.id.menuDescText);
		descriptionView.setText(desc);

		//If signed module is not authorized while clicking, prompt user to login
		vi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// When there is no network, only the offline message is shown and nothing else on
				// the tap runs.
				if(!AppSettings.getInstance().isNetworkAvailable(controller.getActivity())){
					OffLineUtils.showOfflineMessage(controller.getActivity());
				} else {

					if(getItem(position)!=null){

						// A module flagged as unauthorized by its id gets a dialog instead of a
						// launch. The dialog is built on the UI thread and attached to the
						// activity's parent when it has one.
						if(module!=null && ApplicationContext.getInstance().isUnAuthorizedModule(module.getId())){
							activity.runOnUiThread(new Runnable() {
								public void run() {
									Activity parentActivity = activity;
									if(activity.getParent()!=null)
										parentActivity = activity.getParent();

									// A user who is already signed in still lacks access, so only
									// Cancel is offered; a signed-out user also gets a Sign In
									// button.
									if(ConsumerAccountContext.getInstance().isAuthendicated()){

										AlertDialog errorDialog = new AlertDialog.Builder(parentActivity).create();
										errorDialog.setMessage("Only signed-in user can access this content.");
										errorDialog.setTitle("Sign In Required");
										errorDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										errorDialog.show();

									} else {

										AlertDialog errorDialog = new AlertDialog.Builder(parentActivity).create();
										errorDialog.setMessage("Only signed-in user can access this content.");
										errorDialog.setTitle("Sign In Required");
										errorDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});

										errorDialog.setButton("Sign In", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												// The module is stored before the login screen
												// opens, so it can be launched once login finishes;
												// the extra marks the login as being for module
												// access.
												ApplicationContext.getInstance().setRestrictedModuleToBeLaunched(module);
												Intent intent = new Intent(activity, Login_New_Activity.class);
												intent.putExtra("forModuleAccess", true);
												activity.startActivityForResult(intent, 123456);
											}
										});

										errorDialog.show();
									}

								}});

						} else {

							if(module.getWeb()!=null){

								// The network is checked again against the row's own activity
								// before any web content is opened.
								if(!AppSettings.getInstance().isNetworkAvailable(activity)){
									OffLineUtils.showOfflineMessage(activity);
								} else {
									Web web = module.getWeb();
									ApplicationContext.getInstance().overrideLastSelectedModule(module.getId());

									String webType = web.getContentType();
									// ICAL and RSS feeds open in WebContentActivity with the
									// endpoint token resolved to a URL; other web types open in
									// the generic web activity.
									if(webType.equals("ICAL") || webType.equals("RSS")){

										Intent intent= new Intent(activity, WebContentActivity.class);
										intent.putExtra("URL", InitializationApi.getInstance().getWebUrlFromToken(module.getWeb().getEndpoint()));
										intent.putExtra("MODULE_ID", module.getId());
										activity.startActivity(intent);

									} else {

										String content = null;
										String token = null;
										// EXTERNAL and unknown types pass the raw endpoint with a
										// null token; INTERNAL resolves the endpoint to a URL and
										// attaches the session token.
										if(web.getType().equals("EXTERNAL")){
											content = web.getEndpoint();
										} else if(web.getType().equals("INTERNAL")) {
											content = InitializationApi.getInstance().getWebUrlFromToken(web.getEndpoint());
											token= ConsumerAccountContext.getInstance().getSessionToken();
										} else {
											content = web.getEndpoint();  
										}
										Intent intent= new Intent(activity, RalravoWebActivityBase.class);
										intent.putExtra(RalravoWebActivityBase.URL, content);
										intent.putExtra(RalravoWebActivityBase.TOKEN, token);
										intent.putExtra(RalravoWebActivityBase.LABEL, module.getTitle());
										activity.startActivity(intent);
									}
								}
							} else if(module.getChildren().size()>0) {

								// Modules with children open a module screen for the next level
								// instead of a content screen.
								ApplicationContext.getInstance().overrideLastSelectedModule(module.getId());
								new LaunchModuleActivityAction(module).run(controller.getActivity(),controller);

							} else {

								ApplicationContext.getInstance().overrideLastSelectedModule(module.getId());

								// The module id maps to a name, and the name maps to an activity
								// class. A match here wins over the type-based dispatch below.
								Class activityClass = ModuleActivityConfig.getModuleActivityClassMap()
										.get(ApplicationContext.getInstance().getIdNameMap().get(module.getId()));
								if(activityClass!=null){

									new ElementLaunchActivityAction(activityClass,false,module).run(controller.getActivity(),controller );

								} else {

									// This is the fallback by module type. A type that matches no
									// branch, like BUSINESS_UNIT, launches nothing on tap.
									String moduleType = module.getType();
									if(moduleType.equals("CATALOG")) {

										Catalog catalog = module.getCatalog();
										// A catalog module without catalog data is ignored instead
										// of opening an empty screen.
										if(catalog!=null){
											new LaunchCatalogActivityAction(CatalogsActivity.class, false, module).run(controller.getActivity(),controller);
										}

									} else if(moduleType.equals("BUSINESS_UNIT")) {
										// nothing is launched for business units

									} else if(moduleType.equals("FORM")) {
										new ElementLaunchActivityAction(FormActivity.class,false, module).run(controller.getActivity(),controller);

									} else if(moduleType.equals("LOCATIONS")) {
										new ElementLaunchActivityAction(StoreFinderActivity.class,false, module).run(controller.getActivity(),controller);

									} else if(moduleType.equals("ARS")) {
										new ElementLaunchActivityAction(ATOMActivity.class,false, module).run(controller.getActivity(),controller);

									} else if(moduleType.equals("DOCUMENT")) {
										// DOCUMENT and DOCUMENT_CONDITIONAL both open the same
										// document group screen.
										new ElementLaunchActivityAction(DocumentGroupActivity.class,false, module).run(controller.getActivity(),controller);
									} else if(moduleType.equals("DOCUMENT_CONDITIONAL")){

										new ElementLaunchActivityAction(DocumentGroupActivity.class,false,module).run(controller.getActivity(),controller);

									} else if(moduleType.equals("CONTACTS")) {

										Contact contact = module.getContact();
										// As with catalogs, a contacts module opens only when it
										// has contact data.
										if(contact!=null){
											new ElementLaunchActivityAction(ContactsSearchActivity.class,false, module).run(controller.getActivity(),controller);
										}

									} else if(moduleType.equals("CUSTOM")) {

										// The first page's template, compared ignoring case, picks
										// the screen: NAVIGATION_SLIDER opens the home layout,
										// IMAGE_LIST opens the social media screen, and no pages
										// or any other template falls back to HTML.
										if(module.getPages().size()>0 && module.getPages().get(0).getTemplate().equalsIgnoreCase("NAVIGATION_SLIDER")) {
											new ElementLaunchActivityAction(HomeActivity.class,false, module).run(controller.getActivity(),controller);
										} else if(module.getPages().size()>0 && module.getPages().get(0).getTemplate().equalsIgnoreCase("IMAGE_LIST")) {
											new ElementLaunchActivityAction(SocialMediaActivity.class,false, module).run(controller.getActivity(),controller);
										} else {
											new ElementLaunchActivityAction(HtmlActivity.class,false,module).run(controller.getActivity(),controller);
										}

									} else if(moduleType.equals("IMAGE_SLIDER")){

										new ElementLaunchActivityAction(ImageSliderActivity.class,false, module).run(controller.getActivity(),controller);

									}
								}
							}
						}
					}
				}
			}
		});

		// The returned row carries a new click listener that holds this position and module, so a
		// recycled row never keeps an old target.
		return vi;
	}

}
