/*
 * Shows a full-screen dialog for one application item: its name, authors, icon and an HTML
 * description in a WebView, plus buttons to open the item and to add it to or remove it from
 * favorites. initStuffs fills every view from the Application given to the constructor and from
 * the shared favorites list in BusinessContext, and onClick handles taps on close, open and
 * favorite. Opening starts JournalLauncherTask after resetting several shared contexts, sends
 * signed-out users to a login screen, or calls AppItemFragment.launchApp for other app types. A
 * favorite change updates BusinessContext at once and then sends the preference to the server
 * asynchronously, while the ResponseHandler callbacks replace the favorites list or show a server
 * error.
 */
package com.ralravo.android.application.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.R;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.atom.AtomContext;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.channel.rest.ApplicationsResponse;
import com.ralravo.android.application.config.Utilities;
import com.ralravo.android.application.config.Utils;
import com.ralravo.android.application.gaf.rest.api.AppFrameworkRestApiClient;
import com.ralravo.android.application.ui.activity.BusinessTabActivity;
import com.ralravo.android.application.ui.activity.Login_New_Activity;
import com.ralravo.android.application.ui.asynccallhandler.UpdatePreferenceAsyncCallHandler;
import com.ralravo.android.application.ui.asynctask.AppLauncherTask;
import com.ralravo.android.application.ui.asynctask.JournalLauncherTask;
import com.ralravo.android.application.ui.fragment.AppItemFragment;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.catalog.CatalogsContext;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.core.net.RemoteMethodHttpErrorException;
import com.ralravo.android.core.util.WebUtils;
import com.ralravo.android.location.LocationContext;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.api.InitializationApi;
import com.ralravo.android.services.business.rest.RestApiInvocationException;
import com.ralravo.android.services.business.rest.RestApiResult;
import com.ralravo.android.services.business.rest.RestParserException;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Displays Information of a vPub item.
 **/


public class OpenVPubDialog extends Dialog implements View.OnClickListener, ResponseHandler {

    /**
     * Views found in R.layout.info_popup by initStuffs; they stay null until onCreate has set the
     * content view.
     */
    private ImageView image;
    private ImageView close;
    private Button openvPub;
    private TextView title;
    private TextView name;
    private WebView desc;
    private Button doFavStuffs;

    /**
     * Context passed to the constructor; onClick casts it to Activity for network checks and
     * launches, and tests it against BusinessTabActivity for the login route.
     */
    private Context c;
    /**
     * The same object as c, already cast, used for the window manager, toasts and image loading.
     */
    Activity activity;
    private Application mApp;
    private ImageLoader imageLoader;
    /**
     * Request code for the login activity started from onClick, so the result returned to
     * BusinessTabActivity can be told apart from other results.
     */
    public static final int OPEN_JOURNAL_KEY = 786;


    /**
     * The context must be an Activity, because the cast below throws ClassCastException for any
     * other Context.
     */
    public OpenVPubDialog(@NonNull Context context, Application appFeedMod) {
        super(context);
        c = context;
        mApp = appFeedMod;
        activity = (Activity) context;
        imageLoader = new ImageLoader(activity);
    }

    /**
     * requestWindowFeature has to run before setContentView, which Android requires, and
     * initStuffs has to run after it, because findViewById only finds views once the layout is
     * inflated.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info_popup);
        initStuffs();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this != null) {
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.MATCH_PARENT;

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Setting MATCH_PARENT in both directions makes the dialog fill the screen instead of
            // wrapping its content, and this happens each time the dialog starts.
            getWindow().setLayout(width, height);
        }
    }

    /**
     * Binds the views and fills them from mApp. It also reads the favorites list and the sign-in
     * state, so the button label and visibility match the state at the moment the dialog is built.
     */
    private void initStuffs() {
        image = (ImageView) findViewById(R.id.ivvPubImageInfoPopUp);
        close = (ImageView) findViewById(R.id.ivCloseInfoPopUp);
        openvPub = (Button) findViewById(R.id.buttonOpenvPub);
        doFavStuffs = (Button) findViewById(R.id.buttonAddToFev);
        title = (TextView) findViewById(R.id.tvTitleInfoPopup);
        name = (TextView) findViewById(R.id.tvFirstLastNameInfoPopup);
        desc = (WebView) findViewById(R.id.wvDescription);

        title.setText(mApp.getName());

        openvPub.setText("Open  \t\t\t");

        // Items of type VJOURNAL get no favorite button. Sign-in is checked at the end of this
        // method, and there the button is hidden for signed-out users whatever the type.
        if (mApp.getAppType().equals("VJOURNAL")) {
            doFavStuffs.setVisibility(View.INVISIBLE);
        } else {
            doFavStuffs.setVisibility(View.VISIBLE);
        }

        ArrayList<String> authorNames = Utils.getAuthors(mApp);

        if (authorNames != null && authorNames.size() > 0) {
            if (authorNames.size() == 1) {
                name.setText(authorNames.get(0));
            } else {

                // Each author is appended to whatever text the view already holds. Starting from
                // an empty view, ["Ann", "Bo"] gives "Ann" and then "Ann, Bo".
                for (String nm : authorNames) {

                    name.setText(this.name.getText().length() > 0 ? this.name.getText().toString() + ", " + nm : nm);
                }
            }
        } else {
            name.setText("");
        }

        // JavaScript and DOM storage let scripted descriptions run, wide viewport together with
        // overview mode fits the page to the view width, and LOAD_NO_CACHE fetches linked
        // resources again each time.
        desc.getSettings().setJavaScriptEnabled(true);
        desc.getSettings().setUseWideViewPort(true);
        desc.getSettings().setDomStorageEnabled(true);
        desc.getSettings().setLoadWithOverviewMode(true);
        desc.getSettings().setBuiltInZoomControls(false);
        desc.getSettings().setDisplayZoomControls(false);
        desc.getSettings().setPluginState(WebSettings.PluginState.ON);
        desc.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        desc.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        desc.getSettings().setSupportZoom(false);
        desc.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

            }
        });
        desc.setWebViewClient(new WVClient());
        try {
            // The description is linkified and placed into htmlWrap, then URL-encoded for
            // loadData. URLEncoder turns spaces into '+', so they become %20 to decode as spaces,
            // while a literal '+' is already %2B and is left alone. For example, "a b+c" becomes
            // "a+b%2Bc" and then "a%20b%2Bc".
            desc.loadData(URLEncoder.encode(htmlWrap.replace("{{content}}", WebUtils.linkifyHtml(mApp.getDescription())), "utf-8").replaceAll("\\+", "%20"), "text/html; charset=utf-8", "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Log.e("OpenvPub webview", "", ex);
        }

        // The label and icon depend on whether the shared favorites list contains this item,
        // compared through Application.equals.
        List<Application> favApps = BusinessContext.getInstance().getAppFavoritesList();

        if (favApps.contains(mApp)) {
            doFavStuffs.setText("Remove from favorites");
            doFavStuffs.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fev_selected, 0, 0, 0);

        } else {
            doFavStuffs.setText("Add to favorites");
            doFavStuffs.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fev_non_selected, 0, 0, 0);
        }

        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // With icon content, the image is fetched by content id and version with the session
        // token. Without it, the launcher icon is shown.
        if (mApp.getIconContent() != null) {
            long idl = mApp.getIconContent().getId();
            int versionl = mApp.getIconContent().getVersion();

            new ImageLoader(activity).displayImage(
                    activity,
                    image,
                    InitializationApi.getInstance().getContentImageUrlFromToken(
                            idl),
                    versionl,
                    ConsumerAccountContext.getInstance().getSessionToken());

        } else {
            image.setImageResource(R.drawable.ic_launcher);
        }

        close.setOnClickListener(this);
        openvPub.setOnClickListener(this);

        // Only signed-in users get a working favorite button. For everyone else it is hidden and
        // has no listener.
        if (ConsumerAccountContext.getInstance().isAuthendicated()) {
            doFavStuffs.setOnClickListener(this);
        } else {
            doFavStuffs.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * HTML page that wraps the description. The {{content}} marker is replaced in initStuffs, and
     * the CSS keeps images and iframes within the screen width and forces tables to full width.
     */
    public static String htmlWrap = "\n"
            + "<!doctype html>\n"
            + "<html lang=\"en\">\n"
            + "    <head>\n"
            + "        <meta charset=\"utf-8\">\n"
            + "        <meta name=\"viewport\" content=\"width=device-width, minimum-scale=1, maximum-scale=7\">\n"
            + "        <style>\n"
            + "            html, body {}\n"
            + "\n"
            + "            p {\n"
            + "                /* reduce the top margin so newlines in RTE don't appear double spaced. */\n"
            + "                margin: 0;\n" + "                padding: 0;\n"
            + "            }\n"
            + "\n"
            + "            a, a:visited, h1, h2, h3, h4, h5, h6, table, p, td {}\n"
            + "\n" + "            a {}\n"
            + "\n" + "            * {}\n" + "\n"
            + "            /* don't let table be wider than 100% ... even with fixed pixel width */\n"
            + "            table {\n"
            + "                /* RTE seems to set fixed pixel width for tables... force them back to auto\n"
            + "                //width: auto !important;\n"
            + "                // NOTE : width auto doesn't work to constrain it below max.  Max-width not supported on tables.\n"
            + "                // So, we will force all tables to be 100%  That seems to be the best solution and users wouldn't want it to be wider\n"
            + "                */\n"
            + "                width: 100% !important;\n\n"
            + "                /* // THIS WON'T WORK. SMALL TABLES GET CRUSHED TOGETHER WHILE LARGE TABLES WORK Try to get tables that are too wide to include a scroll bar horizontally\n"
            + "                // http://stackoverflow.com/questions/14834198/table-scroll-with-html-and-css*/\n"
            + "                /*display: block;\n"
            + "                overflow-x: auto;*/\n"
            + "            }\n"
            + "\n"
            + "            /* never allow images to be wider than screen. */\n"
            + "            img {\n"
            + "                max-width: 100%;\n"
            + "                height: auto;\n"
            + "            }\n"
            + "\n"
            + "            iframe {\n"
            + "                max-width: 100% !important;\n"
            + "            }\n"
            + "        </style>\n"
            + "    </head>\n"
            + "    <body>\n"
            + "        {{content}}\n" + "    </body>\n" + "</html>";

    /**
     * Handles the three buttons by view id. The open and favorite paths first need a network
     * connection and otherwise show a short no-network toast.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivCloseInfoPopUp) {
            // Close does nothing while AppLauncherTask.isRunning is true, so the dialog stays up
            // during a launch.
            if (!AppLauncherTask.isRunning) {
                dismiss();
            }
        }
        else if (v.getId() == R.id.buttonOpenvPub) {
            // ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            // With mLastClickTime at 0, the first tap passes as soon as the device has been up for
            // over a second. A second tap 400 ms later gives a difference of 400, which is under
            // 1000, so it returns.
            mLastClickTime = SystemClock.elapsedRealtime();


            if (!AppSettings.getInstance().isNetworkAvailable((Activity) c)) {
                Toast.makeText(activity, R.string.noNetworkMessageText, Toast.LENGTH_SHORT).show();

            } else {
                // For a signed-out user the favorite-selected flag in Utilities is cleared before
                // any launch.
                if (!ConsumerAccountContext.getInstance().isAuthendicated()) {
                    Utilities.getInstance().setFavSelected(false);
                }

                if (mApp.getAppType().equals("VJOURNAL")) {
                    if (ConsumerAccountContext.getInstance().isAuthendicated()) {
                        // For a signed-in user the journal's secret becomes the session app code
                        // and its name becomes CoreSettings.APP_NAME. The location, catalog and
                        // atom contexts are reset and the launched id and name are recorded, all
                        // before the task starts.
                        SessionContext.getInstance().setAppCode(mApp.getSecret());
                        CoreSettings.APP_NAME = mApp.getName();

                        LocationContext.getInstance().reset();
                        CatalogsContext.getInstance().reset();
                        AtomContext.getInstance().reset();
                        BusinessContext.getInstance().setLaunchedAppId(
                                String.valueOf(mApp.getId()));
                        BusinessContext.getInstance().setLaunchedAppName(
                                String.valueOf(mApp.getName()));
                        // JournalLauncherTask runs asynchronously with this item and the hosting
                        // activity.
                        new JournalLauncherTask((Activity) c, mApp).execute();
                    } else {
                        // A signed-out user is sent to Login_New_Activity only when the host is a
                        // BusinessTabActivity; from any other host the tap does nothing. The item
                        // is stored in Utilities first, and the result comes back under
                        // OPEN_JOURNAL_KEY.
                        if (c instanceof BusinessTabActivity) {

                            Utilities.getInstance().setmCurrentvPub(mApp);
                            ((BusinessTabActivity) c).startActivityForResult(new Intent(c, Login_New_Activity.class), OPEN_JOURNAL_KEY);
                        }
                    }
                } else {
                    // Every type other than VJOURNAL is launched through
                    // AppItemFragment.launchApp, whatever the sign-in state.
                    AppItemFragment.launchApp(mApp,
                            (Activity) c);
                }
            }
        } else if (v.getId() == R.id.buttonAddToFev) {
            if (!AppSettings.getInstance().isNetworkAvailable((Activity) c)) {
                Toast.makeText(c, R.string.noNetworkMessageText, Toast.LENGTH_SHORT).show();
            } else {
                List<Application> favApps = BusinessContext.getInstance().getAppFavoritesList();
                // Adding changes the button, the id set and the favorites list right away, before
                // the server call. The preference request passes true for this item's secret and
                // id.
                if (!favApps.contains(mApp)) {
                    doFavStuffs.setText("Remove from favorites");
                    doFavStuffs.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fev_selected, 0, 0, 0);
                    BusinessContext.getInstance().getFavAppIds()
                            .add(String.valueOf(mApp.getId()));
                    BusinessContext.getInstance().removeAppFromFavorites(String.valueOf(mApp.getId()));
                    List<Application> newList = BusinessContext.getInstance().getAppFavoritesList();
                    newList.add(mApp);
                    BusinessContext.getInstance().setAppFavoritesList(newList);
                    // A failure to send is only printed here, and the local lists keep the change
                    // already made.
                    try {
                        new AppFrameworkRestApiClient().updatePreferenceAsync(new UpdatePreferenceAsyncCallHandler(
                                        (Activity) c), LocationSessionUtils
                                        .getConsumerLocationInfo(), true,
                                mApp.getSecret(), String.valueOf(mApp.getId()));
                    } catch (RestApiInvocationException e) {
                        e.printStackTrace();
                    } catch (RestParserException e) {
                        e.printStackTrace();
                    } catch (RemoteMethodHttpErrorException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Removal asks for confirmation first, and nothing changes unless the user
                    // taps Remove.
                    AlertDialog.Builder builder = new AlertDialog.Builder(c);
                    builder.setMessage("Would you like to remove " + mApp.getName() + " from your favorite list?");
                    builder.setTitle("Remove Favorite");
                    builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On confirmation the button goes back to "Add to favorites", the id
                            // leaves the favorite id set and the item leaves the favorites list.
                            // The server is then told with false, and exceptions are only printed.
                            dialog.dismiss();
                            doFavStuffs.setText("Add to favorites");
                            doFavStuffs.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fev_non_selected, 0, 0, 0);
                            BusinessContext.getInstance().getFavAppIds()
                                    .remove(String.valueOf(mApp.getId()));
                            BusinessContext.getInstance().removeAppFromFavorites(String.valueOf(mApp.getId()));
                            try {
                                new AppFrameworkRestApiClient().
                                        updatePreferenceAsync(new UpdatePreferenceAsyncCallHandler((Activity) c),
                                                LocationSessionUtils.getConsumerLocationInfo(), false,
                                                mApp.getSecret(), String.valueOf(mApp.getId()));
                            } catch (RestApiInvocationException e) {
                                e.printStackTrace();
                            } catch (RestParserException e) {
                                e.printStackTrace();
                            } catch (RemoteMethodHttpErrorException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();

                    dialog.show();
                }
            }

        }

    }

    /**
     * Pauses the description WebView whenever the dialog loses focus, for example while the
     * removal AlertDialog is on top, and resumes it when focus returns.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (!hasFocus) {
            desc.onPause();
        } else {
            desc.onResume();
        }
    }

    /**
     * Pauses the WebView when the dialog stops.
     */
    @Override
    protected void onStop() {
        desc.onPause();
    }

    /**
     * WebViewClient for the description. The load and finish hooks only call super, and link
     * handling is in shouldOverrideUrlLoading.
     */
    private class WVClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }


        /**
         * Returning true for every URL keeps the WebView itself from navigating, so a URL starting
         * with "mfp" is consumed with no action at all.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // links other than "mfp" ones open in an external browser
            if (!url.startsWith("mfp")) {
                Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    c.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    // no installed app opens this link, so the tap does nothing
                }
            }
            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }

    /**
     * Replaces the shared favorites list with the vPubs of an ApplicationsResponse. A null result
     * or any other result type leaves the list unchanged.
     */
    @Override
    public void onSuccess(RestApiResult restApiResult, JsonObject obj) {

        if (restApiResult != null && restApiResult instanceof ApplicationsResponse) {
            ApplicationsResponse response = (ApplicationsResponse) restApiResult;
            BusinessContext.getInstance().setAppFavoritesList(response.getvPubs());
        }
    }

    /**
     * Transport failures are ignored, and nothing is shown or changed.
     */
    @Override
    public void onFailure(Call call, Throwable t) {

    }

    /**
     * Reads status.responseMessage from the error body and shows it in a Snackbar on the dialog's
     * content view, with setDuration(3000) replacing LENGTH_LONG by 3 seconds. A missing key
     * throws JSONException, which is only printed.
     */
    @Override
    public void onError(ResponseBody restApiResult, JSONObject errorBody) {
        try {
            String errorMessage = errorBody.getJSONObject("status").getString("responseMessage");
            Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG).setDuration(3000).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Time of the last accepted open tap from SystemClock.elapsedRealtime, read by the one-second
     * check in onClick.
     */
    private long mLastClickTime = 0;
}
