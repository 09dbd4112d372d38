/*
 * Shows an "about us" page in a WebView, along with the app's version name. On creation it fetches
 * the page's HTML from the REST client when the network is up; otherwise it renders the copy
 * cached in shared prefs. Results come back through the ResponseHandler callbacks: onSuccess
 * renders the HTML and re-caches it, onFailure shows a toast, and onError shows the server's
 * message in a snackbar. Rendering puts the HTML into a template and loads it as encoded data.
 * Tapped links are handed to an external viewer. The WebView is paused and resumed as window focus
 * changes and when the activity stops.
 */
package com.ralravo.android.application.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.R;
import com.ralravo.android.application.business.rest.api.BusinessRestApiClient;
import com.ralravo.android.application.ui.aboutus.AboutUsData;
import com.ralravo.android.application.ui.aboutus.AboutUsResponse;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.application.ui.widgets.GlobalSharedPrefs;
import com.ralravo.android.application.ui.widgets.OpenVPubDialog;
import com.ralravo.android.core.util.WebUtils;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.rest.RestApiResult;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class AboutActivity extends BaseNavigationActivity implements ResponseHandler {


    /**
     * Prefs key for the last about-us HTML received; it is written in onSuccess and read in
     * onCreate when offline.
     */
    private static final String LAST_SAVED_DATA = "mLastSavedAboutUsData";
    private Animation fade;
    private GlobalSharedPrefs prefs;
    private WebView webview;
    private TextView clientVersionTextView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setActivity(this);
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.screen_fragment_about);
        // The navigation drawer is locked closed, so it cannot be swiped open on this screen.
        appDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(alignText("AboutUs"));
        ImageView menuImage = (ImageView) mToolbar.findViewById(R.id.openMenu);
        menuImage.setVisibility(View.GONE);
        fade = AnimationUtils.loadAnimation(this, R.anim.fade);
        prefs = new GlobalSharedPrefs(this);
        webview = (WebView) findViewById(R.id.wvAboutUs);
        clientVersionTextView = (TextView) findViewById(R.id.clientVersion);
        try {
            // The version name comes from this app's own package info; if the lookup throws, the
            // stack trace is printed and the label keeps its layout text.
            clientVersionTextView.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // This activity is passed as the handler, so the reply arrives later via onSuccess,
        // onFailure or onError; offline, the cached value may be null if nothing was ever saved.
        if (AppSettings.getInstance().isNetworkAvailable(AboutActivity.this))
            new BusinessRestApiClient().getAboutUsOrHelp(LocationSessionUtils.getConsumerLocationInfo(), AboutActivity.this, "ABOUTUS");
        else
            loadData(prefs.getData(LAST_SAVED_DATA));
    }

    /**
     * Right-pads the text with spaces to 11 characters, for example "AboutUs" (7) gets 4 spaces;
     * text of 11 or more is returned unchanged.
     */
    private String alignText(String injectText) {
        StringBuffer buffer = new StringBuffer(injectText);
        if (injectText.length() < 11) {
            for (int i = injectText.length(); i < 11; i++) {
                buffer.append(" ");
            }
            injectText = buffer.toString();
        }
        return injectText;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed = false;

        // The toolbar home item closes the screen, and any other item goes to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                isProcessed = true;
                break;
            default:
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }

        return isProcessed;
    }

    @Override
    boolean isGridActive() {
        return false;
    }

    @Override
    void doReset() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * WebView settings and clients are applied on every call, but content is loaded only when data
     * is non-null.
     */
    private void loadData(String data) {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }
        });
        webview.setWebViewClient(new WVClient());
        if (data != null) {
            try {
                // The template's "{{content}}" placeholder is replaced by the HTML after it has
                // been linkified.
                String content = OpenVPubDialog.htmlWrap.replace("{{content}}", WebUtils.linkifyHtml(data));
                // URLEncoder turns spaces into "+", which a data URL would show as a literal plus,
                // so each "+" becomes "%20"; for example "a b" becomes "a+b" and then "a%20b".
                webview.loadData(URLEncoder.encode(content, "utf-8").replaceAll("\\+", "%20"), "text/html; charset=utf-8", "UTF-8");
                webview.setAnimation(fade);
            } catch (UnsupportedEncodingException ex) {
                Log.e("OpenvPub webview", "", ex);
            }
        }
    }


    private class WVClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links that do not start with "mfp" open through an ACTION_VIEW intent; returning
            // true means the WebView itself never navigates, so "mfp" links do nothing here.
            if (!url.startsWith("mfp")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    // no installed app opens this link, so the tap does nothing
                }
            }
            return true;
        }

        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Pausing on focus loss and resuming on focus gain keeps the WebView idle while another
        // window is on top.
        if (!hasFocus)
            webview.onPause();
        else
            webview.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // There is no matching resume in onStart; the WebView resumes when the window regains
        // focus.
        webview.onPause();
    }

    @Override
    public void onSuccess(RestApiResult restApiResult, JsonObject obj) {
        // Only an AboutUsResponse that carries data is acted on; any other result is ignored.
        if (restApiResult != null && restApiResult instanceof AboutUsResponse) {
            AboutUsData data = ((AboutUsResponse) restApiResult).getData();
            if (data != null) {
                loadData(data.getAboutUs());
                // The page is rendered first, and then the cached copy is replaced so the next
                // offline visit shows this version.
                prefs.clearData(LAST_SAVED_DATA);
                prefs.setData(LAST_SAVED_DATA, data.getAboutUs());
            }

        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Network-level failures get only a long toast, and nothing is loaded into the WebView
        // here.
        Toast.makeText(AboutActivity.this, "We are facing some unexpected issues! please re-try after sometimes", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(ResponseBody body, JSONObject jsonObject) {
        try {
            // The error body must contain a "status" object with these keys; if any is missing,
            // the JSONException is caught and printed and no snackbar appears.
            JSONObject jStatus = jsonObject.getJSONObject("status");
            // Read to make sure the status block is complete
            jStatus.getString("responseCode");
            jStatus.getString("responseTitle");
            String errorMsg = jStatus.getString("responseMessage");
            // setDuration(3000) overrides LENGTH_LONG, so the message stays for 3000 ms.
            Snackbar
                    .make(findViewById(android.R.id.content), errorMsg, Snackbar.LENGTH_LONG)
                    .setDuration(3000)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
