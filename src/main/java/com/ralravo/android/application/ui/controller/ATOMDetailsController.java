/*
 * Shows one stored item (an ATOM) on a details screen: its summary or HTML description in a web
 * view, its images in an auto-scrolling pager, and a button that adds it to a playlist. The item
 * and its module are read from the database using the ids in the launching intent's extras, and
 * rebindFieldsToUI redraws the screen through updateData. When an item has no description yet,
 * updateData animates a dot placeholder on a DummyDataThread, and that thread starts a
 * LoadAtomAsync fetch. The fetch calls the REST API, downloads the HTML content, stores it as the
 * description and rebinds. Swipes move to the item's next or previous neighbour when the module's
 * navigation flag allows it, fetching the neighbour when it is not stored. Each time the shown
 * item changes, view-time tracking on the hosting activity is reset through startItemActivity.
 */
package com.ralravo.android.application.ui.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.R;
import com.ralravo.android.application.atom.rest.ATOMResult;
import com.ralravo.android.application.atom.rest.api.ATOMRestApiClient;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.ui.OffLineUtils;
import com.ralravo.android.application.ui.activity.RalravoActivityBase;
import com.ralravo.android.application.ui.activity.DashboardActivity;
import com.ralravo.android.application.ui.activity.Login_New_Activity;
import com.ralravo.android.application.ui.widgets.AddToPLDialog;
import com.ralravo.android.application.ui.widgets.AtomImagePagerAdapter;
import com.ralravo.android.application.ui.widgets.RalravoWebView;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.consumeraccount.IConsumerAccountConstants;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.core.net.RemoteMethodHttpErrorException;
import com.ralravo.android.core.ui.RalravoActivity;
import com.ralravo.android.core.ui.UIUtils;
import com.ralravo.android.core.ui.widgets.VideoEnabledWebChromeClient;
import com.ralravo.android.core.util.WebUtils;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.api.InitializationApi;
import com.ralravo.android.services.business.rest.RestApiInvocationException;
import com.ralravo.android.services.business.rest.RestApiResponseStatus;
import com.ralravo.android.services.business.rest.RestParserException;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.ARS;
import com.sybetix.android.database.model.ATOM;
import com.sybetix.android.database.model.Application;
import com.sybetix.android.database.model.Element;
import com.sybetix.android.database.model.Module;
import com.sybetix.android.database.utis.ATOMDBUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ATOMDetailsController extends RalravoControllerBase {

    /**
     * The item currently displayed; swipes and finished fetches replace it, and updateData reloads
     * it from the database on every rebind.
     */
    private ATOM atom;
    private TextView summaryView, dummyView;
    private ViewPager imageSlider;
    private RalravoWebView description;
    private Timer scrollTimer;
    private TextView moduleTitleView;
    private Module module;
    /**
     * Pager page saved by disengage, so that engage and a link launch can reopen the slider on the
     * same image.
     */
    private int lastViewedImge;
    /**
     * Read once in initialize from the module's ARS settings; swipes are ignored while it is
     * false.
     */
    private boolean navigationEnabled;
    /**
     * The most recent placeholder thread; updateData keeps it so it can cancel its pending fetch
     * before starting a new one.
     */
    private DummyDataThread timerTask;
    private ImageView add;
    private Activity activity;
    /**
     * Set when the item comes from the intent's id through launchFromLink, so the next finished
     * fetch also sets up the image slider; that fetch then clears it.
     */
    private boolean isFromLink = false;

    /**
     * Set by a fetch once the network is available, so that a rebind with no item does not call
     * launchFromLink again.
     */
    private boolean isLinkFetched = false;

    /**
     * True only during the rebind made by onPostExecute; a DummyDataThread created then takes it
     * as a reason not to fetch.
     */
    private boolean isRebindAfterFetch = false;

    /**
     * Resolves the module and item from the intent before the views are looked up, so the
     * module-title and playlist checks below can use them. The add button's click handler shows an
     * offline message, opens the playlist dialog for a signed-in user, or sends the user to the
     * login screen with a result request.
     */
    public void initialize(final Activity activity, Bundle savedInstanceState) {
        super.initialize(activity, savedInstanceState);
        this.activity = activity;
        module = getModule();
        // The module is read from the MODULE_ID extra, and its ARS settings fix whether swiping is
        // enabled for this screen.
        navigationEnabled = module.getARS().getNavigationEnabled();
        atom = getSelectedATOM();
        // Starts view-time tracking and records the visit only when the item is already stored;
        // otherwise launchFromLink handles it during the first rebind.
        if (atom != null) {
            startItemActivity(atom.getId());
            ((RalravoActivityBase) getActivity()).updateItemVisitActivityData(atom.getId());

        }



        summaryView = (TextView) activity.findViewById(R.id.atom_summary);

        dummyView = (TextView) activity.findViewById(R.id.dummyView);
        description = (RalravoWebView) activity.findViewById(R.id.atom_description);
        imageSlider = (ViewPager) activity.findViewById(R.id.atom_slider);
        moduleTitleView = (TextView) activity.findViewById(R.id.moduleTitle);
        // The module name is shown only when the ARS flag is present and true; a missing module,
        // ARS or flag hides it.
        if (module != null && module.getARS() != null && module.getARS().getModuleNameDisplayEnabled() != null && module.getARS().getModuleNameDisplayEnabled() == true)
            moduleTitleView.setVisibility(View.VISIBLE);
        else
            moduleTitleView.setVisibility(View.GONE);

        add = (ImageView) activity.findViewById(R.id.btnAddToPlaylist);


        // Tints the add icon with the configured banner text colour so it matches the banner;
        // without a setting the icon keeps its own colour.
        if (CoreSettings.BANNER_TEXT_COLOR != null)
            add.setColorFilter(Color.parseColor(CoreSettings.BANNER_TEXT_COLOR));

        if (isPlayListEnabled()) {
            add.setVisibility(View.VISIBLE);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (atom != null) {
                        if(!AppSettings.getInstance().isNetworkAvailable(getActivity())) {
                            OffLineUtils.showOfflineMessage(getActivity());
                        }else if (!activity.isFinishing()) {
                            // Dialogs and result requests go through the parent activity when this
                            // screen is hosted inside one.
                            Activity context = activity;
                            if (activity.getParent() != null)
                                context = activity.getParent();
                            // Append parent activity to intent and start with
                            // results
                            final Activity act = context;
                            // Signed-in users get the playlist dialog right away, while the
                            // network check here only decides between the dialog and a toast.
                            if (ConsumerAccountContext.getInstance().isAuthendicated()) {
                                if (AppSettings.getInstance().isNetworkAvailable(context)) {
                                    AddToPLDialog dialog = new AddToPLDialog(atom.getId(),act, "ARS");
                                    dialog.show();
                                } else
                                    Toast.makeText(act, "Please check your network",
                                            Toast.LENGTH_SHORT).show();
                            } else {
                                // Users who are not signed in go to login first; the addToPlayList
                                // extra and request code let the result return to the playlist
                                // flow.
                                Intent intent = new Intent(context,
                                        Login_New_Activity.class);
                                intent.putExtra(
                                        "addToPlayList",
                                        true);
                                context.startActivityForResult(intent,
                                        IConsumerAccountConstants.ADD_TO_PLYLIST_REQUEST_CODE_BASE);
                            }
                        }
                    }

                }
            });
        } else
            add.setVisibility(View.GONE);
    }

    /**
     * Reloads the module from the database and replaces the field with it, so the playlist flag
     * reflects the stored settings; the answer is false when there is no module or no ARS.
     */
    private boolean isPlayListEnabled() {
        if (module != null) {
            module = DatabaseContext.getInstance().getDaoSession().getModuleDao().load(module.getId());
            ARS ars = module.getARS();
            if (ars != null)
                return ars.getPlaylistEnabled();
        }
        return false;
    }


    /**
     * Used when the screen opened on an item id that was not found in the database: it marks the
     * link case, starts tracking for that id and fetches the item.
     */
    private void launchFromLink() {
        if (module != null) {
            Bundle b = getActivity().getIntent().getExtras();
            if (b != null) {
                Long atomId = b.getLong("ATOM_ID");
                if (atomId != null) {
                    isFromLink = true;
                    startItemActivity(atomId);
                    LoadAtomAsync loadAtomAsync = new LoadAtomAsync(atomId);
                    loadAtomAsync.execute();
                }
            }
        }
    }

    /**
     * Rebuilds the image slider each time the controller is engaged, reopening it on the page
     * saved by disengage and restarting auto-scroll.
     */
    @Override
    public void engage() {
        super.engage();
        if (atom != null) {
            List<Element> images = ATOMDBUtils.getImagesForATOM(atom.getId());
            if (imageSlider != null && images != null && images.size() > 0) {

                imageSlider.setVisibility(View.VISIBLE);
                imageSlider
                        .setAdapter(new AtomImagePagerAdapter(this, images));

                // Restores the page that was showing when disengage last ran; it starts at 0.
                imageSlider.setCurrentItem(lastViewedImge);
                // Pages advance every 3600 ms, with the first move 3600 ms after this call.
                initilizeAutoScrolling(imageSlider, images.size(), 3600);
            } else
                imageSlider.setVisibility(View.GONE);
        }

    }

    public void fetchData() {

    }

    private void updateButtons() {

    }

    /**
     * Looks up the ATOM_ID extra in the item table; null when there are no extras or no stored
     * item with that id.
     */
    private ATOM getSelectedATOM() {
        Bundle b = getActivity().getIntent().getExtras();
        if (b != null) {
            Long id = b.getLong("ATOM_ID");
            if (id != null) {
                return DatabaseContext.getInstance().getDaoSession().getATOMDao().load(id);
            }
        }
        return null;
    }

    /**
     * Looks up the MODULE_ID extra, a string id, in the module table; null when there are no
     * extras or no such extra.
     */
    public Module getModule() {
        Bundle b = getActivity().getIntent().getExtras();
        if (b != null) {
            String id = b.getString("MODULE_ID");
            if (id != null) {
                return DatabaseContext.getInstance().getDaoSession().getModuleDao().load(id);
            }
        }
        return null;
    }

    /**
     * Sets the action bar title to the current item and clears the placeholder dots before
     * updateData rebuilds the content.
     */
    @SuppressWarnings("deprecation")
    public void rebindFieldsToUI() {
        super.rebindFieldsToUI();

        if (actionBar1 != null) {
            if (atom != null)
                actionBar1.setTitle(atom.getTitle());
        }

        // Clearing here ensures each new placeholder animation starts from an empty text.
        stopDummyView();

        updateData();
    }

    /**
     * With no item it fetches from the intent's id once. Otherwise it reloads the item, refreshes
     * the add button and view tracking, and shows either the summary placeholder or the
     * description and images.
     */
    private void updateData() {
        if (atom == null) {
            // The fetch sets isLinkFetched only when the network is available, so an offline
            // attempt is tried again on the next rebind.
            if (!isLinkFetched)
                launchFromLink();
        } else {
            // Reloading picks up a description that a fetch stored since the item was last read.
            atom = DatabaseContext.getInstance().getDaoSession().getATOMDao().load(atom.getId());
            // Category items cannot be added to a playlist, so the button is hidden for them
            // whatever the module setting is.
            if (atom.getIsCategory()) {
                add.setVisibility(View.GONE);
            } else {
                if (isPlayListEnabled())
                    add.setVisibility(View.VISIBLE);
            }
            // A differing view item id means a new item is shown: the previous visit is recorded
            // and tracking restarts for this one.
            if (getViewItemId() != atom.getId()) {
                ((RalravoActivityBase) getActivity()).updateItemVisitActivityData(atom.getId());
                // Elapsed time since the tracked start is stored in whole seconds; for example
                // 12500 ms gives 12.
                long duration = System.currentTimeMillis()
                        - ((RalravoActivity)getActivity()).getStartTimeMillis();
                ((RalravoActivity)getActivity()).setDuration(duration / 1000);
                updateActivityData();
                startItemActivity(atom.getId());
            }
            // A null description means the full HTML has not been fetched yet. The summary and a
            // dot placeholder are shown, and DummyDataThread then starts LoadAtomAsync, whose
            // rebind comes back here with the description stored, or without it after a failed
            // fetch, when the thread starts no new fetch.
            if (atom.getDescription() == null) {
                summaryView.setVisibility(View.VISIBLE);
                description.loadData(WebUtils.linkifyHtml("").toString(), "text/html; charset=utf-8",
                        "UTF-8");
                description.setVisibility(View.GONE);
                imageSlider.setVisibility(View.GONE);
                summaryView.setText(atom.getSummary());
                dummyView.setVisibility(View.VISIBLE);
                // Cancels the pending fetch of a thread that is still animating, so only the
                // newest thread starts a load.
                if (timerTask != null) {
                    if (timerTask.isAlive()) {
                        timerTask.setUpdate(false);
                    }
                    timerTask = new DummyDataThread();
                    timerTask.start();
                } else {
                    timerTask = new DummyDataThread();
                    timerTask.start();
                }

            } else {
                // A stored description, even an empty one, hides the placeholder and shows the web
                // view and any images.
                summaryView.setVisibility(View.GONE);
                description.setVisibility(View.VISIBLE);
                dummyView.setVisibility(View.GONE);
                List<Element> images = ATOMDBUtils.getImagesForATOM(atom.getId());

                if (images != null && images.size() > 0) {
                    imageSlider.setVisibility(View.VISIBLE);
                    imageSlider
                            .setAdapter(new AtomImagePagerAdapter(this, images));
                    initilizeAutoScrolling(imageSlider, images.size(), 3600);
                } else
                    imageSlider.setVisibility(View.GONE);

                // Only a non-empty description is loaded into the web view together with the
                // fullscreen-video handling.
                if (atom.getDescription() != null && !atom.getDescription().equals("")) {
                    description.setLabel(atom.getTitle());
                    dummyView.setVisibility(View.GONE);

                    View nonVideoLayout = activity.findViewById(R.id.contentLayout);
                    ViewGroup videoLayout = (ViewGroup) activity.findViewById(R.id.videoLayout);

                    View loadingView = activity.getLayoutInflater().inflate(R.layout.view_loading_video, null);

                    // The client moves playing video between the content layout and the video
                    // layout, showing the inflated loading view meanwhile; progress updates are
                    // ignored.
                    VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, description)
                    {
                        @Override
                        public void onProgressChanged(WebView view, int progress) {
                        }
                    };
                    webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
                    {
                        @Override
                        public void toggledFullscreen(boolean fullscreen)
                        {
                            // Entering fullscreen video hides the status bar, keeps the screen on
                            // and dims the system bars on API 14 and later.
                            if (fullscreen)
                            {
                                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                                activity.getWindow().setAttributes(attrs);
                                if (android.os.Build.VERSION.SDK_INT >= 14)
                                {
                                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                                }
                            }
                            else
                            {
                                // Leaving fullscreen clears both window flags and shows the system
                                // bars again.
                                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                                activity.getWindow().setAttributes(attrs);
                                if (android.os.Build.VERSION.SDK_INT >= 14)
                                {
                                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                }
                            }

                        }
                    });
                    description.setWebChromeClient(webChromeClient);

                    Application application = ApplicationContext.getInstance().getApplication();
                    String htmlWrapper = application.getGlobalStyle().getHtmlWrapper();
                    // When the application defines a global HTML wrapper, the linkified
                    // description is placed at its {{content}} marker.
                    if(htmlWrapper != null)
                    {
                        try {
                            // The page is percent-encoded for loadData; URLEncoder writes spaces
                            // as plus signs, so they become %20 to keep them spaces, e.g. "a b"
                            // gives "a+b", then "a%20b".
                            String html = URLEncoder.encode (
                                    htmlWrapper.replace("{{content}}",WebUtils.linkifyHtml(atom.getDescription())),
                                    "utf-8"
                            ).replaceAll("\\+", "%20");
                            description.loadData(html, "text/html; charset=utf-8",
                                    "UTF-8"); }
                        catch(java.io.UnsupportedEncodingException uee)
                        {
                            Log.e("webview", "",uee);
                        }
                    }
                    else
                    {
                        description.loadData(WebUtils.linkifyHtml(atom.getDescription()).toString(), "text/html; charset=utf-8", "UTF-8");

                    }
                    // Full width with content height, so the page grows with its content inside
                    // the enclosing layout.
                    description.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }

            if (module != null)
                moduleTitleView.setText(module.getName());
            updateButtons();
            }
        }


    /**
     * Moves the pager forward one page every delay milliseconds, wrapping after the last page, on
     * a new Timer that replaces any previous one.
     */
    public void initilizeAutoScrolling(final ViewPager pager, final int size, final int delay) {
        // Stops the previous timer first so two schedules never advance the same pager; on the
        // first call the field is null and the exception is ignored.
        try {
            scrollTimer.cancel();
            scrollTimer.purge();
        } catch (Exception e) {

        }
        scrollTimer = new Timer();
        final Runnable timerTask = new Runnable() {

            public void run() {

                // Wraps from the last page to the first: with size 3 the pages go 0, 1, 2, 0.
                if (pager.getCurrentItem() == size - 1)
                    pager.setCurrentItem(0);
                else
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        };
        TimerTask scrollerSchedule = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, but the pager can only be changed on the
                // UI thread.
                getActivity().runOnUiThread(timerTask);

            }
        };
        // First run after delay milliseconds, then repeated every delay milliseconds.
        scrollTimer.schedule(scrollerSchedule, delay, delay);
    }

    public void handlePermission(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * An item has a previous neighbour only when it stores a previous id; the neighbour may not be
     * in the database yet.
     */
    private boolean hasPrevious() {
        return atom != null && atom.getPrevId() != null;
    }

    /**
     * An item has a next neighbour only when it stores a next id; the swipe handler fetches it if
     * it is not stored.
     */
    private boolean hasNext() {
        return atom != null && atom.getNextId() != null;
    }

    /**
     * A left swipe moves to the next item. A stored neighbour is shown at once; a missing one is
     * fetched and shown when the fetch finishes.
     */
    public void onSwipeLeft() {
        if (navigationEnabled && hasNext()) {
            ATOM nextAtom = DatabaseContext.getInstance().getDaoSession().getATOMDao().load(atom.getNextId());
            if(nextAtom == null)
            {
                // The fetch records the currently shown item, so its result replaces it only if
                // the user has not swiped elsewhere meanwhile.
                new LoadAtomAsync(atom.getNextId()).execute();
            }
            else {
                atom = nextAtom;
                // A neighbour that already has a description is fetched again to refresh it; one
                // without it is fetched by the placeholder thread during the rebind.
                if (atom.getDescription() != null && !atom.getDescription().equals("")) {
                    new LoadAtomAsync(atom.getId()).execute();
                }
                rebindFieldsToUI();
            }
        }

    }

    /**
     * A right swipe moves to the previous item, with the same stored and unstored cases as a left
     * swipe.
     */
    public void onSwipeRight() {
        if (navigationEnabled && hasPrevious()) {
            ATOM previousAtom = DatabaseContext.getInstance().getDaoSession().getATOMDao().load(atom.getPrevId());
            if(previousAtom == null)
            {
                new LoadAtomAsync(atom.getPrevId()).execute();
            }
            else {
                atom = previousAtom;
                if (atom.getDescription() != null && !atom.getDescription().equals("")) {
                    new LoadAtomAsync(atom.getId()).execute();
                }
                rebindFieldsToUI();
            }
        }

    }

    /**
     * Opens a connection for the URL, adds the session token as a "token" request header when one
     * exists, and sets timeouts and redirect following; the caller sets the method and connects.
     */
    private static HttpURLConnection OpenHttpConnection(URL url, String token) throws IOException,
            KeyStoreException,
            NoSuchAlgorithmException,
            CertificateException,
            KeyManagementException {

        HttpURLConnection conn;

        if (url.getProtocol().toLowerCase().equals("https")) {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init(trustStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            conn = (HttpsURLConnection) url.openConnection();

        } else {

            conn = (HttpURLConnection) url.openConnection();
        }

        // With no session token the request is sent without the header.
        if (token != null)
            conn.setRequestProperty("token", token);

        // Connecting and reading each give up after 30 seconds with an IOException.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(true);
        return conn;
    }

    /**
     * Appends one dot on the UI thread, since the placeholder thread cannot touch views itself.
     */
    private void updateDummyView() {
        getActivity().runOnUiThread(new Runnable() {

            public void run() {

                dummyView.setText(dummyView.getText() + ".");
            }
        });
    }

    /**
     * Empties the placeholder text; it is posted to the UI thread like the dot updates.
     */
    private void stopDummyView() {
        getActivity().runOnUiThread(new Runnable() {

            public void run() {

                dummyView.setText("");
            }
        });
    }

    public boolean isNavigationEnabled() {
        return navigationEnabled;
    }

    // Animates the placeholder text, then loads the full item unless cancelled
    class DummyDataThread extends Thread {

        /**
         * Taken when the thread is created: a thread made during the post-fetch rebind never
         * fetches, which ends the fetch-rebind cycle.
         */
        boolean needUpdate = !isRebindAfterFetch;

        public void run() {
            try {
                // Six dots are appended with a one-millisecond pause between them, so the
                // placeholder reads "......" almost at once.
                updateDummyView();
                sleep(1);
                updateDummyView();
                sleep(1);
                updateDummyView();
                sleep(1);
                updateDummyView();
                sleep(1);
                updateDummyView();
                sleep(1);
                updateDummyView();
                // The fetch is started on the UI thread because an AsyncTask must be executed
                // there, and it uses whichever item is current when that runnable runs.
                if (needUpdate) {
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {

                            if (atom != null) {
                                LoadAtomAsync loadAtomAsync = new LoadAtomAsync(atom.getId());
                                loadAtomAsync.execute();
                            }

                        }
                    });

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Called with false by updateData to stop an older thread from fetching once a newer one
         * has been started.
         */
        public void setUpdate(boolean needUpdate) {
            this.needUpdate = needUpdate;

        }
    }


    /**
     * Saves the current image page and stops auto-scrolling while the controller is not engaged.
     */
    @Override
    public void disengage() {
        super.disengage();
        if (imageSlider != null)
            lastViewedImge = imageSlider.getCurrentItem();
        // engage schedules the scrolling again.
        if (scrollTimer != null)
            scrollTimer.cancel();
    }

    /**
     * Fetches one item by id in the background behind a full-screen progress dialog, then
     * downloads its HTML content into the stored description and rebinds the screen.
     */
    class LoadAtomAsync extends AsyncTask<Void, Void, ATOMResult> {
        Dialog progressDialog;
        long id;
        Activity context;
        // The item shown when the fetch starts, and the fetched one.
        ATOM shown = atom, fetched;

        public LoadAtomAsync(long id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            // Show progress dialog
            if (activity.getParent() == null) {
                context = activity;
            } else {
                context = activity.getParent();
            }
            // The dialog is shown only for an activity that is still alive, so a closing screen
            // gets no window.
            if (context != null && !context.isFinishing() && !context.isDestroyed()) {
                progressDialog = new Dialog(context, android.R.style.Theme_Translucent);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.custom_progress_dialog);

                progressDialog.show();

            }
            super.onPreExecute();
        }

        /**
         * Returns the REST result, or null when offline or when an exception is caught. REST,
         * parser and HTTP errors show an error dialog that closes the screen, and other failures
         * are only logged.
         */
        @Override
        protected ATOMResult doInBackground(Void... params) {
            ATOMResult res = null;
            try {
                if (AppSettings.getInstance().isNetworkAvailable(activity)) {
                    // Marks the intent's item as requested, so updateData stops calling
                    // launchFromLink.
                    isLinkFetched = true;
                    ATOMRestApiClient atomDaoWrapper = new ATOMRestApiClient();
                    // The REST call stores the item; it is then read back from the database, and a
                    // stored item is needed before its HTML content is requested.
                    res = atomDaoWrapper.fetchAtom(LocationSessionUtils.getConsumerLocationInfo(), id);
                    if (!res.getStatus().isError()
                            && (fetched = DatabaseContext.getInstance().getDaoSession().getATOMDao().load(id)) != null) {
                        // On success onPostExecute replaces the controller's current item with the
                        // fetched one. A swipe to a neighbour that was not yet stored therefore
                        // shows that neighbour once onPostExecute rebinds.
                        String url = InitializationApi.getInstance().getHtmlContentUrl(fetched.getHtmlContentUrl());
                        HttpURLConnection conn = OpenHttpConnection(new URL(url), ConsumerAccountContext.getInstance().getSessionToken());
                        conn.setRequestMethod("GET");
                        int responseCode = conn.getResponseCode();
                        // The description is replaced only on HTTP 200; other codes leave the
                        // stored item as it is.
                        if (responseCode == 200) {
                            StringBuffer sb = new StringBuffer();
                            InputStream is = null;
                            try {
                                is = new BufferedInputStream(conn.getInputStream());
                                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                                String inputLine = "";
                                // Lines are joined without their line breaks before being saved as
                                // the description.
                                while ((inputLine = br.readLine()) != null) {
                                    sb.append(inputLine);
                                }
                                String result = sb.toString();
                                fetched.setDescription(result);
                                DatabaseContext.getInstance().getDaoSession().getATOMDao().update(fetched);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (CertificateException e) {
                e.printStackTrace();

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (RestApiInvocationException e) {
                // Error dialogs are built on the UI thread and only while the activity is still
                // alive.
                final RestApiResponseStatus status = e.getInvocationStatus();
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            UIUtils.createErrorDialogAndClose(activity, status.getResponseTitle(),
                                    status.getResponseMessage()).show();

                        }
                    });
                }

            } catch (final RestParserException e) {

                final RestApiResponseStatus status = e.getInvocationStatus();

                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            UIUtils.createErrorDialogAndClose(activity, status.getResponseTitle(),
                                    status.getResponseMessage()).show();
                        }
                    });
                }

            } catch (final RemoteMethodHttpErrorException e) {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            UIUtils.createErrorDialogAndClose(activity, e.getResponseTitle(),
                                    e.getResponseMessage()).show();
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The item in the database may be updated even when the description download failed.
            return res;
        }

        /**
         * Dismisses the dialog if its activity is still alive, adopts the fetched item unless the
         * user moved on, and rebinds once with isRebindAfterFetch set.
         */
        @Override
        protected void onPostExecute(ATOMResult result) {
            // Dismiss progress dialog on ui thread
            if (progressDialog != null && progressDialog.isShowing() && context != null &&
                    !context.isDestroyed() && !context.isFinishing()) {
                progressDialog.dismiss();
            }
            // The fetched item is shown unless another item was swiped to meanwhile.
            if (fetched != null && atom == shown)
                atom = fetched;
            if (atom != null) {
                {
                    // For a link launch the image slider was never built by engage, so it is set
                    // up here once and the flag is cleared.
                    if (isFromLink) {
                        List<Element> images = ATOMDBUtils.getImagesForATOM(atom.getId());

                        if (imageSlider != null && images != null && images.size() > 0) {
                            imageSlider.setVisibility(View.VISIBLE);
                            imageSlider
                                    .setAdapter(new AtomImagePagerAdapter(ATOMDetailsController.this, images));
                            imageSlider.setCurrentItem(lastViewedImge);
                            initilizeAutoScrolling(imageSlider, images.size(), 3600);
                        } else {
                            imageSlider.setVisibility(View.GONE);
                        }
                        isFromLink = false;
                    }

                    // This rebind starts no new fetch, so a failed one is not repeated in a loop.
                    isRebindAfterFetch = true;
                    rebindFieldsToUI();
                    isRebindAfterFetch = false;

                }
            }

        }
    }

    /**
     * Resets the hosting activity's view-time tracking (start time, start millis and a zero
     * duration) and records which item is being viewed, the id updateData compares against.
     */
    private void startItemActivity(long itemId) {
        RalravoActivity activity = (RalravoActivity) getActivity();
        activity.setStartTime(activity.getGMTTime());
        activity.setStartTimeMillis(System.currentTimeMillis());
        activity.setDuration(0);
        setViewItemId(itemId);
    }

    /**
     * Opens the playlist dialog for the current item on the dashboard activity instance, without
     * the sign-in and network checks that the add button makes.
     */
    public void addToPlaylist() {
        AddToPLDialog dialog = new AddToPLDialog(atom.getId(), DashboardActivity.getINSTANCE(), "ARS");
        dialog.show();
    }
}
