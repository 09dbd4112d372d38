/*
 * Shows one organisation's screen as three tabs (Favorites, Home, Search) whose content is swapped
 * into the single container realtabcontent by fragment transactions keyed by each tab's tag.
 * onCreate records two visit rows in the local database, fetches favorites when signed in, sets up
 * the toolbar title and the list/grid toggle, then calls handleInitialization to build the tab
 * host and select the starting tab. Fragments report back through the listener callbacks, which
 * set the toggle's icon and visibility and the isChannels flag that back navigation later reads.
 * Sign-in results return through onActivityResult. onBackPressed chooses between popping the
 * detail fragment, a two-press exit, or returning to the business list, depending on how the
 * screen was opened.
 */
package com.ralravo.android.application.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravo.android.application.R;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.atom.AtomContext;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.api.BusinessRestApiClient;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.channel.ChannelContext;
import com.ralravo.android.application.channel.rest.ApplicationsResponse;
import com.ralravo.android.application.config.Utilities;
import com.ralravo.android.application.config.Utils;
import com.ralravo.android.application.ui.asynctask.JournalLauncherTask;
import com.ralravo.android.application.ui.fragment.AppSearchFragment;
import com.ralravo.android.application.ui.fragment.RalravoFragmentTabHost;
import com.ralravo.android.application.ui.fragment.BusinessDetailsFragment;
import com.ralravo.android.application.ui.fragment.ChannelFragment;
import com.ralravo.android.application.ui.fragment.ChannelListFragment;
import com.ralravo.android.application.ui.fragment.DummyTabContent;
import com.ralravo.android.application.ui.fragment.FavoritesFragment;
import com.ralravo.android.application.ui.googlelogin.GoogleLoginContext;
import com.ralravo.android.application.ui.interfaces.ChannelClickListener;
import com.ralravo.android.application.ui.interfaces.ChannelInterchangeListener;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.application.ui.interfaces.Transformer;
import com.ralravo.android.application.ui.widgets.ActCommunicator;
import com.ralravo.android.application.ui.widgets.BrowseAllPopUp;
import com.ralravo.android.application.ui.widgets.GlobalSharedPrefs;
import com.ralravo.android.application.ui.widgets.OpenVPubDialog;
import com.ralravo.android.catalog.CatalogsContext;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.consumeraccount.domainmodel.Subscription;
import com.ralravo.android.core.CoreContext;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.core.util.DateFormatUtils;
import com.ralravo.android.location.LocationContext;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.rest.RestApiResult;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.ActivityData;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Activity for the application tabs screen
 */

@SuppressLint("ParcelCreator")
public class BusinessTabActivity extends BaseNavigationActivity
		implements ActCommunicator, Transformer, ChannelClickListener, ChannelInterchangeListener, ResponseHandler {
	/**
	 * Key for Selected Tab
	 */
	public static final String TAB_SELECTION = "Selection";
	 /**
	  * Intent extra key read in onCreate; when false the tab strip is hidden, but all three tabs
	  * are still created. A missing extra counts as true.
	  */
	 public final static  String VISUAL_TAB = "tabVisualizer";
	 /**
	  * Intent extra key; when true, onBackPressed consults the shared-preference flags to decide
	  * between finishing and restarting the business list.
	  */
	 public final static  String FROM_VPUB = "fromvPub";
	public static final String MULTI_SERVER = "MULTI_SERVER";


 /**
  * Static, so the value outlives this instance; set in onCreate and by setBusiessName, and reread
  * by onResume to rebuild the title.
  */
 private static String businessName="";
	/**
	 * Each tag serves three roles: the tab id passed to onTabChanged, the fragment tag used for
	 * lookups, and the visible tab label. The Home tag is also reused for the channel list/grid
	 * fragments and the details fragment.
	 */
	private static final String TAB_1_TAG = "Favorites";
	private static final String TAB_2_TAG = "Home";
	private static final String TAB_3_TAG = "Search";
	/**
	 * Variable to store the index of active tab
	 */
	private String tabSelection = "1";

	/**
	 * Tab host
	 */
	private RalravoFragmentTabHost mTabHost;

	/**
	 * Tab widget
	 */
	private TabWidget mTabs;
	/**
	 * FragmentManager
	 */
	private FragmentManager fm;

	/**
	 * Posts mRunnable to clear the double-back flag after 2000 ms; onDestroy removes any pending
	 * post.
	 */
	private Handler mHandler = new Handler();

	/**
	 * request code for sign-in
	 */
	public static final int ACTIVE_FAV = 33;
	public static final boolean adjustList = false;

	/**
	 * Copied from the VISUAL_TAB extra and read only by handleInitialization, so it must be set
	 * before that call.
	 */
	private boolean enabledTabs;

	/**
	 * Variable for Pop up
	 */
	private BrowseAllPopUp mPopup;

	/**
	 * List, Grid view changer
	 */
	private ImageView channelChanger;

	@SuppressLint("RestrictedApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.setActivity(this);
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.screen_business_tab);

		// Favorites are fetched only for a signed-in user; the reply arrives in onSuccess (stored
		// in BusinessContext) or in onError (shown as a snackbar).
		if(CoreContext.getInstance().isAuthendicated()) {
			updateFavoriteDetails();
		}
		// Runs on every creation, so each visit adds two rows.
		updateBusinessActivityData();
		final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		// When opened from the channel summary the back arrow is hidden, and onBackPressed
		// switches to the press-twice-to-exit behaviour.
		if(ChannelContext.getInstance().isFromChannelSummary()) {
			ImageView mBackButton = mToolbar.findViewById(R.id.backArrow);
			mBackButton.setVisibility(View.GONE);
		}
		prefs = new GlobalSharedPrefs(this);
		// Clears any stored search text so the Search tab starts empty; onDestroy clears it again.
		prefs.clearData("mSearchText");
		channelChanger = mToolbar.findViewById(R.id.channelChanger);
		channelChanger.setVisibility(View.VISIBLE);
		// The toggle looks up the fragment under the Home tag and swaps grid for list or list for
		// grid. The icon is set to the view the next tap will switch to. If neither fragment type
		// is found, the tap does nothing.
		channelChanger.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("RestrictedApi")
			@Override
			public void onClick(View v) {
				Fragment frag = getSupportFragmentManager().findFragmentByTag(TAB_2_TAG);
				if (frag instanceof ChannelFragment) {
					channelChanger.setImageResource(R.drawable.ic_channel_grid);
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.realtabcontent, new ChannelListFragment(), TAB_2_TAG);
					ft.commit();
				} else if (frag instanceof ChannelListFragment) {
					channelChanger.setImageResource(R.drawable.ic_channel_list);
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.realtabcontent, new ChannelFragment(), TAB_2_TAG);
					ft.commit();
				}


			}
		});
		toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setSingleLine(true);
		toolbarTitle.setSelected(true);
		businessName=BusinessContext.getInstance().getLaunchedBusinessName();
		enabledTabs = getIntent().getBooleanExtra(VISUAL_TAB, true);
		isFromvPub= getIntent().getBooleanExtra(FROM_VPUB, false);
		// Locked organisations seen by an anonymous user get an HTML character reference prefixed
		// to the title, rendered through Html.fromHtml. A null or blank name (for example "  ",
		// whose trimmed length is 0) falls back to the activity title.
		if(!CoreContext.getInstance().isAuthendicated() && BusinessContext.getInstance().isLockedOrganization()){
			toolbarTitle.setText(businessName!=null&&businessName.trim().length()>0? Html.fromHtml("&#128274;"+ businessName):Html.fromHtml("&#128274;"+getTitle()));
		}
		else  toolbarTitle.setText(businessName!=null&&businessName.trim().length()>0?businessName:getTitle());

		// The toFav extra makes Favorites (index 0) the starting tab; otherwise the default "1"
		// selects Home.
		if(getIntent().getBooleanExtra("toFav",false)){
			tabSelection="0";
		}
		// Must run after enabledTabs and tabSelection are set, because it reads both.
		handleInitialization();
	}

	private void updateFavoriteDetails() {
		BusinessRestApiClient client = new BusinessRestApiClient();
		// Passes this activity as the response handler, so the result comes back through onSuccess
		// or onError.
		client.fetchFavorites(LocationSessionUtils.getConsumerLocationInfo(), this, 0L);
	}

	@Override
	boolean isGridActive() {
		return false;
	}

	@Override
	void doReset() {

	}


	/**
	 * Method to initialize the tab host
	 */
	private void handleInitialization() {
		mTabHost = (RalravoFragmentTabHost) findViewById(android.R.id.tabhost);
		mTabs = (TabWidget) findViewById(android.R.id.tabs);

		if (enabledTabs) {
			mTabs.setVisibility(View.VISIBLE);
		} else {
			mTabs.setVisibility(View.GONE);
		}

		// TabHost requires setup() before any addTab when the host is obtained through
		// findViewById.
		mTabHost.setup();
		mTabHost.getTabWidget().setStripEnabled(true);
		fm = getSupportFragmentManager();

		// On each tab change all three tagged fragments are detached, and a new fragment for the
		// chosen tag replaces the container. A tab therefore never keeps its fragment state across
		// switches.
		TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
			boolean isLoaded = false;

			@SuppressLint("ResourceAsColor")
			@Override
			public void onTabChanged(String tabId) {

				FavoritesFragment favoritesFragment = (FavoritesFragment) fm.findFragmentByTag(TAB_1_TAG);
				Fragment mDetailsFrag = fm.findFragmentByTag(TAB_2_TAG);

				AppSearchFragment searchFrag = (AppSearchFragment) fm.findFragmentByTag(TAB_3_TAG);

				FragmentTransaction ft = fm.beginTransaction();

				if (mDetailsFrag != null)
					ft.detach(mDetailsFrag);
				if (favoritesFragment != null)
					ft.detach(favoritesFragment);
				if (searchFrag != null)
					ft.detach(searchFrag);

				mTabHost.getCurrentTab();
				if (tabId.equalsIgnoreCase(TAB_1_TAG)) {
					ft.replace(R.id.realtabcontent, new FavoritesFragment(), TAB_1_TAG);
					channelChanger.setVisibility(View.GONE);
				} else if (tabId.equalsIgnoreCase(TAB_2_TAG)) {

					// Home always reopens in list view, whatever the toggle showed before. The
					// toggle's visibility is left to the fragment's isChannels/noChannels
					// callbacks.
					ft.replace(R.id.realtabcontent, new ChannelListFragment(), TAB_2_TAG);
				} else if (tabId.equalsIgnoreCase(TAB_3_TAG)) {

					ft.replace(R.id.realtabcontent, new AppSearchFragment(), TAB_3_TAG);
					channelChanger.setVisibility(View.GONE);
				}

				ft.commit();
				// Recolours the strip after every switch so that the selected tab stands out.
				updateTabSelectionColor(mTabHost, mTabHost.getCurrentTab());
			}
		};

		mTabHost.setOnTabChangedListener(tabChangeListener);

		// Removing the widget background lets the per-tab colours from updateTabSelectionColor
		// show.
		mTabHost.getTabWidget().setBackgroundDrawable(null);

		/** Creating the 'Favorites ' tab */
		TabHost.TabSpec tSpecFavorites = mTabHost.newTabSpec(TAB_1_TAG);
		// attachToRoot is false because addTab attaches the indicator itself.
		View tabIndicator1 = LayoutInflater.from(this).inflate(R.layout.fragment_tab_indicator, mTabHost.getTabWidget(), false);
		((TextView) tabIndicator1.findViewById(R.id.title)).setText(TAB_1_TAG);
		// set font color for tab indicators
		((TextView) tabIndicator1.findViewById(R.id.title))
				.setTextColor(this.getResources().getColorStateList(R.color.tab_text_changer));
		((ImageView) tabIndicator1.findViewById(R.id.icon)).setImageResource(R.drawable.tab_favorites);
		tSpecFavorites.setIndicator(tabIndicator1);
		// TabSpec needs content to be set; the visible content is placed in realtabcontent by the
		// change listener instead.
		tSpecFavorites.setContent(new DummyTabContent(getBaseContext()));
		mTabHost.addTab(tSpecFavorites);

		// This listener replaces the click handler TabWidget installs on the indicator, so
		// Favorites is reached only through this code. Anonymous users are sent to login with
		// ACTIVE_FAV, and onActivityResult repeats the else branch once sign-in succeeds.
		tabIndicator1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CoreContext.getInstance().isAuthendicated()) {
					Intent intent = new Intent(BusinessTabActivity.this, Login_New_Activity.class);
					startActivityForResult(intent, ACTIVE_FAV);
				} else {

					fm.beginTransaction().replace(R.id.realtabcontent, new FavoritesFragment(), TAB_1_TAG).commit();
					mTabHost.setCurrentTab(0);
					updateTabSelectionColor(mTabHost, 0);
					mTabHost.refreshDrawableState();
				}
			}
		});

		/** Creating the 'Home' tab */
		TabHost.TabSpec tSpecFind = mTabHost.newTabSpec(TAB_2_TAG);
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.fragment_tab_indicator, mTabHost.getTabWidget(), false);
		((TextView) tabIndicator.findViewById(R.id.title)).setText(TAB_2_TAG);
		// set font color for tab indicators
		((TextView) tabIndicator.findViewById(R.id.title))
				.setTextColor(this.getResources().getColorStateList(R.color.tab_text_changer));
		((ImageView) tabIndicator.findViewById(R.id.icon)).setImageResource(R.drawable.tab_find);
		tSpecFind.setIndicator(tabIndicator);
		tSpecFind.setContent(new DummyTabContent(getBaseContext()));
		mTabHost.addTab(tSpecFind);

		/** Creating the 'Search' tab */
		TabHost.TabSpec tSpecSearch = mTabHost.newTabSpec(TAB_3_TAG);
		View tabIndicator2 = LayoutInflater.from(this).inflate(R.layout.fragment_tab_indicator, mTabHost.getTabWidget(), false);
		((TextView) tabIndicator2.findViewById(R.id.title)).setText(TAB_3_TAG);
		// set font color for tab indicators
		((TextView) tabIndicator2.findViewById(R.id.title))
				.setTextColor(this.getResources().getColorStateList(R.color.tab_text_changer));
		((ImageView) tabIndicator2.findViewById(R.id.icon)).setImageResource(R.drawable.tab_search);
		tSpecSearch.setIndicator(tabIndicator2);
		tSpecSearch.setContent(new DummyTabContent(getBaseContext()));
		mTabHost.addTab(tSpecSearch);

		// tabSelection only ever holds "0" or "1", so parseInt yields index 0 or 1.
		if (tabSelection == null)
			mTabHost.setCurrentTab(0);
		else
			mTabHost.setCurrentTab(Integer.parseInt(tabSelection));

		// Colours the strip once for the initial tab, since no click has happened yet.
		updateTabSelectionColor(mTabHost, mTabHost.getCurrentTab());
	}

	/**
	 * Walks every tab view, giving the selected index app_logo_color and every other tab a fixed
	 * ARGB colour. Example: with 3 tabs and selected = 1, child 1 gets the primary colour and
	 * children 0 and 2 the fixed one.
	 */
	@SuppressLint("ResourceAsColor")
	private void updateTabSelectionColor(TabHost tabHost, int selected) {
		int tabs = tabHost.getTabWidget().getChildCount();
		int primaryColor = getResources().getColor(R.color.app_logo_color);
		int darkerColor =Color.parseColor("#90000000");

		for (int i = 0; i < tabs; i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			if (i == selected) {
				view.setBackgroundColor(primaryColor);

			} else {
				view.setBackgroundColor(darkerColor);
			}
		}
	}

	/**
	 * Method to scale the RGB components of a color by the given factor
	 */
	public static int darker(int color, float factor) {
		int a = Color.alpha(color);
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		return Color.argb(a, Math.max((int) (r * factor), 0), Math.max((int) (g * factor), 0),
				Math.max((int) (b * factor), 0));
	}

	/**
	 * Method to handle the Browse all vPub button click event
	 */
	@Override
	public void onBrowseAllvPubs() {
		// A new popup is created on every call, and mPopup holds only the latest one.
		mPopup = new BrowseAllPopUp(this);
		mPopup.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class sees every result first; the listed sign-in codes that follow are passed
		// to it again.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SIGNIN_REQUEST_CODE_BASE && resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		}else if(requestCode == PLAYLIST_SIGNIN_REQUEST_CODE_BASE && resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		}else if(requestCode == PROCEDURES_SIGNIN_REQUEST_CODE_BASE && resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		else if(requestCode==FAVORITE_SIGNIN_REQUEST_CODE_BASE && resultCode == RESULT_OK){
			super.onActivityResult(requestCode, resultCode, data);
		} else if(requestCode==ATTACHMENT_SIGNIN_REQUEST_CODE_BASE && resultCode == RESULT_OK){
			super.onActivityResult(requestCode, resultCode, data);
		}else if (requestCode == ATTACHMENT_SIGNIN_REQUEST_CODE_BASE_QA && resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		else if (requestCode == ACTIVE_FAV && resultCode == RESULT_OK) {

			// Authentication is checked again, so a login screen that returns OK without a session
			// leaves the current tab unchanged.
			if (CoreContext.getInstance().isAuthendicated()) {

				fm.beginTransaction().replace(R.id.realtabcontent, new FavoritesFragment(), TAB_1_TAG).commit();
				mTabHost.setCurrentTab(0);
				updateTabSelectionColor(mTabHost, 0);
				mTabHost.refreshDrawableState();
			}

		} 
		else if (requestCode == SIGNIN_REQUEST_CODE && resultCode == RESULT_OK) {
			// subscriptions stays null when no consumer is loaded, and it is passed on as null in
			// that case.
			List<Subscription> subscriptions = null;
			if (GoogleLoginContext.getInstance().isSignInSuccess()) {

				if (ConsumerAccountContext.getInstance().getConsumer() != null)
					subscriptions = ConsumerAccountContext.getInstance().getConsumer().getSubscription();
				Application app = Utilities.getInstance().getmCurrentvPub();
				Utils.handlePrevPubLunch(this, app, subscriptions,false);
			}
		} else if (requestCode == OpenVPubDialog.OPEN_JOURNAL_KEY && resultCode == RESULT_OK) {
			// The app code, app name and launched id and name are recorded, and the location,
			// catalog and atom contexts are reset, all before the journal task is started.
			final Application app = Utilities.getInstance().getmCurrentvPub();

			SessionContext.getInstance().setAppCode(app.getSecret());
			CoreSettings.APP_NAME = app.getName();
			LocationContext.getInstance().reset();
			CatalogsContext.getInstance().reset();

			AtomContext.getInstance().reset();
			BusinessContext.getInstance().setLaunchedAppId(String.valueOf(app.getId()));
			BusinessContext.getInstance().setLaunchedAppName(String.valueOf(app.getName()));

			JournalLauncherTask mJournalLauncherTask = new JournalLauncherTask(this, app);
			mJournalLauncherTask.execute();
		}
	}

	/**
	 * onViewClick and onChannelFocused are interface callbacks that do nothing on this screen.
	 */
	@Override
	public void onViewClick() {
		// Do nothing

	}

	@Override
	public void onChannelFocused(int focus) {
		// Do nothing
	}

	/**
	 * Method to replace fragment when view is clicked
	 */
	@Override
	public void onChannelClick() {
		// The details fragment is added on top of the list under the Home tag and pushed onto the
		// back stack, so back pops to the list. The toggle stays hidden until a back handler
		// restores it when isChannels is set.
		channelChanger.setVisibility(View.GONE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.realtabcontent, new BusinessDetailsFragment(), TAB_2_TAG);
		ft.addToBackStack(TAB_2_TAG);
		ft.commit();
	}

	/**
	 * Parcel methods: nothing is written, matching the ParcelCreator lint suppression on the
	 * class.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Do nothing
	}
	/**
	 * Set by the first back press at the root in channel-summary mode; mRunnable clears it after 2
	 * seconds, so only a second press within that window exits.
	 */
	private boolean doubleBackToExitPressedOnce;
	private final Runnable mRunnable = new Runnable() {
		public void run() {
			doubleBackToExitPressedOnce = false;
		}
	};

	 private GlobalSharedPrefs prefs;
	@Override
	public void onBackPressed() {
		// The base handling runs first; the branches below then decide whether to finish, restart,
		// or pop.
		super.onBackPressed();
		if(isFromvPub){
			GlobalSharedPrefs prefs=new  GlobalSharedPrefs(this);
			// Either single-business flag just finishes. With neither flag set, the business list
			// is restarted as a fresh task, clearing this one.
			if(prefs.getBooleanData("singleBusinessWIthSingleVpub")){
				finish();
			}
			else if(prefs.getBooleanData("singleBusinessWIthMultiVpub")){
				finish();
			}
			else {
				Intent intent = new Intent(this, BusinessListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				overridePendingTransition(0, R.anim.anim_slide_out_left);
			}
		}
		else if(ChannelContext.getInstance().isFromChannelSummary()) {
			int count = getSupportFragmentManager().getBackStackEntryCount();

			// With nothing on the back stack, the first press shows a toast and the second (within
			// 2 s) opens the home screen without finishing this activity.
			if (count == 0) {

				if (doubleBackToExitPressedOnce) {

					Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					homeIntent.addCategory(Intent.CATEGORY_HOME);
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(homeIntent);

				} else {

					this.doubleBackToExitPressedOnce = true;
					Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
					mHandler.postDelayed(mRunnable, 2000);
				}
			} else {
				// Popping leaves the details fragment, so the toggle returns only when a fragment
				// has reported channels.
				if (isChannels)
					channelChanger.setVisibility(View.VISIBLE);
				getSupportFragmentManager().popBackStack();
			}
			} else {
			// Outside both modes, only the details fragment with a back stack entry is popped;
			// every other case finishes.
			Fragment frag = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
			if (frag instanceof BusinessDetailsFragment)

			{
				int count = getSupportFragmentManager().getBackStackEntryCount();
				if (count > 0) {
					if (isChannels)
						channelChanger.setVisibility(View.VISIBLE);
					getSupportFragmentManager().popBackStack();
				} else {
					finish();
				}

			} else {
				finish();
			}
		}
	}
	/**
	 * Reports false while the details fragment still has back stack entries to pop; otherwise the
	 * base class decides. Showing details also restores the toggle when channels exist.
	 */
	@Override
	protected boolean canFinish() {
		boolean finishStatus=false;
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		if (frag instanceof BusinessDetailsFragment)

		{
			if (isChannels)
				channelChanger.setVisibility(View.VISIBLE);
			int count = getSupportFragmentManager().getBackStackEntryCount();
			if (count > 0) {
				finishStatus=false;
			} else {
				finishStatus=super.canFinish();
			}

		} else {
			finishStatus=super.canFinish();
		}
		return finishStatus;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is rebuilt on each resume because the lock prefix depends on the sign-in
		// state, which may have changed while away. It is guarded because toolbarTitle is null
		// until onCreate has set it.
		if(toolbarTitle!=null){
			if(!CoreContext.getInstance().isAuthendicated() && BusinessContext.getInstance().isLockedOrganization()){
				toolbarTitle.setText(businessName!=null&&businessName.trim().length()>0? Html.fromHtml("&#128274;"+ businessName):Html.fromHtml("&#128274;"+getTitle()));
			}
			else  toolbarTitle.setText(businessName!=null&&businessName.trim().length()>0?businessName:getTitle());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mHandler != null) {
				// Removing the pending runnable stops the flag reset from running after
				// destruction.
				mHandler.removeCallbacks(mRunnable);
			}
		}catch (Exception e){

		}
		prefs.clearData("mSearchText");
	}

	@SuppressLint("RestrictedApi")
	@Override
	public void onGridLoad() {
		// Callback from the grid fragment; the icon shows list, the view a tap would switch to.
		if (channelChanger != null) {
			channelChanger.setImageResource(R.drawable.ic_channel_list);
		}

	}
	@SuppressLint("RestrictedApi")
	@Override
	public void onListLoad() {
		// Callback from the list fragment; the icon shows grid, the view a tap would switch to.
		if (channelChanger != null) {
			channelChanger.setImageResource(R.drawable.ic_channel_grid);
		}


	}

	@Override
	public void noChannels() {
		// Hides the toggle but leaves isChannels unchanged.
		if (channelChanger != null) {
			channelChanger.setVisibility(View.GONE);
		}
	}
	@Override
	public void isChannels() {
		// Once set, the flag stays true for this instance and makes back navigation show the
		// toggle again.
		isChannels=true;
		channelChanger.setVisibility(View.VISIBLE);
	}
	/**
	 * Inserts two rows with the same GMT start time, business id and sign-in flag, differing only
	 * in name (VISIT_ORGANIZATION and VIEW_ORGANIZATION).
	 */
	private void updateBusinessActivityData(){
		ActivityData act = new ActivityData();
		act.setStartTime(DateFormatUtils.getInstance().getGMTTime());
		act.setName("VISIT_ORGANIZATION");
		act.setBusinessId(BusinessContext.getInstance().getLaunchedBusinessId());
		act.setIsAuthenticated(ConsumerAccountContext.getInstance().isAuthendicated());
		DatabaseContext.getInstance().getDaoSession().getActivityDataDao().insert(act);

		ActivityData data = new ActivityData();
		data.setStartTime(DateFormatUtils.getInstance().getGMTTime());
		data.setName("VIEW_ORGANIZATION");
		data.setBusinessId(BusinessContext.getInstance().getLaunchedBusinessId());
		data.setIsAuthenticated(ConsumerAccountContext.getInstance().isAuthendicated());
		DatabaseContext.getInstance().getDaoSession().getActivityDataDao().insert(data);


	}

	@Override
	public void onSuccess(RestApiResult restApiResult, JsonObject obj) {
		// Only an ApplicationsResponse is stored, since instanceof is also false for null. Any
		// other result type is ignored.
		if(restApiResult != null && restApiResult instanceof ApplicationsResponse) {
			BusinessContext.getInstance().setAppFavoritesList(((ApplicationsResponse) restApiResult).getvPubs());
		}
	}

	/**
	 * Expects a body shaped as {"status": {responseCode, responseTitle, responseMessage}}. A
	 * missing key or a null body throws, is caught and printed, and no snackbar appears.
	 */
	@Override
	public void onError(ResponseBody responseBody, JSONObject body) {
		try {
			JSONObject jsonObjectStatus = body.getJSONObject("status");
			jsonObjectStatus.getString("responseCode");
			jsonObjectStatus.getString("responseTitle");
			String msg = jsonObjectStatus.getString("responseMessage");

			// setDuration(3000) replaces LENGTH_LONG, so the message shows for 3000 ms.
			Snackbar snackbar =Snackbar.make(findViewById(android.R.id.content),
					msg, Snackbar.LENGTH_LONG).setDuration(3000);
			snackbar.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private TextView toolbarTitle;
	/**
	 * Set only by isChannels(); read by onBackPressed and canFinish to decide whether to show the
	 * toggle again.
	 */
	private boolean isChannels=false;
	/**
	 * Mirrors the FROM_VPUB extra read in onCreate, which onBackPressed checks.
	 */
	public boolean isFromvPub() {
		return isFromvPub;
	}

	public void setFromvPub(boolean fromvPub) {
		isFromvPub = fromvPub;
	}

	private boolean isFromvPub;

	/**
	 * Ignored for null or empty input, and before onCreate has set toolbarTitle. Otherwise it
	 * updates the static name so that onResume keeps showing it, applying the same lock-prefix
	 * rule as onCreate.
	 */
	public void setBusiessName(String business){
		if(business!=null && !business.isEmpty() && toolbarTitle!=null) {
			businessName = business;
			if (!CoreContext.getInstance().isAuthendicated() && BusinessContext.getInstance().isLockedOrganization()) {
				toolbarTitle.setText(businessName != null && businessName.trim().length() > 0 ? Html.fromHtml("&#128274;" + businessName) : Html.fromHtml("&#128274;" + getTitle()));
			} else
				toolbarTitle.setText(businessName != null && businessName.trim().length() > 0 ? businessName : getTitle());
		}
	}
}
