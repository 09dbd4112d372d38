/*
 * Hosts the app's modules as tabs. initializeMainPage builds one tab per enabled module, plus a
 * "More" tab when there are too many, and onResume calls it unless the current child needs no
 * reload. Option-menu clicks go to the current child activity, and sign-in-restricted modules are
 * guarded by dialogs that either open Login_New_Activity or move back to an open tab. Tab state
 * lives in target (last accepted index) and in two module/index maps filled while the tabs are
 * added. Usage is stored as ActivityData rows: a visit row in onCreate, child durations on tab
 * switches and stops, and an application view row in onStop. The static INSTANCE serves as the
 * context for dialogs and helpers.
 */
package com.ralravo.android.application.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.BaseAppInitializer;
import com.ralravo.android.application.R;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.channel.ChannelContext;
import com.ralravo.android.application.config.LocalConfigDetails;
import com.ralravo.android.application.dataservices.SessionContextDataService;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.gaf.action.ElementLaunchActivityAction;
import com.ralravo.android.application.gaf.config.ModuleActivityConfig;
import com.ralravo.android.application.gaf.rest.api.AppFrameworkRestApiClient;
import com.ralravo.android.application.ui.OffLineUtils;
import com.ralravo.android.application.ui.action.LaunchCatalogActivityAction;
import com.ralravo.android.application.ui.action.LaunchCatalogDetailsActivityAction;
import com.ralravo.android.application.ui.asynctask.AppRefreshTask;
import com.ralravo.android.application.ui.widgets.GlobalSharedPrefs;
import com.ralravo.android.application.ui.widgets.ImageLoader;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.core.AnalyticsConstants;
import com.ralravo.android.core.CoreContext;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.core.ui.RalravoActivity;
import com.ralravo.android.core.ui.RalravoActivityGroup;
import com.ralravo.android.core.ui.actions.LaunchActivityAction;
import com.ralravo.android.core.ui.controller.IController;
import com.ralravo.android.core.util.DateFormatUtils;
import com.ralravo.android.fs.notification.domainmodel.Notification;
import com.ralravo.android.location.GeofenceContext;
import com.ralravo.android.location.LocationContext;
import com.ralravo.android.location.LocationService;
import com.ralravo.android.services.business.api.InitializationApi;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.ActivityData;
import com.sybetix.android.database.model.Application;
import com.sybetix.android.database.model.Catalog;
import com.sybetix.android.database.model.Contact;
import com.sybetix.android.database.model.Module;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashboardActivity extends TabActivity implements OnCompleteListener<Void>, AnalyticsConstants {

	public static int TAB_HOME = 0;
	public static int TAB_OFFERS = 1;
	public static int TAB_REWARDS = 2;
	public static int TAB_STOREFINDER = 3;
	public static int TAB_MORE = 4;
	/**
	 * Intent extra keys. When FROM_REFRESH is true, onCreate takes its start time from START_TIME
	 * and START_TIMEMILLIS instead of starting a new visit, so that restart writes no second visit
	 * row.
	 */
	public static String FROM_REFRESH = "FROM_REFRESH";
	public static String START_TIME = "START_TIME";
	public static String START_TIMEMILLIS = "START_TIMEMILLIS";
	
	/**
	 * Forces initializeMainPage to clear and rebuild every tab. It starts true for the first
	 * resume and is cleared by onPause, onStop and each rebuild. setRefreshMode or a successful
	 * AppConfigAsyncTask sets it again.
	 */
	private boolean needRefresh = true;
	/**
	 * True while initializeMainPage runs. The tab change and touch handlers skip onReOrder while
	 * it is set, and the touch handler also skips its restriction check.
	 */
	private boolean isRefreshing;
	/**
	 * Set by the constructor and cleared by onDestroy only when it still points at the same
	 * object.
	 */
	private static DashboardActivity INSTANCE = null;
	private Notification notification;
	/**
	 * Authentication state when the tabs were last built. initializeMainPage rebuilds when the
	 * live state differs, so lock icons and tab access follow a sign-in or sign-out.
	 */
	private boolean isSignedIn;
	/**
	 * GMT start time of the current application view. startTimeMillis holds the same moment in
	 * milliseconds; onStop sets it to zero, and onResume treats zero as "restart timing".
	 */
	public String startTime;
	/**
	 * Name written into the view row by updateApplicationActivityData.
	 */
	public String ACTIVITY_TYPE = "VIEW_APPLICATION";
	public long startTimeMillis;
	/**
	 * True while initializeMainPage adds tabs, so automatic selections during addTab do not open
	 * the sign-in dialogs in the tab change listener.
	 */
	private boolean isAddingTabs;
	/**
	 * When false, the next onStop records nothing and sets it back to true, so a caller can
	 * suppress analytics for a single stop.
	 */
	private boolean needAnalytics = true;
	/**
	 * Set by onUserLeaveHint and cleared by onBackPressed and onResume.
	 */
	private static boolean inBackground = false;

	/**
	 * Index of the last accepted tab. Tabs are tagged "tab" + index, so this value also finds that
	 * tab's activity group through getLocalActivityManager. It is restored from the "tabState" key
	 * of the saved state or the intent.
	 */
	public int target = 0;
	/**
	 * Per instance, so the camera explanation shows at most once for each dashboard object.
	 */
	private boolean isCameraPermissionAsked;

	/**
	 * Module id to tab index (as a string); indexModuleTabMap is the inverse. Only modules that
	 * own a tab appear, so modules reached through More are absent. Both maps are cleared and
	 * refilled together in initializeMainPage.
	 */
	private Map<String, String> moduleTabIndexMap = new HashMap<String, String>();
	private Map<String, String> indexModuleTabMap = new HashMap<String, String>();

	/**
	 * Each new dashboard replaces any earlier one as INSTANCE during construction.
	 */
	public DashboardActivity() {
		// assign instance
		INSTANCE = this;
	}

	public static DashboardActivity getINSTANCE() {
		return INSTANCE;
	}

	/**
	 * Inflates the home menu into <var>menu</var> when the home image is
	 * required and a tab group is showing.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {

		// Assumes every tab's content is a RalravoActivityGroup. Before any tab exists,
		// getCurrentActivity gives null and the menu is left alone.
		RalravoActivityGroup activityGroup = (RalravoActivityGroup) getCurrentActivity();

		int color = 00000;
		// The loaded application's global style takes precedence over the CoreSettings fallback.
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
		if (ApplicationContext.getInstance().getApplication() != null) {
			color = Color.parseColor(ApplicationContext.getInstance()
					.getApplication().getGlobalStyle().getTopBarTextColor());
		} else if (CoreSettings.TOP_BAR_TEXT_COLOR != null) {
			color = Color.parseColor(CoreSettings.TOP_BAR_TEXT_COLOR);
		}

		if (activityGroup != null) {

			GlobalSharedPrefs sp = new GlobalSharedPrefs(this);
			// A missing preference counts as true, so the home menu shows by default and only an
			// explicit false hides it.
			if (sp.getBooleanData("isHomeImageRequired") == null
					|| sp.getBooleanData("isHomeImageRequired")) {
				Activity activity = activityGroup.getLocalActivityManager()
						.getCurrentActivity();
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.home_menu, menu);
				MenuItem item = menu.getItem(0);

			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The home item leaves the dashboard for BusinessTabActivity and returns false. Any other item
	 * is offered to the current child of the current tab group or opens SliderActivity, and then
	 * the superclass result is returned.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retvalue = false;
		
		if (item.getItemId() == R.id.home_menu) {
			
			// Offline, the user only sees the offline message and stays on the dashboard.
			if (!AppSettings.getInstance().isNetworkAvailable(this)) {
				OffLineUtils.showOfflineMessage(this);
			} else {
				Intent intent1 = new Intent(this, BusinessTabActivity.class);
				intent1.putExtra("Selection", "1");
				intent1.putExtra("fromvPub", true);
				// NEW_TASK with CLEAR_TASK empties the back stack, so back from the business
				// screen cannot return here. The shared channel list is reset to null before the
				// switch.
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				ChannelContext.getInstance().setChannels(null);
				startActivity(intent1);
				finish();
				// Must come after finish and startActivity: this screen slides out to the left
				// with no enter animation.
				overridePendingTransition(0, R.anim.anim_slide_out_left);
			}
			
		} else {
			
			RalravoActivityGroup activityGroup = (RalravoActivityGroup) getCurrentActivity();
			if (activityGroup != null) {
				Activity activity = activityGroup.getLocalActivityManager()
						.getCurrentActivity();

				// Known child types handle the item themselves; the first type in the chain that
				// matches wins.
				if (activity instanceof LoyaltyCardActivity) {
					((LoyaltyCardActivity) activity)
							.onOptionsItemSelected(item);
				} else if (activity instanceof StoreFinderActivity) {
					((StoreFinderActivity) activity)
							.onOptionsItemSelected(item);
				} else if (activity instanceof CatalogsActivity) {
					((CatalogsActivity) activity).onOptionsItemSelected(item);
				} else if (activity instanceof LunchMenuActivity) {
					((LunchMenuActivity) activity).onOptionsItemSelected(item);
				} else if (activity instanceof TodayActivity) {
					((TodayActivity) activity).onOptionsItemSelected(item);
				} else if (activity instanceof BusinessUnitsActivity) {
					((BusinessUnitsActivity) activity)
							.onOptionsItemSelected(item);
				} else if (activity instanceof BusinessUnitDetailsActivity) {
					((BusinessUnitDetailsActivity) activity)
							.onOptionsItemSelected(item);
				} else if (activity instanceof RalravoWebActivityBase) {
					activity.onOptionsItemSelected(item);
				} else if (item.getItemId() == android.R.id.home) {
					activity.onOptionsItemSelected(item);
				} else if (activityGroup.getActivityIdList().size() == 1) {
					if (!SliderActivity.isOpen) {
						Intent intent = new Intent(this, SliderActivity.class);
						if (activity.getParent() != null) {

							activity.getParent().startActivityForResult(
									intent, 0);
						} else {
							activity.startActivityForResult(intent, 0);
						}
					}
				} else {
					// Same launch as the single-activity case, with a guard for a group that has
					// no current child.
					if (activity != null) {
						if (!SliderActivity.isOpen) {
							Intent intent = new Intent(this,
									SliderActivity.class);
							if (activity.getParent() != null) {

								activity.getParent().startActivityForResult(
										intent, 0);
							} else {
								activity.startActivityForResult(intent, 0);
							}
						}
					}
				}
			}
			
			// The superclass runs for every non-home item, even one already passed to a child.
			retvalue = super.onOptionsItemSelected(item);
		}

		return retvalue;
	}

	/**
	 * Returning true keeps the menu displayable every time it opens.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A refresh restart keeps the running view's timing. Otherwise a new view starts now and a
		// VISIT_APPLICATION row is written at once.
		if (getIntent() != null
				&& getIntent().getBooleanExtra(FROM_REFRESH, false)) {
			startTime = getIntent().getStringExtra(START_TIME);
			// When the extra is absent, the current value is kept, which is 0 on a fresh instance,
			// so onResume would restart timing.
			startTimeMillis=getIntent().getLongExtra(START_TIMEMILLIS, startTimeMillis);
		} else {
			startTime = DateFormatUtils.getInstance().getGMTTime();
			startTimeMillis = System.currentTimeMillis();
			updatApplicationVisitActivityData();
		}

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		ActionBar actionBar;

		Application application = ApplicationContext.getInstance()
				.getApplication();
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);

			// The title is the top bar label when it is non-empty; otherwise the application name
			// is used and cached in CoreSettings.APP_NAME for launches where no application is
			// loaded.
			if (application != null) {
				String topbar_label = null;
				if (application.getGlobalStyle() != null)
					topbar_label = 	application.getGlobalStyle().getTopBarLabel();

				
				if (topbar_label != null && topbar_label.length() > 0) {
					actionBar.setTitle(topbar_label);

				} else {
					actionBar.setTitle(application.getName());
					CoreSettings.APP_NAME = application.getName();
				}
			} else {
				if (CoreSettings.APP_NAME != null) {
					actionBar.setTitle(CoreSettings.APP_NAME);
				}

			}

		}

		isSignedIn = ConsumerAccountContext.getInstance().isAuthendicated();

		// With no application in ApplicationContext, the session is loaded from storage, and the
		// secret key and module class maps are reinstalled from LocalConfigDetails. addTab and
		// initiateRestrictedModule look classes up in these maps.
		if (application == null) {
			SessionContext sessionContext = SessionContext.getInstance();
			SessionContextDataService dataService = new SessionContextDataService();
			dataService.load(this, sessionContext);

			InitializationApi.getInstance().setSecretKey(
					SessionContext.getInstance().getSecretKey());

			ModuleActivityConfig
					.setModuleActivityClassMap(LocalConfigDetails.moduleActivityConfigDetails);
			ModuleActivityConfig
					.setModuleActivityGroupClassMap(LocalConfigDetails.moduleActivityGroupConfigDetails);
		}
		setContentView(R.layout.screen_dashboard_tabbedview);
		getExtra();

		// Opening from a notification requires an authenticated CoreContext; otherwise the
		// activity closes immediately, before any tabs or jobs are set up.
		if (notification != null
				&& !CoreContext.getInstance().isAuthendicated()) {
			finish();
			return;
		}

		// The explanation shows only when the camera permission is not granted, the system offers
		// no rationale, and this instance has not asked yet. Pressing Ok then requests it with
		// request code 11.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
				!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) && !isCameraPermissionAsked) {
			String exp_message = getResources().getString(R.string.camera_permission_message, getResources().getText(R.string.app_title));
			showPermissionExplainPopup(this, exp_message, new String[]{Manifest.permission.CAMERA}, 11);
			isCameraPermissionAsked = true;

		}

		// The layout must supply a RalravoTabHost, or this cast fails.
		final RalravoTabHost tabHost = (RalravoTabHost) getTabHost();
		
		// Restores the tab index stored under "tabState" by onSaveInstanceState.
		if (savedInstanceState!= null) target = savedInstanceState.getInt("tabState");

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			// The restricted branch calls setCurrentTab(target), which fires this listener again.
			// The flag turns that one nested callback into a no-op and is then cleared.
			private boolean isAuthDialogOpened;
			@Override
			public void onTabChanged(String tabId) {
              if (isAuthDialogOpened){
            	  isAuthDialogOpened = false;
              }else{

				// The More tab, or any index without a map entry, yields a null module and so
				// takes the accepted path below.
				int index = tabHost.getCurrentTab();

				String moduleId = indexModuleTabMap.get(String.valueOf(index));
				final Module module = ApplicationContext.getInstance().getModuleFromId(moduleId);
				if (!isAddingTabs && module != null
						&& ApplicationContext.getInstance().isUnAuthorizedModule(moduleId)) {
					isAuthDialogOpened = true;
					// Called on the UI thread, runOnUiThread runs the Runnable at once, so the
					// revert happens while the flag is still set.
					DashboardActivity.INSTANCE.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							final int selectedIndex = tabHost.getCurrentTab();
							
							// Tells the previously shown child not to reload, because the revert
							// below shows it again.
							Activity oldActivityGroup = getLocalActivityManager().getActivity(
									"tab" + target);
							if (oldActivityGroup != null
									&& oldActivityGroup instanceof RalravoActivityGroup) {
								Activity oldActivity = ((RalravoActivityGroup) oldActivityGroup)
										.getLocalActivityManager().getCurrentActivity();
								if (oldActivity != null
										&& oldActivity instanceof RalravoActivity)
									((RalravoActivity) oldActivity).setNeedReloading(false);
							}

							tabHost.setCurrentTab(target);

							// An authenticated user who is still unauthorized gets only an
							// informational dialog; Cancel keeps the reverted tab.
							if (ConsumerAccountContext.getInstance()
									.isAuthendicated()) {
								AlertDialog ad = new AlertDialog.Builder(
										DashboardActivity.INSTANCE).create();
								ad.setMessage("Only signed-in user can access this content.");
								ad.setTitle("Sign In Required");
								ad.setButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int which) {
												dialog.dismiss();
												tabHost.setCurrentTab(target);
											}
										});

								ad.show();
							} else {
								
								// When not signed in and both target and selection are tab 0 (the
								// first tab is restricted), the user moves to the first tab
								// needing no sign-in, with no dialog.
								if (target == 0
										&& selectedIndex == 0
										&& tabHost.getTabWidget().getTabCount() > 0){
									
									target = getAccessibleIndex();
									tabHost.setCurrentTab(target);

								} else {
									AlertDialog ad = new AlertDialog.Builder(
											DashboardActivity.INSTANCE).create();
									ad.setMessage("Only signed-in user can access this content.");
									ad.setTitle("Sign In Required");

									ad.setButton2("Cancel", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// If the restricted tab is itself the target, Cancel
											// moves to the first tab whose module is authorized,
											// otherwise to the last tab. Example: tabs 0 and 1
											// restricted and tab 2 open gives index 2.
											if (target == selectedIndex) {
												
												int newIndex = tabHost.getTabWidget().getTabCount()-1;
												for(int i = 0; i < indexModuleTabMap.size(); i++) {
													String mId = indexModuleTabMap.get(String.valueOf(i));
													Module m = ApplicationContext.getInstance().getModuleFromId(mId);
													
													if (m != null && !ApplicationContext.getInstance().isUnAuthorizedModule(m.getId())) {
														newIndex = i;
														break;
													}
												}
												
												tabHost.setCurrentTab(newIndex);
												
											} else 
												tabHost.setCurrentTab(target);
										}
									});

									// Sign In stores the module as pending and opens login from
									// the current child. initializeMainPage later opens the
									// pending module through initiateRestrictedModule once
									// ApplicationContext reports that it needs launching.
									ad.setButton("Sign In",	new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {

											RalravoActivityGroup activityGrp = (RalravoActivityGroup) getCurrentActivity();
											Activity activityCurrent = activityGrp.getLocalActivityManager().getCurrentActivity();
											dialog.dismiss();
											ApplicationContext.getInstance().setRestrictedModuleToBeLaunched(module);
											Intent loginIntent = new Intent(activityCurrent, Login_New_Activity.class);
											loginIntent.putExtra("forModuleAccess", true);
											activityCurrent.startActivity(loginIntent);
											tabHost.setCurrentTab(target);
										}
									});
									ad.show();
								}
							}
						}
					});

				} else {

					// Accepted change: the old tab's children close their timing, the new tab's
					// children start theirs, the module becomes the last selected one, and target
					// advances to the new index.
					int lastTab = target;
					RalravoActivityGroup oldActivityGroup = (RalravoActivityGroup) getLocalActivityManager()
							.getActivity("tab" + target);

					updateRelevantActivityData(oldActivityGroup);

					RalravoActivityGroup newActivityGroup = ((RalravoActivityGroup) getLocalActivityManager()
							.getActivity("tab" + tabHost.getCurrentTab()));

					startRelevantActivityData(newActivityGroup
							);

					Activity activity = oldActivityGroup
							.getLocalActivityManager().getCurrentActivity();

					ApplicationContext.getInstance()
							.setLastSelectedModule(moduleId);
					target = tabHost.getCurrentTab();

					// The newly shown group is asked to reorder unless a refresh is running or it
					// is a CatalogsTabGroupActivity.
					if (!isRefreshing) {
						if (getCurrentActivity() instanceof RalravoActivityGroup) {
							RalravoActivityGroup nextActivityGroup = (RalravoActivityGroup) getCurrentActivity();

							if (!(nextActivityGroup instanceof CatalogsTabGroupActivity))
								nextActivityGroup.onReOrder();

						}
					}

				}
				// Runs for reverted changes as well, so the highlighted tab always matches the tab
				// actually shown.
				updateTabSelectionColor(tabHost.getCurrentTab());
              }
			}
		});

		// periodic location job, every 15 minutes
		if (!LocationContext.getInstance().isJobServiceOn(this, 81)) {
			ComponentName mComponentName = new ComponentName(this,
					LocationService.class);

			JobInfo mJobInfo = new JobInfo.Builder(81,
					mComponentName)
					.setPeriodic(900000L)
					.build();

			int resultCode = ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE))
					.schedule(mJobInfo);
			if (resultCode == JobScheduler.RESULT_SUCCESS) {
				Log.e("JOB SCHEDULER SERVICE", "Job Scheduled");
			} else {
				Log.e("JOB SCHEDULER SERVICE", "Job not Scheduled");
			}

		}
		GeofenceContext.getInstance().setContext(this);
		tabHost.getTabWidget().setStripEnabled(true);
		tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

		// Colors whatever tabs exist now; initializeMainPage colors them again after it builds the
		// real tabs.
		updateTabSelectionColor(target);

		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		boolean gps_enabled = false;
		boolean network_enabled = false;
		// An exception from isProviderEnabled counts as a disabled provider. The dialog appears
		// only when both GPS and network location are off.
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		if (!gps_enabled && !network_enabled) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Permission Denied for Location Service");
			builder.setMessage(
					"To re-enable, please go to "
							+ "Settings"
							+ " and turn on "
							+ "Location Service")
					.setCancelable(true)
					.setPositiveButton("Settings",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									// Opens the system location settings; Cancel simply closes the
									// dialog.
									startActivity(new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
								}
							});
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Reads INSTANCE's intent, which is this activity's intent when it was the last dashboard
	 * constructed. It only sets notification when the extra is present and never clears it.
	 */
	private void getExtra() {
		final Bundle extras = INSTANCE.getIntent().getExtras();
		if (extras != null && extras.getSerializable("NOTIFICATION") != null) {

			notification = (Notification) extras.getSerializable("NOTIFICATION");

		}

	}

	/**
	 * Scales the red, green and blue channels of the color by the given
	 * factor, keeping its alpha.
	 * */
	public static int darker(int color, float expand) {
		// Alpha is kept unchanged. Example: 0xFF336699 with 0.8 gives red 51→40, green 102→81 and
		// blue 153→122, since each product is truncated to int. Math.max only clamps negative
		// results.
		final int alpha = Color.alpha(color), red = Color.red(color), green = Color
				.green(color), blue = Color.blue(color);

		return Color.argb(alpha, Math.max((int) (red * expand), 0),
				Math.max((int) (green * expand), 0),
				Math.max((int) (blue * expand), 0));

	}

	@SuppressLint("ResourceAsColor")
	private void updateTabSelectionColor(int selected) {
		// The selected tab gets the primary color and every other tab gets darker(primary, 0.8).
		// The color comes from CoreSettings when no application is loaded, otherwise from the
		// global style. A null color leaves the backgrounds unchanged.
		TabHost tabHost = getTabHost();
		int size = tabHost.getTabWidget().getChildCount();

		String tabColor = null;
		if (ApplicationContext.getInstance().getApplication() == null) {
			tabColor = CoreSettings.PRIMARY_COLOR;
		} else if (ApplicationContext.getInstance().getApplication()
				.getGlobalStyle() != null) {
			tabColor = ApplicationContext.getInstance().getApplication()
					.getGlobalStyle().getPrimaryColor();

		}
		
		if (tabColor != null) {
	    	
			int darkerVeriant = darker(Color.parseColor(tabColor), 0.8f);
			
			for (int i = 0; i < size; i++) {
				View v = tabHost.getTabWidget().getChildAt(i);

				if (i == selected) {
					
					v.setBackgroundColor(Color.parseColor(tabColor));
				} else {
					
					v.setBackgroundColor(darkerVeriant);

				}
			}
		}
	}

	private void addTab(Module module, int index) {
		TabHost tabhost = getTabHost();
		if (tabhost == null) {
			Toast.makeText(getINSTANCE(), "TabHost is NULL", Toast.LENGTH_LONG);
		} else if (module == null) {
			Toast.makeText(getINSTANCE(), "Module is NULL", Toast.LENGTH_LONG);
		} else if (module.getNavigation() == null) {
			Toast.makeText(getINSTANCE(), "Module.Navigation is NULL",
					Toast.LENGTH_LONG);

		}

		// The group class is chosen in this order: a configured group class for the module's name
		// from idNameMap; failing that, a class by module type when the module has no name;
		// GenericTabGroupActivity when it has a name but no configured class. Every intent carries
		// MODULE_ID.
		Intent intent_test = null;
		Class<?> mActivityGroupClass = ModuleActivityConfig.moduleActivityGroupClassMap
				.get(ApplicationContext.getInstance().getIdNameMap()
						.get(module.getId()));

		if (mActivityGroupClass == null) {

			String moduleName = ApplicationContext.getInstance()
					.getIdNameMap().get(module.getId());

			if (moduleName == null) {
				if (module.getType().equals("CATALOG")) {
					mActivityGroupClass = CatalogsTabGroupActivity.class;

				} else if (module.getType().equals("BUSINESS_UNIT")) {
					mActivityGroupClass = BusinessUnitsTabGroupActivity.class;

				} else if (module.getType().equals("FORM")) {
					mActivityGroupClass = FormTabGroupActivity.class;
				} else if (module.getType().equals("LOCATIONS")) {
					mActivityGroupClass = StoreFinderTabGroupActivity.class;
				} else if (module.getType().equals("CONTACTS")) {
					mActivityGroupClass = ContactsTabGroupActivity.class;
				} else {
					mActivityGroupClass = GenericTabGroupActivity.class;
				}
				intent_test = new Intent(this, mActivityGroupClass);
				intent_test.putExtra("MODULE_ID", module.getId());
			} else {

				mActivityGroupClass = GenericTabGroupActivity.class;
				intent_test = new Intent(this, mActivityGroupClass);
				intent_test.putExtra("MODULE_ID", module.getId());

			}

		} else {
			intent_test = new Intent(this, mActivityGroupClass);
			intent_test.putExtra("MODULE_ID", module.getId());

		}

		TabSpec spec_test;

		// The tag "tab" + index is how the change listener, onResume and onStop find this tab's
		// activity group.
		spec_test = tabhost.newTabSpec("tab" + index);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, getTabWidget(), false);

		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		// Requires a loaded application with a global style; the text color comes from its primary
		// text color.
		title.setTextColor(Color.parseColor(ApplicationContext.getInstance()
				.getApplication().getGlobalStyle().getPrimaryTextColor()));
		title.setText(module.getNavigation().getLabel());
		ImageView imageViewObj = (ImageView) tabIndicator
				.findViewById(R.id.icon);
		ImageView lockImgObj = (ImageView) tabIndicator
				.findViewById(R.id.ivModuleLock);
		imageViewObj.setScaleType(ScaleType.CENTER_CROP);
		// The icon loads only when the navigation has image content, using its content id, its
		// version and the session token.
		if (module.getNavigation().getImageContent() != null)
			new ImageLoader(getINSTANCE())
					.displayImage(
							this,
							imageViewObj,
							InitializationApi
									.getInstance()
									.getContentImageUrlFromToken(
											module.getNavigation()
													.getImageContent()
													.getId().longValue()),
							module.getNavigation().getImageContent()
									.getVersion().intValue(),
							ConsumerAccountContext.getInstance()
									.getSessionToken());
		// The lock icon is visible only to signed-out users on modules that need sign-in. It stays
		// INVISIBLE rather than GONE, so the layout keeps its space.
		if (!ConsumerAccountContext.getInstance().isAuthendicated()
				&& module.getSigninEnabled()) {
			lockImgObj.setVisibility(View.VISIBLE);
		} else {
			lockImgObj.setVisibility(View.INVISIBLE);
		}

		spec_test.setIndicator(tabIndicator);
		spec_test.setContent(intent_test);

		tabhost.addTab(spec_test);

	}

	/**
	 * Builds a fixed-class tab with a drawable icon; initializeMainPage uses it for the More tab
	 * at index 4, tagged "tab4".
	 */
	private void addTab(String labelId, int drawableId, Class<?> c,
			int tabContentId) {
		TabHost tabhost = getTabHost();

		// Create an Intent to launch an Activity for the tab (to be reused)
		Intent intent = new Intent(this, c);

		// Initialize a TabSpec for each tab and add it to the TabHost
		TabSpec spec = tabhost.newTabSpec("tab" + tabContentId);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, getTabWidget(), false);

		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setTextColor(Color.parseColor(ApplicationContext.getInstance()
				.getApplication().getGlobalStyle().getPrimaryTextColor()));
		title.setText(labelId);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setScaleType(ScaleType.CENTER_CROP);
		icon.setImageResource(drawableId);
		spec.setIndicator(tabIndicator);

		spec.setContent(intent);
		tabhost.addTab(spec);

	}

	  /**
	   * Not cancelable, so the dialog closes only through Ok, which requests the permissions with
	   * the given request code.
	   */
	  private void showPermissionExplainPopup(Context context, String message,
      final String[] permissions, final int requestCode) {
     AlertDialog.Builder builder = new AlertDialog.Builder(context);

     builder.setMessage(message)
           .setCancelable(false)
           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                 ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
              }
           });

     AlertDialog alert = builder.create();
     alert.show();
  }
	
	@Override
	public void onResume() {

		// With no application loaded nothing is built; the superclass simply resumes.
		if (ApplicationContext.getInstance().getApplication() == null) {
			super.onResume();
		} else {
			// Zero means onStop ended the last view, so a new view and the current tab's child
			// timings start here.
			if (startTimeMillis==0){
				startTime = DateFormatUtils.getInstance().getGMTTime();
				startTimeMillis = System.currentTimeMillis();
				RalravoActivityGroup currentGroup = (RalravoActivityGroup) getLocalActivityManager().getActivity("tab" + target);
				startRelevantActivityData(currentGroup);
			}
			// After onActivityResult saw result 8787, one resume passes without a rebuild and the
			// flag is reset.
			if (isSliderClose) {
				isSliderClose = false;
				super.onResume();
			} else {
				if (SessionContext.getInstance().getStartTimeMillis() == 0) {
					SessionContext.getInstance().setStartTimeMillis(
							System.currentTimeMillis());
				}

				if (ApplicationContext.getInstance().getApplication() == null) {
					SessionContext sessionContext = SessionContext
							.getInstance();
					SessionContextDataService dataService = new SessionContextDataService();
					dataService.load(INSTANCE, sessionContext);

					InitializationApi.getInstance().setSecretKey(
							SessionContext.getInstance().getSecretKey());

					ModuleActivityConfig
							.setModuleActivityClassMap(LocalConfigDetails.moduleActivityConfigDetails);

					ModuleActivityConfig
							.setModuleActivityGroupClassMap(LocalConfigDetails.moduleActivityGroupConfigDetails);
				}

				if (inBackground)
					inBackground = false;
				// If the current child is a RalravoActivity that needs no reloading, the resume
				// stops here and skips initializeMainPage.
				ActivityGroup currentGroup = (ActivityGroup) this
						.getCurrentActivity();
				if (currentGroup != null) {
					Activity activity = currentGroup
							.getCurrentActivity();
					if (activity instanceof RalravoActivity) {
						RalravoActivity homeActivity = 	(RalravoActivity) activity;
						if (!homeActivity.isNeedReloading()) {
							super.onResume();
							return;
						}
					}

				}
				// Picks up a notification and, when no tab has been chosen yet (target at most 0),
				// the "tabState" index from the launch intent.
				Bundle extras = INSTANCE.getIntent().getExtras();
				if ( extras != null ) {
					if (extras.getSerializable("NOTIFICATION") != null) {

						notification = (Notification) extras
								.getSerializable("NOTIFICATION");

					}
					if (target<=0)
						target=extras.getInt("tabState");
				}

				initializeMainPage();

				super.onResume();

			}
		}

	}

	public void setRefreshMode(boolean toRefresh) {
		needRefresh = toRefresh;
	}

	/**
	 * Builds or refreshes the tab bar and then chooses what to show: a pending restricted module,
	 * a notification prompt, or an accessible first tab. LIST navigation replaces the dashboard
	 * with ModuleListActivity instead.
	 */
	public void initializeMainPage() {

		isRefreshing = true;
		final DashboardActivity activity = this;
		Application app = ApplicationContext.getInstance().getApplication();
		if (app != null) {
			if (app.getNavigationType()
					.equalsIgnoreCase("LIST")) {
				new LaunchActivityAction(ModuleListActivity.class, true).run(
						activity, activity);
				activity.finish();
			} else {

				getExtra();
				final RalravoTabHost tabHost = (RalravoTabHost) getTabHost();

				// A full rebuild runs only when needRefresh is set or the sign-in state changed
				// since the last build; otherwise only the selection logic below runs.
				if (needRefresh
						|| isSignedIn != ConsumerAccountContext.getInstance()
								.isAuthendicated()) {
					int oldTarget = target;
					if (oldTarget != 0) {
						final RalravoTabHost tabHostMod = (RalravoTabHost) getTabHost();
						// Tab loading is disabled while tabs are cleared from a non-zero target,
						// and enabled again after all tabs are added.
						tabHostMod.setTabLoadingRequiredStatus(false);
					}

					needRefresh = false;
					tabHost.clearAllTabs();

					getTabHost().getTabWidget().refreshDrawableState();

					moduleTabIndexMap.clear();
					indexModuleTabMap.clear();
					List<Module> enabledModules = ApplicationContext
							.getInstance().getEnabledModules();
					
					// With no enabled modules the method returns and leaves the tab bar empty.
					if (enabledModules == null || enabledModules.size() == 0) {
						return;
					} else {
						isAddingTabs = true;
						// Tab layout rules. A style value of 0 means 4 tabs, with More when there
						// are over 4 modules: 6 modules give modules 0–3 plus More at index 4. A
						// value above 5 with over 4 modules also gives 4 module tabs plus More.
						// Otherwise up to 5 module tabs appear with no More: a value of 5 with 8
						// modules gives 5 module tabs.
						int numberOfTabs = app.getGlobalStyle()
								.getNumberOfTabs();
						boolean needMore = false;
						int maxNonMoreTab = 4;
						if (numberOfTabs == 0) {
							numberOfTabs = 4;
							if (enabledModules.size() > 4)
								needMore = true;
						} else if (numberOfTabs > 5
								&& enabledModules.size() > 4) {
							needMore = true;
						}

						if (!needMore) {
							maxNonMoreTab = 5;
						}

						for (int moduleIndex = 0; moduleIndex < numberOfTabs
								&& moduleIndex < maxNonMoreTab
								&& moduleIndex < enabledModules.size(); moduleIndex++) {
							Module netmodule = enabledModules.get(moduleIndex);
							// Both maps are filled in the same loop, so an index and its module id
							// always agree.
							moduleTabIndexMap.put(netmodule.getId(),
									String.valueOf(moduleIndex));
							indexModuleTabMap.put(String.valueOf(moduleIndex),
									netmodule.getId());

							addTab(netmodule, moduleIndex);
						}
						if (needMore) {
							// The fixed index 4 matches maxNonMoreTab, which is 4 whenever
							// needMore is true.
							addTab("More", R.drawable.ic_tab_more,
									MoreTabGroupActivity.class, 4);
						}
						tabHost.getTabWidget().setDividerDrawable(null);
						final RalravoTabHost tabHostMod = (RalravoTabHost) getTabHost();
						tabHostMod.setTabLoadingRequiredStatus(true);

						isAddingTabs = false;
						isSignedIn = ConsumerAccountContext.getInstance()
								.isAuthendicated();
						// Each tab gets a touch listener that acts on ACTION_UP only when the
						// touched tab is already selected, the case the tab change listener does
						// not see. It returns false so the widget still handles the touch.
						int tabCount = tabHost.getTabWidget().getChildCount();
						for (int k = 0; k < tabCount; k++) {
							class TabTouchListener implements View.OnTouchListener {
								int index = 0;

								public TabTouchListener(int index) {
									this.index = index;
								}

								@Override
								public boolean onTouch(View v, MotionEvent event) {

									if (event.getAction() == MotionEvent.ACTION_UP) {
										String currentSelectedTag = getTabHost()
												.getCurrentTabTag();
										if (currentSelectedTag != null) {
											String currentTag = "tab" + index;
											if (currentSelectedTag
													.equalsIgnoreCase(currentTag)) {
												if (!isRefreshing
														&& ApplicationContext
																.getInstance()
																.isUnAuthorizedModule(
																		indexModuleTabMap.get(String
																				.valueOf(index)))) {

													// The sign-in state is read fresh on every tap,
													// because it can change after the tabs were built.
													isSignedIn = ConsumerAccountContext
															.getInstance()
															.isAuthendicated();
													if (!isSignedIn) {

														final Module module = ApplicationContext
																.getInstance()
																.getModuleFromId(
																		indexModuleTabMap.get(String.valueOf(index)));
														AlertDialog.Builder builder = new AlertDialog.Builder(
																DashboardActivity.INSTANCE);

														builder.setMessage("Only signed-in user can access this content.");
														builder.setTitle("Sign In Required");
														builder.setPositiveButton(
																"Sign In",
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();

																		RalravoActivityGroup activityGrp = (RalravoActivityGroup) getCurrentActivity();
																		Activity activityCurrent = activityGrp
																				.getLocalActivityManager()
																				.getCurrentActivity();
																		ApplicationContext
																				.getInstance()
																				.setRestrictedModuleToBeLaunched(
																						module);
																		Intent loginIntent = new Intent(
																				activityCurrent,
																				Login_New_Activity.class);
																		loginIntent
																				.putExtra(
																						"forModuleAccess",
																						true);
																		activityCurrent
																				.startActivity(loginIntent);
																	}
																});
														builder.setNegativeButton(
																"Cancel",
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																		// Cancel moves away only if the current tab is still
																		// target, choosing the first authorized tab and
																		// otherwise the last tab.
																		int index = tabHost
																				.getCurrentTab();
																		if (target == index) {
																			
																			int newIndex = tabHost.getTabWidget().getTabCount()-1;
																			for(int i = 0; i < indexModuleTabMap.size(); i++) {
																				String mId = indexModuleTabMap.get(String.valueOf(i));
																				Module m = ApplicationContext.getInstance().getModuleFromId(mId);
																				
																				if (m != null && !ApplicationContext.getInstance().isUnAuthorizedModule(m.getId())) {
																					newIndex = i;
																					break;
																				}
																			}
																			
																			if (newIndex != target) {
																				tabHost.setCurrentTab(newIndex);
																			}
																		}
																	}
																});
														AlertDialog alert = builder
																.create();
														alert.show();
													} else {
														Module module = ApplicationContext
																.getInstance()
																.getModuleFromId(
																		indexModuleTabMap.get(String.valueOf(index)));

														AlertDialog ad = new AlertDialog.Builder(
																DashboardActivity.INSTANCE).create();
														ad.setMessage("Only signed-in user can access this content.");
														ad.setTitle("Sign In Required");
														ad.setButton(
																"Cancel",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																	}
																});

														ad.show();

													}
												} else {
													// Allowed re-tap: the group is reselected and
													// reordered; unlike the change listener, catalog
													// groups are not excluded here.
													getTabHost().setCurrentTab(
															index);
													if (!isRefreshing) {
														if (getCurrentActivity() instanceof RalravoActivityGroup) {
															RalravoActivityGroup nextActivityGroup = (RalravoActivityGroup) getCurrentActivity();

															nextActivityGroup
																	.onReOrder();
														}
													}
												}
											}
										}
									}
									return false;
								}

							}
							TabTouchListener listener = new TabTouchListener(k);

							tabHost.getTabWidget().getChildAt(k)
									.setOnTouchListener(listener);
						}
						tabHost.getTabWidget().setBackgroundColor(
								Color.parseColor(ApplicationContext
										.getInstance().getApplication()
										.getGlobalStyle().getPrimaryColor()));

						// Restores the pre-rebuild index, because the accepted branch of the
						// change listener advanced target as each tab was added.
						target = oldTarget;

						// When target is the first tab and its module is unauthorized: a
						// signed-out user moves to the first tab needing no sign-in, while a
						// signed-in user sees an informational dialog. Nothing happens if the
						// dashboard is finishing.
						if (target == 0
								&& ApplicationContext.getInstance()
										.isUnAuthorizedModule(
												enabledModules.get(target).getId())) {
							if (INSTANCE.isFinishing())
								return;
							if (!isSignedIn) {
								
								target = getAccessibleIndex();
								tabHost.setCurrentTab(target);
							}

							else {
								AlertDialog ad = new AlertDialog.Builder(
										INSTANCE).create();
								ad.setMessage("Only signed-in user can access this content.");
								ad.setTitle("Sign In Required");
								ad.setButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});

								ad.show();
									}
								}

					}
				}

				if (target >= 0)
					tabHost.setCurrentTab(target);

				// A module stored by a Sign In button takes priority over a notification once
				// ApplicationContext flags it for launch.
				if (ApplicationContext.getInstance()
						.isNeedToLaunchRestrictedModule()
						&& ApplicationContext.getInstance()
								.getRestrictedModuleToBeLaunched() != null) {

					Module module = ApplicationContext.getInstance()
							.getRestrictedModuleToBeLaunched();

					initiateRestrictedModule(module);

				} else {
					
					// The notification type is a module id. The prompt appears only when such a
					// module exists, with tab 0 selected first.
					if (notification != null) {
						
						tabHost.setCurrentTab(0);
						Module module = ApplicationContext.getInstance()
								.getModuleFromId(notification.getType());
						
						if (module != null) {
							confirmNotification(tabHost);
						}
					} else {
						// Without a notification, tab 0 stays for signed-in users, while
						// signed-out users move to the first tab needing no sign-in.
						if (target == 0) {
							if (ConsumerAccountContext.getInstance()
									.isAuthendicated()) {
								tabHost.setCurrentTab(0);
							} else {
								int index = getAccessibleIndex();
								tabHost.setCurrentTab(index);
							}
						}
						
					}
				}

				updateTabSelectionColor(tabHost.getCurrentTab());
				isRefreshing = false;
			}
		}
		
	}
	
	/**
	 * Returns the first tab whose module does not need sign-in (getSigninEnabled), falling back to
	 * the last tab. Example: modules [sign-in, sign-in, open] give 2; five tabs with every module
	 * needing sign-in give 4, the More tab. With no tabs it returns -1.
	 */
	private int getAccessibleIndex(){
		int newIndex = getTabHost().getTabWidget().getTabCount()-1;
		for(int i = 0; i < indexModuleTabMap.size(); i++) {
			String mId = indexModuleTabMap.get(String.valueOf(i));
			Module m = ApplicationContext.getInstance().getModuleFromId(mId);
			//Handling NPE, where module is getting null for particular id
			if (m != null && !m.getSigninEnabled()) {
				newIndex = i;
				break;
			}
			
		}
		return newIndex;
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back in onCreate to restore target after recreation.
		outState.putInt("tabState", getTabHost().getCurrentTab());

	}

	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
	}

	public void onRestart() {

		// Starts session timing only when no start time is recorded yet.
		if (SessionContext.getInstance().getStartTimeMillis() == 0) {
			SessionContext.getInstance().setStartTimeMillis(
					System.currentTimeMillis());
		}
		super.onRestart();
	}

	/**
	 * Unless suppressed through needAnalytics, the current tab's child durations and the
	 * application view row are written. startTimeMillis becomes 0 so that onResume starts a new
	 * view.
	 */
	public void onStop() {
		needRefresh = false;
		
		if (needAnalytics) {
			RalravoActivityGroup currentGroup = (RalravoActivityGroup) getLocalActivityManager().getActivity("tab" + target);
			updateRelevantActivityData(currentGroup);
			updateApplicationActivityData();
			startTimeMillis = 0;
		} else {
			needAnalytics = true;
		}

		super.onStop();
	}

	@Override
	public void onPause() {

		// Clearing needRefresh means an ordinary pause and resume does not rebuild the tabs.
		needRefresh = false;
		super.onPause();
	}

	/**
	 * Opens a module the user was blocked from, but only when the dashboard is the top activity of
	 * the first task. On API levels above 23 getAppTasks gives that task; older levels use
	 * getRunningTasks(1).
	 */
	public void initiateRestrictedModule(Module module) {
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		String className = null;
		if (Build.VERSION.SDK_INT > 23){
			className = am.getAppTasks().get(0).getTaskInfo().topActivity
		            .getClassName();
		} else {
			@SuppressWarnings("deprecation")
			String tempClassName = am.getRunningTasks(1).get(0).topActivity
		            .getClassName();
			className = tempClassName;
		}

		// When the dashboard is not on top, nothing runs and the pending module stays stored for a
		// later initializeMainPage.
		if (className == null || className.equals("com.ralravo.android.application.ui.activity.DashboardActivity")) {

			if (ApplicationContext.getInstance().isUnAuthorizedModule(
					module.getId())) {
				AlertDialog ad = new AlertDialog.Builder(DashboardActivity.INSTANCE)
						.create();
				ad.setMessage("Only signed-in user can access this content.");
				ad.setTitle("Sign In Required");
				ad.setButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				ad.show();
			} else {

				// A module that owns a tab is shown by switching to that tab; a module without one
				// is launched inside the current child according to its type.
				if (moduleTabIndexMap.containsKey(module.getId())) {

					int index = Integer.parseInt(moduleTabIndexMap.get(module
							.getId()));
					getTabHost().setCurrentTab(index);
				}
				
				RalravoActivityGroup activityGrp = (RalravoActivityGroup) getCurrentActivity();
				Activity activityCurrent = activityGrp
						.getLocalActivityManager().getCurrentActivity();
				
				// A BlankActivity child only asks its group to reorder instead of launching
				// anything.
				if (activityCurrent instanceof BlankActivity) {
					activityGrp.onReOrder();
				} else {

					if (!moduleTabIndexMap.containsKey(module.getId())) {
						String moduleType = module.getType();

						if (moduleType.equals("CATALOG")) {
							Catalog catalog = module.getCatalog();

							if (catalog != null)
								new LaunchCatalogActivityAction(
										CatalogsActivity.class, false, module)
										.run(activityCurrent, activityCurrent);
						} else if (moduleType.equals("BUSINESS_UNIT")) {

						} else if (moduleType.equals("LOCATIONS")) {
							new ElementLaunchActivityAction(
									StoreFinderActivity.class, false, module)
									.run(activityCurrent, activityCurrent);
						} else if (moduleType.equals("FORM")) {
							new ElementLaunchActivityAction(
									FormActivity.class, false, module).run(
									activityCurrent, activityCurrent);
						} else if (moduleType.equals("ARS")) {
							new ElementLaunchActivityAction(
									ATOMActivity.class, false, module).run(
									activityCurrent, activityCurrent);
						} else if (moduleType.equals("DOCUMENT")	) {
							new ElementLaunchActivityAction(DocumentGroupActivity.class, false, module).run(activityCurrent, activityCurrent);
						} else if (moduleType.equals("DOCUMENT_CONDITIONAL")	) {
							new ElementLaunchActivityAction(DocumentGroupActivity.class, false, module).run(activityCurrent, activityCurrent);
						} else if (moduleType.equals("CONTACTS") ) {
							Contact contact = module.getContact();
							if (contact!=null){
								new ElementLaunchActivityAction(ContactsSearchActivity.class, false, module).run(activityCurrent, activityCurrent);
							} 
						} else {

							// Other types fall back to the configured activity class for the
							// module's name, and nothing launches when none is configured.
							Class<?> activityClass = ModuleActivityConfig.getModuleActivityClassMap().get(ApplicationContext.getInstance().getIdNameMap().get(module.getId()));
							if (activityClass != null)
								new ElementLaunchActivityAction(activityClass, false, module).run(activityCurrent, activityCurrent);

						}

					}
				}
			}
			// Clearing both values ends the pending launch, so later resumes do not repeat it.
			ApplicationContext.getInstance().setNeedToLaunchRestrictedModule(false);
			ApplicationContext.getInstance().setRestrictedModuleToBeLaunched(null);
		}
	}

	/**
	 * Shows the notification's title and alert. "Show Me!" opens the target through
	 * initiateNotification, while Cancel leaves notification set.
	 */
	private void confirmNotification(final TabHost tabHost) {
		final AlertDialog alert = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_dialer)
				.setTitle(notification.getTitle())
				.setMessage(notification.getAlert()).setCancelable(true)
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
			}
		}).setPositiveButton("Show Me!", 
				new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				initiateNotification(tabHost);
			}
		}).create();

		alert.show();
	}

	private void initiateNotification(final TabHost tabHost) {
		// The notification type is used as a module id. Without a name in idNameMap the target is
		// chosen by module type, and a catalog opens details for the notification's event id. With
		// a name, the configured activity class opens.
		String className = ApplicationContext.getInstance().getIdNameMap()
				.get(notification.getType());
		Module module = ApplicationContext.getInstance().getModuleFromId(
				notification.getType());
		if (className == null) {
			if (module != null) {
				String moduleType = module.getType();

				if (moduleType.equals("CATALOG")) { 
					Catalog catalog = module.getCatalog();

					if (catalog != null) {
						new LaunchCatalogDetailsActivityAction(module, 
								String.valueOf(notification.getEventId())).run(
								this, this);
					}
				} else if (moduleType.equals("BUSINESS_UNIT")) {

				} else if (moduleType.equals("LOCATIONS")) {
					new ElementLaunchActivityAction(StoreFinderActivity.class,
							false, module).run(this, this);
				} else if (moduleType.equals("FORM")) {
					new ElementLaunchActivityAction(FormActivity.class, false,
							module).run(this, this);
				} else if (moduleType.equals("DOCUMENT")	) {
					new ElementLaunchActivityAction(DocumentGroupActivity.class, false, module).run(this, this);
				} else if (moduleType.equals("DOCUMENT_CONDITIONAL")	) {
					new ElementLaunchActivityAction(DocumentGroupActivity.class, false, module).run(this, this);
				} else if (moduleType.equals("CONTACTS")	) {
					Contact contact = module.getContact();
					if (contact!=null) {
						new ElementLaunchActivityAction(ContactsSearchActivity.class, false, module).run(this, this);
					} 
				} 
			}
		} else {

			Class<?> activityClass = ModuleActivityConfig
					.getModuleActivityClassMap().get(className);
			if (activityClass != null)
				new ElementLaunchActivityAction(activityClass, false, module)
						.run(this, this);

		}

		// Overwrites the intent's NOTIFICATION extra with null, so getExtra and onResume stop
		// seeing this notification.
		notification = null;
		final Bundle extras = new Bundle();
		extras.putSerializable("NOTIFICATION", notification);

		INSTANCE.getIntent().putExtras(extras);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// a newer dashboard may already have taken INSTANCE
		if (INSTANCE == this)
			INSTANCE = null;
	}

	@Override
	public void onComplete(@NonNull Task<Void> task) {

	}

	@Override
	public void onBackPressed() { 
		super.onBackPressed();
		inBackground = false;
	}

	@Override
	public void onUserLeaveHint() {
		// Called when the user leaves through a home-style action; onResume clears the flag.
		inBackground = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result 8787, for any request, marks the slider as closed so the next onResume skips its
		// rebuild, and tells the child not to refresh.
		if (resultCode == 8787) {
			ActivityGroup currentGroup = (ActivityGroup) this
					.getCurrentActivity();
			if (currentGroup != null) {
				Activity activity = currentGroup.getCurrentActivity();
				if (activity instanceof RalravoActivity) {
					isSliderClose = true;
					((RalravoActivity) activity).setNeedRefresh(false);
				}
			}
		} else if (requestCode == 0 && resultCode == 7878) {
			// Result 7878 for request 0 stops the child from reloading and runs AppRefreshTask on
			// the current tab group.
			ActivityGroup currentGroup = (ActivityGroup) this
					.getCurrentActivity();
			if (currentGroup != null) {
				Activity activity = currentGroup.getCurrentActivity();
				if (activity instanceof RalravoActivity) {
					((RalravoActivity) activity).setNeedReloading(false);
				}
			}

			new AppRefreshTask(getLocalActivityManager()
					.getCurrentActivity()).execute();

		} 

	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	/**
	 * Set by onActivityResult or setSliderClose and consumed by the next onResume.
	 */
	private boolean isSliderClose;

	public boolean isSliderClose() {
		return isSliderClose;
	}

	public void setSliderClose(boolean isSliderClose) {
		this.isSliderClose = isSliderClose;
	}

	/**
	 * Asks the user to confirm exit; Yes performs the same switch to BusinessTabActivity as the
	 * home menu item.
	 */
	private void createDialog() {
		AlertDialog.Builder AlertDlg = new AlertDialog.Builder(this);
		AlertDlg.setMessage("Are you sure you want to exit from vPub?");
		AlertDlg.setCancelable(false);
		AlertDlg.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						Intent intent1 = new Intent(DashboardActivity.this,
								BusinessTabActivity.class);
						intent1.putExtra("Selection", "1");
						intent1.putExtra("fromvPub", true);
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						ChannelContext.getInstance().setChannels(null);
						startActivity(intent1);
						finish();
						overridePendingTransition(0,
								R.anim.anim_slide_out_left);
					}
				});

		AlertDlg.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		AlertDlg.create().show();
	}

	/**
	 * Each child with a running timer stores its whole-second duration through its controller, and
	 * its start is then reset to 0 so a later call cannot count the same time twice. Example: a
	 * start of 10,000 ms and a current time of 73,500 ms give 63 s. Every child must be a
	 * RalravoActivity.
	 */
	public void updateRelevantActivityData(RalravoActivityGroup activityGroup) {

		if (activityGroup != null) {
			List<String> childActivityIdList = activityGroup
					.getActivityIdList();
			for (String childActivityId : childActivityIdList) {
				Activity act = activityGroup.getLocalActivityManager()
						.getActivity(childActivityId);
				if (act!= null) {
					RalravoActivity childActivity = (RalravoActivity) act;

					if (childActivity.getACTIVITY_TYPE() != "NONE"
							&& childActivity.getStartTimeMillis() > 0
							) {
						long duration = (System.currentTimeMillis() - childActivity
								.getStartTimeMillis()) / 1000;
						childActivity.setDuration(duration);
						childActivity.getController().updateActivityData();
						childActivity.setStartTimeMillis(0);
					}

				}
			}
		}
	}

	/**
	 * Every existing child of the group starts timing through its controller; a null group is
	 * ignored.
	 */
	private void startRelevantActivityData(RalravoActivityGroup activityGroup) {
		if (activityGroup != null) {
			List<String> childActivityIdList = activityGroup
					.getActivityIdList();
			for (String childActivityId : childActivityIdList) {
				Activity act = activityGroup.getLocalActivityManager()
						.getActivity(childActivityId);
				if (act!= null) {
					RalravoActivity	childActivity = (RalravoActivity) act;
					if ( childActivity != null)
					childActivity.getController().startActivityData();

				}
			}
		}
	}

	/**
	 * Integer division floors to whole seconds, and views under 2 s are not stored: 1,999 ms gives
	 * 1 and writes nothing. The row carries the launched business and app ids and the sign-in
	 * state.
	 */
	public void updateApplicationActivityData() {
		long duration = (System.currentTimeMillis() - startTimeMillis) / 1000;
		
		if (duration >= 2) {
			ActivityData data = new ActivityData();
			data.setName(ACTIVITY_TYPE);

			data.setStartTime(startTime);
			data.setDuration(duration);
			data.setBusinessId(BusinessContext.getInstance()
					.getLaunchedBusinessId());
			data.setApplicationId(BusinessContext.getInstance()
					.getLaunchedAppId());
			data.setIsAuthenticated(ConsumerAccountContext.getInstance()
					.isAuthendicated());
			DatabaseContext.getInstance().getDaoSession()
					.getActivityDataDao().insert(data);
		}
	}

	public boolean isNeedAnalytics() {
		return needAnalytics;
	}

	public void setNeedAnalytics(boolean needAnalytics) {
		this.needAnalytics = needAnalytics;
	}

	/**
	 * Written once per new dashboard visit in onCreate, with a start time but no duration.
	 */
	private void updatApplicationVisitActivityData() {
		ActivityData data = new ActivityData();
		data.setName("VISIT_APPLICATION");
		data.setStartTime(startTime);
		data.setBusinessId(BusinessContext.getInstance()
				.getLaunchedBusinessId());
		data.setApplicationId(BusinessContext.getInstance()
				.getLaunchedAppId());
		data.setIsAuthenticated(ConsumerAccountContext.getInstance()
				.isAuthendicated());
		DatabaseContext.getInstance().getDaoSession()
				.getActivityDataDao().insert(data);
	}

	/**
	 * Fetches the app configuration again for an authenticated user, optionally behind a
	 * translucent progress dialog. On success it forces a full tab rebuild, rebinds the current
	 * child's fields and refreshes the options menu.
	 */
	class AppConfigAsyncTask extends AsyncTask<Void, Void, Void> {

		Dialog progressDialog;
		boolean isSuccess;
		boolean needDialog;

		public AppConfigAsyncTask(boolean needed) {

			needDialog = needed;
		}

		@Override
		protected void onPreExecute() {

			if (needDialog) {
				progressDialog = new Dialog(DashboardActivity.INSTANCE,
						android.R.style.Theme_Translucent);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setContentView(R.layout.custom_progress_dialog);
				progressDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A signed-out user gets no fetch, so isSuccess stays false and onPostExecute changes
			// nothing.
			if (ConsumerAccountContext.getInstance().isAuthendicated()) {
				isSuccess = new BaseAppInitializer().fetchAppConfig(
						new AppFrameworkRestApiClient(), DashboardActivity.INSTANCE,
						SessionContext.getInstance().getAppCode());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			if (isSuccess) {
				// needRefresh must be set before initializeMainPage runs, or no rebuild would
				// happen unless the sign-in state had changed.
				needRefresh = true;
				initializeMainPage();
				ActivityGroup currentGroup = (ActivityGroup) getCurrentActivity();
				Activity activity = null;
				if (currentGroup != null
						&& (activity = currentGroup.getCurrentActivity()) != null
						&& activity instanceof RalravoActivity) {
					RalravoActivity activityCurrent = ((RalravoActivity) activity);

					IController controller = activityCurrent.getController();

					if (controller != null) {
						controller.rebindFieldsToUI();
					}
				}
				// Makes onCreateOptionsMenu run again, so the menu reflects the new configuration.
				invalidateOptionsMenu();
			}

			super.onPostExecute(result);
		}
	}

}
