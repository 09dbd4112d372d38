/*
 * Shows the list of businesses for the user's location, plus a search over it, by swapping a grid
 * fragment and a search fragment in the mainContent container while a shimmer placeholder runs.
 * The refresh, resume, menu and IME paths all go through launchBusiness with a text key. That
 * method either starts a REST fetch, whose answer arrives in onSuccess, onFailure or onError, or
 * reuses the list cached in the BusinessContext singleton. onSuccess may skip the list entirely: a
 * passkey match opens a business or channel, and a lone business outside search and home-button
 * flows is opened directly through its channels and apps. State is shared through singletons such
 * as BusinessContext, ChannelContext and SessionContext, plus the isSearchOpened flag and the
 * fragment chosen before the request. Launching an app runs a launcher task whose callback either
 * calls Utils.handlePrevPubLunch or, for journal apps without a signed-in consumer, goes through a
 * login screen and resumes in onActivityResult.
 */
package com.ralravo.android.application.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.R;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.atom.AtomContext;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.BusinessListResult;
import com.ralravo.android.application.business.rest.api.BusinessRestApiClient;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.business.rest.domainmodel.Business;
import com.ralravo.android.application.channel.ChannelContext;
import com.ralravo.android.application.channel.rest.Channel;
import com.ralravo.android.application.config.Utilities;
import com.ralravo.android.application.config.Utils;
import com.ralravo.android.application.dataservices.ViewCallback;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.ui.asynctask.BusinessLauncherTask;
import com.ralravo.android.application.ui.asynctask.JournalLauncherTask;
import com.ralravo.android.application.ui.fragment.AppItemFragment;
import com.ralravo.android.application.ui.fragment.Nav_Fragment;
import com.ralravo.android.application.ui.fragment.Nav_Search_Fragment;
import com.ralravo.android.application.ui.googlelogin.GoogleLoginContext;
import com.ralravo.android.application.ui.interfaces.BusinessRefreshHandler;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.application.ui.widgets.GlobalSharedPrefs;
import com.ralravo.android.application.ui.widgets.OpenVPubDialog;
import com.ralravo.android.catalog.CatalogsContext;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.consumeraccount.domainmodel.Subscription;
import com.ralravo.android.contacts.ContactsContext;
import com.ralravo.android.core.CoreContext;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.fs.notification.NotificationUtils;
import com.ralravo.android.location.LocationContext;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.rest.RestApiResult;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.sybetix.android.database.utis.ApplicationPreferenceDBUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * The REST client calls back into onSuccess, onFailure and onError because launchBusiness passes
 * this activity to fetchOrganizations; fragments reach it through onDataReceive and onRefresh.
 */
public class BusinessListActivity extends BaseNavigationActivity implements ViewCallback,BusinessRefreshHandler,ResponseHandler {

    /**
     * True while the search toolbar is open; a Nav_Search_Fragment is only put on screen when this
     * is set, so search results arriving after the search is closed are not shown.
     */
    private boolean isSearchOpened = false;
    private EditText searchBox;
    private ImageView clearSearch;
    private MenuItem firstSearchItem;
    private MenuItem closePage;
    private MenuItem mSearchItem;
    private Toolbar searchToolbar;
    private ShimmerFrameLayout mShimmerViewContainer;
    private GlobalSharedPrefs prefs;

    private boolean isForMultiServer;
    /**
     * Fragment chosen by the last launchBusiness that made a request; onSuccess checks its type to
     * decide which fragment to load, since the response itself carries no such hint.
     */
    private Fragment currentFrag;
    private ProgressDialog mProgressDialog;
    /**
     * Static so other classes can check whether this screen is between onStart and onStop without
     * holding a reference to it.
     */
    public static boolean active = false;

    private MenuItem searchItem;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity; here it times the double back press.
     */
    private Handler mHandler = new Handler();
    public static final String ACTIVE_SEARCH = "mActiveSearch";
    /**
     * Set by the first back press and cleared by mRunnable 2000 ms later; a second press while it
     * is true sends the user to the home screen.
     */
    private boolean doubleBackToExitPressedOnce;
    /**
     * Last list read from BusinessContext: the search list when businessSearch is set, the full
     * list otherwise.
     */
    private ArrayList<Business> list = null;
    /**
     * Static gate for the search menu item; it becomes true after a BusinessListResult arrives in
     * onSuccess or after onRefresh, and nothing in this class sets it back to false.
     */
    public static boolean allowSearch;
    private HandleSearch mHandleSerach;
    /**
     * Callback contract for a search listener, covering text changes and a refreshed list; the
     * activity keeps the instance given to setSearchListener and hands it back through
     * getSearchListener.
     */
    public interface HandleSearch{
        void onTextChange(String txt);
        void refresh(ArrayList<Business> businessList);
    }

    /**
     * Wires the toolbar title, the collapsible search toolbar, its clear button and its IME
     * action, then starts the shimmer; no list is fetched here, because onResume does that while
     * mainContent is still empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setActivity(this);
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.screen_businesslist);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        // Appending an empty string turns the CharSequence resource into a plain String.
        toolbarTitle.setText(getResources().getText(R.string.app_title) + "");
        prefs = new GlobalSharedPrefs(this);
        mProgressDialog = new ProgressDialog(this);
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        searchToolbar = (Toolbar) findViewById(R.id.toolbar_search_handler);
        searchToolbar.setNavigationIcon(null);
        searchBox = (EditText) searchToolbar.findViewById(R.id.etSearchToolbar);
        clearSearch = (ImageView) searchToolbar.findViewById(R.id.ivClearSearchText);
        // The clear button only empties the box; the TextWatcher below then hides the button
        // because the length drops to zero.
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBox.setText("");
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the clear button only while there is text to clear.
                if(charSequence.length()>0){
                    clearSearch.setVisibility(View.VISIBLE);
                }else{
                    clearSearch.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for any other action, or when offline, leaves the key event to
                // the default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!AppSettings.getInstance().isNetworkAvailable(BusinessListActivity.this)) {
                        Snackbar.make(findViewById(android.R.id.content),
                                "No network connection", Snackbar.LENGTH_LONG).setDuration(3000).show();
                        handled = false;
                        if(v!=null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    } else {
                        // Touches are blocked until enableScreen runs. That happens in onSuccess,
                        // onFailure, onError or onStop, or in launchBusiness when no request is made.
                        disableScreen();
                        // Trimming makes a blank query count as no query: "  tea " is sent as
                        // "tea" and sets businessSearch, while "   " becomes "" and falls back to
                        // the full list.
                        String contents = searchBox.getText().toString().trim();
                        if(contents.length()>0) {
                            launchBusiness(contents, new Nav_Search_Fragment());
                        }else{
                            launchBusiness("", new Nav_Search_Fragment());
                        }
                        handled = true;
                        // hide virtual keyboard
                        if(v!=null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }

                }
                return handled;
            }
        });
        // The placeholder stays on until a fragment is loaded or a request ends in onSuccess,
        // onFailure or onError.
        mShimmerViewContainer.startShimmer();

    }



    /**
     * Keeps references to the search and close items because the two click listeners and doReset
     * toggle their visibility; doReset therefore needs this method to have run first.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        firstSearchItem  = menu.findItem(R.id.action_search);
        firstSearchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Search opens only after a list response or a refresh has set allowSearch. The
                // box text is sent untrimmed, so spaces alone still count as a search key here.
                if(allowSearch){
                    firstSearchItem.setVisible(false);
                    closePage.setVisible(true);
                    searchToolbar.setVisibility(View.VISIBLE);
                    isSearchOpened = true;
                    launchBusiness(searchBox.getText().toString(),new Nav_Search_Fragment());
                }

                return true;
            }
        });
        closePage = menu.findItem(R.id.action_close);
        closePage.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Closing hides the search toolbar and keyboard, clears the query and returns to
                // the main grid; with an empty key and a loaded list, launchBusiness shows the
                // grid without a request.
                searchToolbar.setVisibility(View.GONE);
                View v = findViewById(R.id.action_close);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                closePage.setVisible(false);
                firstSearchItem.setVisible(true);
                isSearchOpened = false;
                searchBox.setText("");
                launchBusiness("",new Nav_Fragment());


                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    private boolean isRtl(Resources resources) {
        return true;
    }


    /**
     * Reads one color attribute from the context's theme, returning 0 when the attribute has no
     * color; the TypedArray is recycled because obtained arrays must be released after use.
     */
    private static int getThemeColor(@NonNull Context context, int id) {
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(new int[] { id });
        int result = a.getColor(0, 0);
        a.recycle();
        return result;
    }


    /**
     * Chooses between a network fetch and cached data. A request is made when key is non-empty (a
     * search) or when the full list has not been loaded yet. Otherwise touches are re-enabled and
     * the fragment is shown at once from the cache. Example: key "" with isBusinessLoaded true and
     * a Nav_Fragment loads the grid without any call.
     */
    private void launchBusiness(String key, Fragment fragment){
        BusinessContext.getInstance().businessSearch = key != null && key.length() > 0;
        if(BusinessContext.getInstance().businessSearch || !BusinessContext.getInstance().isBusinessLoaded) {
            // Remembered so onSuccess knows which fragment to show when the answer arrives.
            currentFrag = fragment;
            if (!AppSettings.getInstance().isNetworkAvailable(this)) {
                Snackbar.make(findViewById(android.R.id.content),
                        "No network connection", Snackbar.LENGTH_LONG).setDuration(3000).show();
            } else {
                BusinessRestApiClient client = new BusinessRestApiClient();
                // Passes this activity as the callback, so the result arrives in onSuccess,
                // onFailure or onError.
                client.fetchOrganizations(LocationSessionUtils.getConsumerLocationInfo(), this, key);
            }
        }else{
            enableScreen();
            if(fragment instanceof Nav_Fragment){
                loadMainFragment();
            }else if( fragment instanceof Nav_Search_Fragment && isSearchOpened){
                loadSearchFragment();
            }
        }
    }

    /**
     * Picks the search list or the full list from BusinessContext by the businessSearch flag, then
     * reloads the fragment matching the given one's type; no request is made here.
     */
    @Override
    public void onDataReceive(Fragment fragment){
        if(BusinessContext.getInstance().businessSearch){
            list = (ArrayList<Business>)BusinessContext.getInstance().getSearchBusinessList();
        }else{
            list = (ArrayList<Business>)BusinessContext.getInstance().getBusinessList();
        }
        if(fragment instanceof Nav_Fragment){
            loadMainFragment();
        }else if( fragment instanceof Nav_Search_Fragment && isSearchOpened){
            loadSearchFragment();
        }

    }

    /**
     * Replaces mainContent with a fresh Nav_Fragment under tag GRID_FRAG, the tag that
     * isGridActive and onActivityResult look up. A failed commit, for instance after state has
     * been saved, is only printed, and the shimmer is stopped either way so the placeholder does
     * not stay up.
     */
    private void loadMainFragment(){
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.mainContent, new Nav_Fragment(),"GRID_FRAG").commit();
        }catch (Exception e){e.printStackTrace();}
        mShimmerViewContainer.stopShimmer();
        mShimmerViewContainer.setVisibility(View.GONE);
    }

    /**
     * Same steps as loadMainFragment, for a Nav_Search_Fragment under tag SEARCH_FRAG.
     */
    private void loadSearchFragment(){
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.mainContent, new Nav_Search_Fragment(),"SEARCH_FRAG")
                    .commit();
        }catch (Exception e){e.printStackTrace();}
        mShimmerViewContainer.stopShimmer();
        mShimmerViewContainer.setVisibility(View.GONE);
    }
    /**
     * Clears the search text, unlocks the search menu and reloads with an empty key; that makes
     * businessSearch false, so the server is asked again only if the full list was never stored.
     */
    @Override
    public void onRefresh(Fragment fragment) {
        if(searchBox!=null) {
            searchBox.setText("");
        }
        allowSearch = true;
        launchBusiness("", fragment);
    }

    public HandleSearch getSearchListener() {
        return mHandleSerach;
    }

    public void setSearchListener(HandleSearch mHandleSerach) {
        this.mHandleSerach = mHandleSerach;
    }

    /**
     * Sign-in request codes from the base class are forwarded to super only with RESULT_OK; other
     * results for them are dropped here. The remaining codes are handled locally.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == SIGNIN_REQUEST_CODE_BASE && resultCode==RESULT_OK){
            super.onActivityResult(requestCode,resultCode,data);

        } else  if(requestCode == PLAYLIST_SIGNIN_REQUEST_CODE_BASE && resultCode==RESULT_OK){
            super.onActivityResult(requestCode,resultCode,data);

        }else if(requestCode == PROCEDURES_SIGNIN_REQUEST_CODE_BASE && resultCode==RESULT_OK){
            super.onActivityResult(requestCode,resultCode,data);

        }else if(requestCode == FAVORITE_SIGNIN_REQUEST_CODE_BASE && resultCode==RESULT_OK){
            super.onActivityResult(requestCode,resultCode,data);

        }else if(requestCode == (ATTACHMENT_SIGNIN_REQUEST_CODE_BASE) && resultCode==RESULT_OK){
            super.onActivityResult(requestCode,resultCode,data);

        }else if(requestCode == (ATTACHMENT_SIGNIN_REQUEST_CODE_BASE_QA) && resultCode==RESULT_OK){
            super.onActivityResult(requestCode,resultCode,data);

        }else if(requestCode == 99 ) {
            if(resultCode==RESULT_OK){

                Nav_Fragment navFrag = (Nav_Fragment)
                        getSupportFragmentManager().findFragmentByTag("GRID_FRAG");
                if(navFrag!=null && navFrag.isVisible())
                    launchBusiness("" ,new Nav_Fragment());
                else
                    launchBusiness("" ,new Nav_Search_Fragment());
            }

        } else if (requestCode == SIGNIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // Stays null when no consumer is loaded; handlePrevPubLunch receives it as is.
            List<Subscription> subscriptions = null;
            // The app saved in Utilities is relaunched only if the Google sign-in reported
            // success.
            if(GoogleLoginContext.getInstance().isSignInSuccess()) {
                if (ConsumerAccountContext.getInstance().getConsumer() != null) {
                    subscriptions = ConsumerAccountContext.getInstance().getConsumer().getSubscription();
                }
                Application app = Utilities.getInstance().getmCurrentvPub();

                Utils.handlePrevPubLunch(this, app, subscriptions, false);
            }

        }
        else if (requestCode == OpenVPubDialog.OPEN_JOURNAL_KEY && resultCode == Activity.RESULT_OK) {

            // The app was stored by AppLaunchAsyncResponse before it started the login screen with
            // this request code; the steps below repeat its signed-in journal path.
            Application app = Utilities.getInstance().getmCurrentvPub();

            SessionContext.getInstance().setAppCode(app.getSecret());

            // Module contexts are reset so the journal starts without state left over from the
            // previous app.
            CoreSettings.APP_NAME = app.getName();
            LocationContext.getInstance().reset();
            CatalogsContext.getInstance().reset();
            AtomContext.getInstance().reset();
            BusinessContext.getInstance().setLaunchedAppId(String.valueOf(app.getId()));
            BusinessContext.getInstance().setLaunchedAppName(String.valueOf(app.getName()));
            new JournalLauncherTask(this, app).execute();

        }
    }



    @Override
    public void onStart() {
        super.onStart();
        // Lets other code reading the static flag know this screen is visible.
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
        // Clears the touch block here so the window is not left untouchable when the activity
        // stops before a request returns.
        enableScreen();
    }

    /**
     * An empty mainContent means no fragment has been shown yet. Offline, the fragment is built
     * straight away from whatever is cached; online, launchBusiness fetches only if the full list
     * is not loaded. The login check below reloads again, and with an empty key that reaches the
     * server only when isBusinessLoaded is false.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.mainContent);
        if(f == null) {
            if (!AppSettings.getInstance().isNetworkAvailable(this)) {
                if(isSearchOpened){
                    loadSearchFragment();
                }else{
                    loadMainFragment();
                }

            }else{
                if(isSearchOpened){
                    launchBusiness("" ,new Nav_Search_Fragment());
                }else{
                    launchBusiness("" ,new Nav_Fragment());
                }

            }
        }

        if(BusinessContext.getInstance().loginStatusUpdate && CoreContext.getInstance().isAuthendicated()){
            if(isSearchOpened){
                launchBusiness("" ,new Nav_Search_Fragment());
            }else{
                launchBusiness("" ,new Nav_Fragment());
            }
        }
    }

    /**
     * The grid counts as active only if the GRID_FRAG fragment exists and is visible, not merely
     * added.
     */
    @Override
    boolean isGridActive(){
        Nav_Fragment myFragment = (Nav_Fragment)
                getSupportFragmentManager().findFragmentByTag("GRID_FRAG");
       return myFragment != null && myFragment.isVisible();
    }
    /**
     * Returns the screen to the main grid with the search closed and emptied. It dereferences both
     * menu items, so it must not run before onCreateOptionsMenu.
     */
    @Override
      void doReset(){
        closePage.setVisible(false);
        firstSearchItem.setVisible(true);
        searchBox.setText("");
        searchToolbar.setVisibility(View.GONE);
        isSearchOpened = false;
        launchBusiness("" ,new Nav_Fragment());

    }



    /**
     * Reloads the main grid whatever the permission result was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        launchBusiness("" ,new Nav_Fragment());
    }
    /**
     * Two presses within 2000 ms send the user to the home screen through an ACTION_MAIN and
     * CATEGORY_HOME intent; the first press only arms the flag and shows a toast.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (doubleBackToExitPressedOnce) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();

        // mRunnable clears the flag after two seconds, so a later single press starts the count
        // again.
        mHandler.postDelayed(mRunnable, 2000);


    }
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            doubleBackToExitPressedOnce = false;
        }
    };
    /**
     * Removes a pending flag reset so the queued runnable, which holds this activity, is dropped
     * from the queue.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        try {
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);

            }
        }catch (Exception e){
        }
    }
    /**
     * Handles the business-list response. Results other than BusinessListResult change nothing,
     * but touches are still re-enabled and the shimmer stopped at the end; a null result shows a
     * generic toast.
     */
    @Override
    public void onSuccess(RestApiResult restApiResult, JsonObject rootObj) {
        if(restApiResult!=null) {
            if (restApiResult instanceof BusinessListResult) {
                allowSearch = true;
                ChannelContext.getInstance().setFromChannelSummary(false);
                // A passkey match skips the list and launches the first business returned. A
                // channel passkey match stores the first business's sign-in flag as the
                // locked-organization flag and opens its channel.
                if (((BusinessListResult) restApiResult).isPasskeyMatched()) {
                    launchBusiness(((BusinessListResult) restApiResult).getBusinessList().get(0), this);
                }else  if (((BusinessListResult) restApiResult).isChannelPasskeyMatched()) {
                    if(((BusinessListResult) restApiResult).getBusinessList().size()>0) {
                        BusinessContext.getInstance().setLockedOrganization(((BusinessListResult) restApiResult).getBusinessList().get(0).getSigninEnabled());
                        launchChannel(((BusinessListResult) restApiResult).getBusinessList().get(0).getChannelId());

                    }
                    }else
                if(((BusinessListResult)restApiResult).getBusinessList().size()==1 && !BusinessContext.getInstance().homeButtonClicked && !BusinessContext.getInstance().businessSearch){
                    // Reached when the response holds exactly one business, outside a search and
                    // not after the home button, so that business opens directly instead of as a
                    // one-item list. Example: one business in a normal load goes here, while one
                    // hit for a search goes to the list branch below.
                    BusinessContext.getInstance().setBusinessList(((BusinessListResult)restApiResult).getBusinessList());
                    BusinessContext.getInstance().setLaunchedBusinessName(((BusinessListResult) restApiResult).getBusinessList().get(0).getLabel());
                    BusinessContext.getInstance().setLaunchedBusinessId(String.valueOf(((BusinessListResult) restApiResult).getBusinessList().get(0).getId()));
                    ChannelContext.getInstance().setLaunchedBusinessId( String.valueOf(((BusinessListResult) restApiResult).getBusinessList().get(0).getId()));
                    prefs.setData("launchedBusinessId",String.valueOf(((BusinessListResult) restApiResult).getBusinessList().get(0).getId()));

                    // A business with channels is opened through its apps; one without channels
                    // goes straight to BusinessTabActivity with channels hidden.
                    if(((BusinessListResult)restApiResult).getBusinessList().get(0).getChannelSummary().size()>0) {
                        prefs.setBooleanData("singleBusinessWIthSingleVpub",false);
                        prefs.setBooleanData("singleBusinessWIthMultiVpub",true);
                        ChannelContext.getInstance().setChannels(null);
                        BusinessContext.getInstance().setBrowseAllvPubsList(null);
                        ChannelContext.getInstance().setChannels(((BusinessListResult)restApiResult).getBusinessList().get(0).getChannelSummary());
                        // Apps are collected by id across all channels so an app listed in several
                        // channels counts once. Example: channels A and B both listing app 7 give
                        // a map of size 1, and app 7 is launched directly.
                        HashMap<Long,Application> idAppMap = new HashMap<>();
                        // For an anonymous user on a business without sign-in, each app with no
                        // stored subscription preference is subscribed to notifications and saved
                        // as true, so the next load finds a value and does not subscribe again.
                        if(!ConsumerAccountContext.getInstance().isAuthendicated() && !((BusinessListResult) restApiResult).getBusinessList().get(0).getSigninEnabled()){
                            List<Channel> channels =((BusinessListResult) restApiResult).getBusinessList().get(0).getChannelSummary();
                            for(Channel channel:channels){
                                List<Application> apps = channel.getApplications();
                                for(Application app:apps){
                                    if(!idAppMap.containsKey(app.getId())){
                                        idAppMap.put(app.getId(),app);
                                    }
                                    // isSubscribed yields a nullable Boolean: null means no choice
                                    // has been stored yet, and a stored false is left untouched.
                                    if(ApplicationPreferenceDBUtils.isSubscribed(app.getId())==null){
                                        NotificationUtils.subscribe(String.valueOf(app.getId()));
                                        ApplicationPreferenceDBUtils.saveSubscribePreference(app.getId(),true);
                                    }else if(ApplicationPreferenceDBUtils.isSubscribed(app.getId())){
                                    }
                                }
                            }

                        }else{
                            List<Channel> channels =((BusinessListResult) restApiResult).getBusinessList().get(0).getChannelSummary();
                            for(Channel channel:channels){
                                List<Application> apps = channel.getApplications();
                                for(Application app:apps){
                                    if(!idAppMap.containsKey(app.getId())){
                                        idAppMap.put(app.getId(),app);
                                    }
                                }
                            }
                        }
                        ChannelContext.getInstance().setFromChannelSummary(true);
                        // One distinct app opens immediately without the home image; several open
                        // the tab screen with it.
                        if(idAppMap.size()==1){
                            AppItemFragment.launchApp(idAppMap.values().toArray(new Application[0])[0],this);
                            prefs.setBooleanData("isHomeImageRequired",false);

                        }else{

                            startActivity(new Intent(this, BusinessTabActivity.class));
                            prefs.setBooleanData("isHomeImageRequired",true);

                        }
                    }else{
                        prefs.setBooleanData("singleBusinessWIthSingleVpub",false);
                        prefs.setBooleanData("singleBusinessWIthMultiVpub",true);
                        prefs.setBooleanData("isHomeImageRequired",true);
                        ChannelContext.getInstance().setChannels(null);
                        BusinessContext.getInstance().setBrowseAllvPubsList(null);
                        ChannelContext.getInstance().setChannelHidden(true);
                        ChannelContext.getInstance().setFromChannelSummary(true);

                        startActivity(new Intent(this, BusinessTabActivity.class));

                    }



                } else{
                    // Normal list path: the flags record that this is not a single-business
                    // launch, and homeButtonClicked is cleared so the next one-business response
                    // may open directly again.
                    prefs.setBooleanData("singleBusinessWIthSingleVpub",false);
                    prefs.setBooleanData("singleBusinessWIthMultiVpub",false);
                    prefs.setBooleanData("isHomeImageRequired",true);
                    if(BusinessContext.getInstance().homeButtonClicked){
                        BusinessContext.getInstance().homeButtonClicked = false;
                    }

                    // Search results and the full list are stored separately; only the full list
                    // sets isBusinessLoaded, so a later empty-key launchBusiness can reuse it
                    // without a request.
                    if(BusinessContext.getInstance().businessSearch) {
                        BusinessContext.getInstance().setSearchBusinessList(((BusinessListResult) restApiResult).getBusinessList());

                    }else{
                        BusinessContext.getInstance().setBusinessList(((BusinessListResult) restApiResult).getBusinessList());
                        BusinessContext.getInstance().isBusinessLoaded = true;
                    }
                    if(BusinessContext.getInstance().businessSearch){
                        list = (ArrayList<Business>)BusinessContext.getInstance().getSearchBusinessList();
                    }else{
                        list = (ArrayList<Business>)BusinessContext.getInstance().getBusinessList();
                    }
                    // currentFrag was set by the launchBusiness call that issued this request.
                    if(currentFrag instanceof Nav_Fragment){
                        loadMainFragment();
                    }else if(currentFrag instanceof Nav_Search_Fragment && isSearchOpened){
                        loadSearchFragment();
                    }

                }

            }
        }else{
            Toast.makeText(this,"We are facing some unexpected issues! please re-try after sometimes",Toast.LENGTH_LONG).show();
        }
        // Runs after all branches, undoing disableScreen from the IME search action.
        enableScreen();
        if(mShimmerViewContainer!=null){
            mShimmerViewContainer.stopShimmer();
            mShimmerViewContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Transport-level failure of the request: touches come back, the shimmer stops and a generic
     * toast is shown, while cached lists and flags stay as they were.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        enableScreen();
        if(mShimmerViewContainer!=null){
            mShimmerViewContainer.stopShimmer();
            mShimmerViewContainer.setVisibility(View.GONE);
        }
        Toast.makeText(this,"We are facing some unexpected issues! please re-try after sometimes",Toast.LENGTH_LONG).show();
    }

    /**
     * Opens one business as an app. Search texts and module contexts are cleared first so nothing
     * from the last app carries over. An Application is built from the business fields, and
     * BusinessLauncherTask runs with AppLaunchAsyncResponse as its callback. The launched app id
     * is cleared here and set again in launchFinish; the business id and name are recorded in
     * contexts and preferences.
     */
    private void launchBusiness(Business business,Activity act) {
        BusinessContext.getInstance().setLaunchedAppId(null);
        LocationContext.getInstance().setSearchText("");
        ApplicationContext.getInstance().setFeatureSearchText("");
        ApplicationContext.getInstance().getFeatureSearchList().clear();
        ContactsContext.getInstance().reset();
        LocationContext.getInstance().reset();
        CatalogsContext.getInstance().reset();
        AtomContext.getInstance().reset();
        Application app = new Application();
        app.setId(business.getApplicationId());
        app.setSecret(business.getAppCode());
        app.setLabel(business.getLabel());
        app.setName(business.getName());
        app.setAppType(business.getAppType());
        app.setLock(business.getApplicationLock());
        app.setSigninEnabled(business.getSigninEnabled());
        BusinessLauncherTask launcherTask =new BusinessLauncherTask(act, new AppLaunchAsyncResponse(app));
        launcherTask.execute();
        BusinessContext.getInstance().procedureEnabled = business.isProcedureEnabled();
        BusinessContext.getInstance().setLaunchedAppId(null);
        BusinessContext.getInstance().setLaunchedBusinessId(String.valueOf(business.getId()));
        ChannelContext.getInstance().setLaunchedBusinessId( String.valueOf(business.getId()));
        prefs.setData("launchedBusinessId",String.valueOf(business.getId()));

        BusinessContext.getInstance().setLaunchedBusinessName(String.valueOf(business.getLabel()));
    }

    /**
     * Carries the app into the launcher task's completion callback. launchFinish stores its code,
     * type, id and name in SessionContext and BusinessContext, then routes journal apps through
     * the sign-in check and other types to Utils.handlePrevPubLunch.
     */
    class AppLaunchAsyncResponse implements BusinessLauncherTask.BusinessAsyncResponse {
        private Application app;

        public AppLaunchAsyncResponse(Application app) {
            this.app = app;
        }

        @Override
        public void launchFinish() {

            SessionContext.getInstance().setAppCode(app.getSecret());
            SessionContext.getInstance().setAppType(app.getAppType());


            BusinessContext.getInstance().setLaunchedAppId(String.valueOf(app.getId()));
            BusinessContext.getInstance().setLaunchedAppName(app.getName());

            // A VJOURNAL app needs a signed-in consumer. Without one, the app is stored in
            // Utilities and the login screen is started with request code OPEN_JOURNAL_KEY. onActivityResult
            // then repeats the journal launch for that stored app.
            if(app.getAppType().equals("VJOURNAL")){

                if(ConsumerAccountContext.getInstance().isAuthendicated()){

                    SessionContext.getInstance().setAppCode(app.getSecret());

                    CoreSettings.APP_NAME = app.getName();
                    LocationContext.getInstance().reset();
                    CatalogsContext.getInstance().reset();
                    AtomContext.getInstance().reset();
                    BusinessContext.getInstance().setLaunchedAppId(String.valueOf(app.getId()));
                    BusinessContext.getInstance().setLaunchedAppName(String.valueOf(app.getName()));
                    new JournalLauncherTask(BusinessListActivity.this, app).execute();

                }else{
                    Utilities.getInstance().setmCurrentvPub(app);
                    startActivityForResult(new Intent(BusinessListActivity.this, Login_New_Activity.class), OpenVPubDialog.OPEN_JOURNAL_KEY);

                }

            }else {
                // Left null when no consumer is loaded, as in the sign-in result path.
                List<Subscription> subscriptions = null;
                if(ConsumerAccountContext.getInstance().getConsumer() != null) {
                    subscriptions = ConsumerAccountContext.getInstance().getConsumer().getSubscription();
                }

                Utils.handlePrevPubLunch(BusinessListActivity.this, app, subscriptions, false);
            }
        }
    }



    /**
     * Clears the launched app and business ids, then opens ChannelDetailsActivity with the id
     * passed as a long CHANNEL_ID extra.
     */
    private void launchChannel(long channelID) {
        BusinessContext.getInstance().setLaunchedAppId(null);
        BusinessContext.getInstance().setLaunchedBusinessId(null);
        Intent intent = new Intent(this, ChannelDetailsActivity.class);
        intent.putExtra("CHANNEL_ID", channelID);

        startActivity(intent);
    }





    /** Work with IME related stuff
     */
    public static void hideKeyboard(Activity activity) {
        // Static, so callers only need an Activity rather than this screen.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Handles an error body from the server. Touches and shimmer are restored before parsing, so a
     * malformed body cannot leave the screen blocked. Only responseMessage from the status object
     * is shown; if rootObj is null or a key is missing, the exception is printed and no message
     * appears.
     */
    @Override
    public void onError(ResponseBody restApiResult, JSONObject rootObj) {
        enableScreen();
        if(mShimmerViewContainer!=null){
            mShimmerViewContainer.stopShimmer();
            mShimmerViewContainer.setVisibility(View.GONE);
        }
        try {
            JSONObject jObj = rootObj.getJSONObject("status");
            String responseCode = jObj.getString("responseCode");
            String responseTitle = jObj.getString("responseTitle");
            String errorMsg = jObj.getString("responseMessage");

            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), errorMsg, Snackbar.LENGTH_LONG)
                    .setDuration(3000);
            snackbar.show();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches until enableScreen clears the flag.
     */
    private void disableScreen() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Clearing the flag when it is not set has no effect, so callers may call this repeatedly.
     */
    private void enableScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

}
