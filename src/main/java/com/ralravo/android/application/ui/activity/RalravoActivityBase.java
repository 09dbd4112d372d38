/*
 * Base activity that gives each screen shared behavior: action bar and body styling from the
 * stored application style, a slide-in menu, WebView lifecycle and back handling, module launching
 * and visit tracking. A SimpleGestureFilter created in onCreate receives every touch through
 * dispatchTouchEvent and reports swipes to onSwipe. The menu, the action bar title and home views
 * and a right swipe all launch SliderActivity with request code 0, and onActivityResult reacts to
 * the result codes it returns. Subclasses that host a WebView override getWebViewId, and onResume,
 * onPause, onDestroy and onBackPressed then act on that view.
 */
package com.ralravo.android.application.ui.activity;

import java.util.List;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.R;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.channel.ChannelContext;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.gaf.config.ModuleActivityConfig;
import com.ralravo.android.application.ui.OffLineUtils;
import com.ralravo.android.application.ui.asynctask.AppRefreshTask;
import com.ralravo.android.application.ui.controller.RalravoControllerBase;
import com.ralravo.android.application.ui.widgets.GlobalSharedPrefs;
import com.ralravo.android.application.ui.widgets.ImageLoader;
import com.ralravo.android.application.ui.widgets.RalravoWebView;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.core.ui.RalravoActivity;
import com.ralravo.android.core.ui.RalravoActivityGroup;
import com.ralravo.android.core.ui.UIUtils;
import com.ralravo.android.core.ui.controller.IController;
import com.ralravo.android.services.business.api.InitializationApi;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.ActivityData;
import com.sybetix.android.database.model.Application;
import com.sybetix.android.database.model.Catalog;
import com.sybetix.android.database.model.Contact;
import com.sybetix.android.database.model.GlobalStyle;
import com.sybetix.android.database.model.ImageContent;
import com.sybetix.android.database.model.Module;

public class RalravoActivityBase extends RalravoActivity implements
		SimpleGestureFilter.SimpleGestureListener {

	/**
	 * Built in onCreate and fed by dispatchTouchEvent, so any touch that arrives before onCreate
	 * would find it null.
	 */
	private SimpleGestureFilter detector;

	public RalravoActivityBase() {
	}

	public RalravoActivityBase(IController comtroller) {
		super(comtroller);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The activity is both the context and the swipe listener, so recognized swipes come back
		// to onSwipe.
		detector = new SimpleGestureFilter(this, this);
	}

	@Override
	protected void onSetContentView(Bundle savedInstanceState) {

		super.onSetContentView(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		GlobalSharedPrefs globalSharedPrefs = new GlobalSharedPrefs(this);
		// A missing preference counts as true, so the home menu is shown by default and only an
		// explicit false hides it.
		if (globalSharedPrefs.getBooleanData("isHomeImageRequired") == null
				|| globalSharedPrefs.getBooleanData("isHomeImageRequired")) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.home_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While offline, only the offline message is shown and no item is handled.
		if (!AppSettings.getInstance().isNetworkAvailable(this))
			OffLineUtils.showOfflineMessage(this);
		else {
			if (item.getItemId() == android.R.id.home) {
				onBackPressed();
			} else if (item.getItemId() == R.id.home_menu) {
				if (!AppSettings.getInstance().isNetworkAvailable(this)) {
					UIUtils.NetworkMessageDialog(this, R.string.noNetworkTitleText,
							R.string.noNetworkMessageText).show();
				} else {
					// Restarts the business tab screen in a fresh task, clearing the back stack
					// and the cached channels, then closes this screen with a slide-out animation.
					Intent intent = new Intent(this, BusinessTabActivity.class);
					intent.putExtra("Selection", "1");
					intent.putExtra("fromvPub", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					ChannelContext.getInstance().setChannels(null);
					startActivity(intent);
					finish();
					overridePendingTransition(0, R.anim.anim_slide_out_left);
				}
			}else {
				// Any other item opens the slide-in menu unless its static isOpen flag says it is
				// already showing. Inside an activity group the parent starts it, so the result
				// goes to the parent; request code 0 is the one onActivityResult checks.
				if(!SliderActivity.isOpen){
					Intent intent = new Intent(this,SliderActivity.class);
					if(getParent()!=null){
						getParent().startActivityForResult(intent, 0);
					}else{
						startActivityForResult(intent, 0);
					}
				}

			}
		}
		// Returns false for every item, including those handled above.
		return false;
	}

	public void onResume() {
		super.onResume();
		List<Application> applications = DatabaseContext.getInstance()
				.getDaoSession().getApplicationDao().loadAll();
		// Styling is skipped while the application table is still empty, because setBackground
		// reads the stored application and its global style.
		if (applications.size() != 0) {
			setBackground();
			// Only subclasses that return a nonzero getWebViewId have a WebView to resume.
			if (getWebViewId() != 0) {
				WebView webView = (WebView) findViewById(getWebViewId());
				webView.resumeTimers();
				webView.onResume();
			}
		}
	}

	public void onPause() {
		super.onPause();
		// Reloads the WebView before pausing it, so the page is fetched again whenever the screen
		// goes to the background.
		if (getWebViewId() != 0) {
			WebView webView = (WebView) findViewById(getWebViewId());
			webView.reload();
			webView.onPause();
		}
	}

	public void onDestroy() {
		super.onDestroy();

		// Destroys the WebView after the activity's own teardown, when getWebViewId names one.
		if (getWebViewId() != 0) {
			WebView webView = (WebView) findViewById(getWebViewId());
			webView.destroy();
		}
	}

	/**
	 * Styles the current screen from the stored application: action bar and banner colors when the
	 * controller is a RalravoControllerBase, then the body background image and color. Without a
	 * stored application only CoreSettings.BODY_BG_COLOR is applied. A malformed color string
	 * makes Color.parseColor throw.
	 */
	public void setBackground() {
		Application application = ApplicationContext.getInstance()
				.getApplication();
		View layoutView = getWindow().getDecorView();
		String color = null;
		ImageContent imageContent = null;
		if (application != null) {
			String navigationType = ApplicationContext.getInstance()
					.getApplication().getNavigationType();
			IController controller = getController();
			if (controller instanceof RalravoControllerBase) {
				GlobalStyle globalStyles = ApplicationContext.getInstance()
						.getApplication().getGlobalStyle();
				String action_BgColor = globalStyles.getTopBarBackgroundColor();
				String action_txtColor = globalStyles.getTopBarTextColor();
				String banner_BgColor = globalStyles
						.getBannerBackgroundColor();
				String banner_TxtColor = globalStyles.getBannerTextColor();
				ActionBar actionBar = ((RalravoControllerBase) controller)
						.getActionBar();
				View bannerLayout = ((RalravoControllerBase) controller)
						.getBannerLayout();
				TextView liteBushTextView = ((RalravoControllerBase) controller)
						.getBannerTitleView();
				if (actionBar != null) {

					// action bar background color
					if (action_BgColor != null)
						actionBar.setBackgroundDrawable(new ColorDrawable(
								Color.parseColor(action_BgColor)));

					// system ids of the action bar title, up and home views
					int titleId = Resources.getSystem().getIdentifier(
							"action_bar_title", "id", "android");
					// Resources.getIdentifier returns 0 when no such id exists, so the checks
					// below look up the back and home views only when an id was found.
					int backConId = Resources.getSystem().getIdentifier("up",
							"id", "android");
					int homeId = Resources.getSystem().getIdentifier("home",
							"id", "android");

					TextView titleView = null;
					ImageView backView = null;
					ImageView homeView = null;

					// without an own action bar in tab navigation the views
					// belong to the dashboard
					if (getActionBar()==null && navigationType.equalsIgnoreCase(
									"TAB")) {

						titleView = (TextView) DashboardActivity
								.getINSTANCE().findViewById(titleId);
						if (backConId > 0)
							backView = (ImageView) DashboardActivity
									.getINSTANCE().findViewById(backConId);
						if (homeId > 0)
							homeView = (ImageView) DashboardActivity
									.getINSTANCE().findViewById(homeId);
					} else {
						titleView = (TextView) findViewById(titleId);
						if (backConId > 0)
							backView = (ImageView) findViewById(backConId);
						if (homeId > 0)
							homeView = (ImageView) findViewById(homeId);

					}

					if (titleView != null) {
						titleView
								.setTextColor(Color.parseColor(action_txtColor));
						// Tapping the action bar title opens the slide-in menu, with the same
						// isOpen guard and parent routing as the menu item.
						titleView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if(!SliderActivity.isOpen){
									Intent intent = new Intent(RalravoActivityBase.this,SliderActivity.class);
									if(getParent()!=null){
										getParent().startActivityForResult(intent, 0);
									}else{
										startActivityForResult(intent, 0);
									}
								}
							}
						});

					}

					if (backView != null) {
						// MULTIPLY tints the icon by multiplying its pixels with the text color,
						// so a white icon takes on the top bar text color.
						backView.getDrawable().setColorFilter(
								new PorterDuffColorFilter(Color
										.parseColor(action_txtColor),
										PorterDuff.Mode.MULTIPLY));
					}
					if (homeView != null) {
						homeView.getDrawable().setColorFilter(
								new PorterDuffColorFilter(Color
										.parseColor(action_txtColor),
										PorterDuff.Mode.MULTIPLY));
						// The home icon also opens the slide-in menu, using the same guard as the
						// title.
						homeView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								if(!SliderActivity.isOpen){
									Intent intent = new Intent(RalravoActivityBase.this,SliderActivity.class);
									if(getParent()!=null){
										getParent().startActivityForResult(intent, 0);
									}else{
										startActivityForResult(intent, 0);
									}
								}
							}
						});
					}
				}

				// Banner colors come from the same global style, even when there is no action bar.
				if (bannerLayout != null)
					bannerLayout.setBackgroundColor(Color
							.parseColor(banner_BgColor));
				if (liteBushTextView != null)
					liteBushTextView.setTextColor(Color
							.parseColor(banner_TxtColor));

			}
			if (layoutView != null) {
				// First go for module
				// Second application global style
				Module module = (Module) getController()
						.getModule();

				// Reloads the module from the DAO by id, so the background uses the stored row
				// rather than the controller's instance.
				if (module != null)
					module = DatabaseContext.getInstance().getDaoSession()
							.getModuleDao().load(module.getId());

				if (module != null && module.getBodyBackgroundContent() != null) {
					imageContent = module.getBodyBackgroundContent();
				} else if (application.getGlobalStyle()
						.getBodyBackgroundContent() != null) {
					imageContent = application.getGlobalStyle()
							.getBodyBackgroundContent();
				}

				// The body color is applied in both branches. With an image, ImageLoader also gets
				// the media URL built from the content id, plus the content version and the
				// session token.
				color = application.getGlobalStyle().getBodyBackgroundColor();
				if (imageContent != null) {
					layoutView.setBackgroundColor(Color.parseColor(color));
					ImageLoader imageLoader = new ImageLoader(RalravoActivityBase.this);

					imageLoader.setBitmap(
							layoutView,
							InitializationApi.getInstance()
									.getMediaImageUrlFromToken(
											imageContent.getId()), imageContent
									.getVersion(), ConsumerAccountContext
									.getInstance().getSessionToken());
				} else {
					layoutView.setBackgroundColor(Color.parseColor(color));
				}
			}

		} else {
			/*
			 * if use defined the color in the config then use it otherwise use
			 * the default one
			 */
			color = CoreSettings.BODY_BG_COLOR;
			if (color != null)
				layoutView.setBackgroundColor(Color.parseColor(color));
		}

	}

	@Override
	public void onBackPressed() {
		// Elapsed time is kept in whole seconds. For example, a start of 10,000 ms and an end of
		// 13,500 ms give 3. Resetting the start to 0 stops this block from running again until a
		// new start time is set.
		if (startTimeMillis > 0) {
			long endTimeMillis = System.currentTimeMillis();
			duration = (endTimeMillis - startTimeMillis) / 1000;
			startTimeMillis = 0;
			if (getController() != null)
				getController().updateActivityData();
		}

		int validWebId = getWebViewId();
		if (validWebId != 0) {
			WebView webView = (WebView) findViewById(validWebId);
			// The WebView consumes back presses while it has history; otherwise the activity
			// finishes.
			if (webView != null && webView.canGoBack()) {

				webView.goBack();
			} else
				finish();
		} else {
			// Inside an activity group, the last remaining child asks the group to finish, which
			// closes the group as well; other children just finish.
			if (getParent() instanceof RalravoActivityGroup) {
				RalravoActivityGroup group = (RalravoActivityGroup) getParent();
				if (group.getActivityIdList().size() == 1)
					group.finishFromChild(this);
				else
					finish();
			} else
				super.onBackPressed();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch before normal dispatch and the super result is returned
		// unchanged, so swipes are noticed without taking touches away from child views.
		this.detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Subclasses return their WebView's view id. 0 means no WebView and turns off the WebView
	 * handling in the lifecycle and back methods.
	 */
	protected int getWebViewId() {
		return 0;
	}

	public void onSwipe(int direction) {

		switch (direction) {
		// Only a right swipe opens the slider; other directions are ignored.
		case SimpleGestureFilter.SWIPE_RIGHT:
			if(!SliderActivity.isOpen){
				Intent intent = new Intent(RalravoActivityBase.this,SliderActivity.class);
				if(getParent()!=null){
					getParent().startActivityForResult(intent, 0);
				}else{
					startActivityForResult(intent, 0);
				}
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 comes from the SliderActivity launches in this class. Result 8787 only clears
		// the refresh flag, while 7878 clears reloading and starts a full AppRefreshTask. A
		// RESULT_OK for 123456 launches the module stored as pending in ApplicationContext. A web
		// page's file chooser result goes back to that page.
		RalravoWebView.onFileChooserResult(requestCode, resultCode, data);
		// The file chooser forwarding above runs for every result, before these checks.
		if (requestCode == 123456 && resultCode == RESULT_OK) {
			initiateRestrictedModule(ApplicationContext.getInstance()
					.getRestrictedModuleToBeLaunched(), this);
		}
		else if(requestCode ==0){
			if(resultCode ==8787){
				setNeedRefresh(false);
			}else if(resultCode ==7878){
				setNeedReloading(false);
				new AppRefreshTask(this).execute();
				
			}
		}
	}

	/**
	 * Launches a module from its type. Modules marked unauthorized show a sign-in dialog instead.
	 * For CATALOG and CONTACTS a screen opens only when the module has a catalog or contact. Types
	 * not listed are resolved through the id-to-name map and then the name-to-activity map, and
	 * nothing opens when no class matches. Each launched screen receives the module id as
	 * MODULE_ID.
	 */
	public void initiateRestrictedModule(Module module, Activity activity) {
		if (module != null) {
			String moduleId = module.getId();
			// Check for Login status if module is restricted for Non-Registered
			// User only ...

			if (ApplicationContext.getInstance().isUnAuthorizedModule(
					module.getId())) {

				AlertDialog alertDlg = new AlertDialog.Builder(activity)
						.create();
				alertDlg.setMessage("Only signed-in user can access this content.");
				alertDlg.setTitle("Sign In Required");
				// The dialog has only a Cancel button, so it just informs and never starts
				// sign-in.
				alertDlg.setButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				alertDlg.show();
			} else {
				String moduleType = module.getType();
				// Intents are built with the given activity as context but started from this
				// activity.
				if (moduleType.equals("CATALOG")) {
					Catalog catalog = module.getCatalog();

					if (catalog != null) {
						Intent intent = new Intent(activity,
								CatalogsActivity.class);
						intent.putExtra("MODULE_ID", moduleId);
						startActivity(intent);
					}
				} else if (moduleType.equals("LOCATIONS")) {
					Intent intent = new Intent(activity,
							StoreFinderActivity.class);
					intent.putExtra("MODULE_ID", moduleId);
					startActivity(intent);
				} else if (moduleType.equals("FORM")) {
					Intent intent = new Intent(activity, FormActivity.class);
					intent.putExtra("MODULE_ID", moduleId);
					startActivity(intent);
				}
				 else if (moduleType.equals("ARS")) {
					Intent intent = new Intent(activity, ATOMActivity.class);
					intent.putExtra("MODULE_ID", moduleId);
					startActivity(intent);
				} else if (moduleType.equals("DOCUMENT")) {
					Intent intent = new Intent(activity,
							DocumentGroupActivity.class);
					intent.putExtra("MODULE_ID", moduleId);
					startActivity(intent);
				} else if (moduleType.equals("DOCUMENT_CONDITIONAL")) {
					Intent intent = new Intent(activity,
							DocumentGroupActivity.class);
					intent.putExtra("MODULE_ID", moduleId);
					startActivity(intent);
				} else if (moduleType.equals("CONTACTS")) {
					Contact contact = module.getContact();
					if (contact != null) {
						Intent intent = new Intent(activity,
								ContactsSearchActivity.class);
						intent.putExtra("MODULE_ID", moduleId);
						startActivity(intent);
					}
				} else {
					Class intentClass = ModuleActivityConfig
							.getModuleActivityClassMap().get(
									ApplicationContext.getInstance()
											.getIdNameMap().get(module.getId()));
					if (intentClass != null) {
						Intent intent = new Intent(activity, intentClass);
						intent.putExtra("MODULE_ID", moduleId);
						startActivity(intent);
					}
				}
			}
			// The pending launch is cleared for every non-null module, including the sign-in
			// dialog case, so a later onActivityResult for request 123456 passes null and launches
			// nothing.
			ApplicationContext.getInstance().setNeedToLaunchRestrictedModule(
					false);
			ApplicationContext.getInstance().setRestrictedModuleToBeLaunched(
					null);
		}

	}


	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// After the framework call, permission results go to the controller, which handles the
		// actual request.
		getController().handlePermission(requestCode, permissions, grantResults);
	}
	
	
	/**
	 * Stores a module visit as ActivityData
	 * 
	 */
	protected void updateModuleVisitActivityData() {
		// Nothing is recorded when the controller has no module. The row stores the current GMT
		// time, the launched business and application, the module and the sign-in state.
		Module module = (Module) getController().getModule();
		if (module != null) {
			ActivityData d = new ActivityData();
			d.setName("VISIT_MODULE");
			d.setStartTime(getGMTTime());
			d.setBusinessId(BusinessContext.getInstance()
					.getLaunchedBusinessId());
			d.setApplicationId(BusinessContext.getInstance()
					.getLaunchedAppId());
			d.setModuleId(module.getId());
			d.setIsAuthenticated(ConsumerAccountContext.getInstance()
					.isAuthendicated());
			DatabaseContext.getInstance().getDaoSession().getActivityDataDao()
					.insert(d);
		}
	}

	/**
	 * Records a VISIT_SUB_MODULE row that holds the same fields as a module visit plus the
	 * controller's sub-module id.
	 */
	protected void updateSubModuleVisitActivityData() {
		Module module = (Module) getController().getModule();
		if (module != null) {
			ActivityData d = new ActivityData();
			d.setName("VISIT_SUB_MODULE");
			d.setStartTime(getGMTTime());
			d.setBusinessId(BusinessContext.getInstance()
					.getLaunchedBusinessId());
			d.setApplicationId(BusinessContext.getInstance()
					.getLaunchedAppId());
			// This assumes the controller is a RalravoControllerBase.
			d.setSubModuleId(((RalravoControllerBase) getController())
					.getSubModuleId());
			d.setModuleId(module.getId());
			d.setIsAuthenticated(ConsumerAccountContext.getInstance()
					.isAuthendicated());
			DatabaseContext.getInstance().getDaoSession().getActivityDataDao()
					.insert(d);
		}
	}

	/**
	 * Records a VISIT_ITEM row for the given item id within the current module, or nothing when
	 * there is no module.
	 */
	public void updateItemVisitActivityData(long itemId) {
		Module module = (Module) getController().getModule();
		if (module != null) {
			ActivityData data = new ActivityData();
			data.setName("VISIT_ITEM");
			data.setStartTime(getGMTTime());
			data.setBusinessId(BusinessContext.getInstance()
					.getLaunchedBusinessId());
			data.setApplicationId(BusinessContext.getInstance()
					.getLaunchedAppId());
			data.setModuleId(module.getId());
			data.setItemId(itemId);
			data.setIsAuthenticated(ConsumerAccountContext.getInstance()
					.isAuthendicated());
			DatabaseContext.getInstance().getDaoSession().getActivityDataDao()
					.insert(data);
		}
	}

	@Override
	protected void createDialog(final Context context) {

		// Exit confirmation built on the given context. It cannot be cancelled by back or an
		// outside tap, so the user must choose Yes or No.
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setMessage("Are you sure you want to exit from vPub?");

		alertDlg.setCancelable(false);

		alertDlg.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
								// Yes repeats the home menu action: it restarts the business tab
								// screen in a cleared task, drops cached channels and finishes
								// this screen.
								Intent intent = new Intent(context,
										BusinessTabActivity.class);
								intent.putExtra("Selection", "1");
								intent.putExtra("fromvPub", true);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								ChannelContext.getInstance().setChannels(null);
								startActivity(intent);
								finish();
								overridePendingTransition(0,
										R.anim.anim_slide_out_left);
							}
				});
		// No only closes the dialog and leaves the screen as it was.
		alertDlg.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}

		});
		alertDlg.create().show();
	}

}
