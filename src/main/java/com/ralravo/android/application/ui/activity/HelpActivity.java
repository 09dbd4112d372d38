/*
 * Shows the help text as HTML in a WebView, fetching it through BusinessRestApiClient with this
 * activity as the ResponseHandler. Results arrive in onSuccess, onFailure or onError, and every
 * successful fetch replaces the copy kept in GlobalSharedPrefs under LAST_SAVED_DATA. loadData
 * configures the WebView, wraps the text in the OpenVPubDialog.htmlWrap template and shows the
 * no-result layout when the text is null. Taps on links inside the page go to outside apps through
 * WVClient. The WebView is paused when the window loses focus and on stop, and resumed when focus
 * returns.
 */
package com.ralravo.android.application.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class HelpActivity extends BaseNavigationActivity implements ResponseHandler {

    private WebView webview;
    private LinearLayout noResultLayout;
    private Animation fade;
    /**
     * Preferences key under which the last help text received is stored and read back for offline
     * or failed loads.
     */
    private static final String LAST_SAVED_DATA ="mLastSavedHelpData";
    private GlobalSharedPrefs prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The base class receives this activity before its own onCreate runs, so this call stays
        // ahead of super.onCreate.
        super.setActivity(this);
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.screen_help);
        appDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // prefs must exist before the network branch below, because the offline path and every
        // callback read the cached text from it.
        prefs = new GlobalSharedPrefs(this);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);

        // "Help" has 4 characters, so alignText appends 7 spaces to reach 11.
        toolbarTitle.setText(alignText("Help"));

        ImageView openMenu = (ImageView) mToolbar.findViewById(R.id.openMenu);
        openMenu.setVisibility(View.GONE);
        //inject fade in animation
        fade = AnimationUtils.loadAnimation(this, R.anim.fade);

        webview = (WebView) findViewById(R.id.wvHelp);
        noResultLayout = (LinearLayout) findViewById(R.id.llNoResult);

        // When online, help content is fetched with the "HELP" type and arrives in onSuccess. When
        // offline, or when the fetch fails, the last saved copy is shown. If nothing was saved and
        // null comes back, loadData shows the no-result layout.
        if (AppSettings.getInstance().isNetworkAvailable(this)) {
            new BusinessRestApiClient().getAboutUsOrHelp(LocationSessionUtils
                    .getConsumerLocationInfo(), this, "HELP");
        }else{
            // offline: show the last help content that was saved
            loadData(prefs.getData(LAST_SAVED_DATA));

        }

    }

    /**
     * Right-pads text with spaces to 11 characters; longer text is returned as is. Unlike the
     * version in FavoriteActivity there is no null check, so callers pass a non-null string.
     */
    private String alignText(String txt){
        StringBuffer buffer = new StringBuffer(txt);
        if(txt.length()<11){
            for(int i=txt.length(); i<11; i++){
                buffer.append(" ");
            }
            txt=buffer.toString();
        }
        return txt;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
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
        finish();
    }

    /**
     * WebViewClient for the help page; onLoadResource and onPageFinished only delegate to the
     * defaults, and only link handling is changed.
     */
    private class WVClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // open links outside the app, except "mfp" urls
            if (!url.startsWith("mfp")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    // no installed app opens this link, so the tap does nothing
                }
            }
            // Because every URL returns true, the WebView never navigates on a tap; "mfp" URLs are
            // neither opened outside nor loaded in place.
            return true; // then it is not handled by default action
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Applies the WebView settings and clients on every call, then shows data or, when data is
     * null, the no-result layout. A failed encoding is only logged, leaving the WebView unchanged.
     */
    private void loadData(String data){
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // An empty progress callback, so loading progress is not shown anywhere.
        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }
        });
        webview.setWebViewClient(new WVClient());
        if(data!=null) {
            noResultLayout.setVisibility(View.GONE);
            try {
                // Links in the text are made clickable, the result replaces {{content}} in the
                // HTML template, and the page is percent-encoded as UTF-8. URLEncoder turns spaces
                // into "+", which WebView.loadData would show literally, so each "+" becomes
                // "%20"; "a b" ends up as "a%20b". A literal plus is encoded as "%2B", so that
                // replacement leaves it intact.
                webview.loadData(URLEncoder.encode(OpenVPubDialog.htmlWrap.replace("{{content}}",
                        WebUtils.linkifyHtml(data)), "utf-8").replaceAll("\\+", "%20"),
                        "text/html; charset=utf-8", "UTF-8");
                // Attaches the fade animation loaded in onCreate to the WebView after the content
                // is set.
                webview.setAnimation(fade);
            } catch (UnsupportedEncodingException ex) {
                Log.e("OpenvPub webview", "", ex);
            }
        }else{
            noResultLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Pausing on focus loss halts page activity while another window is on top; onResume
        // restores it when focus returns.
        if (!hasFocus){
            webview.onPause();
        }else{
            webview.onResume();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        webview.onPause();
    }

    @Override
    public void onSuccess(RestApiResult restApiResult, JsonObject obj) {
        // Only an AboutUsResponse is handled; any other result type leaves the screen as it is.
        if(restApiResult!=null && restApiResult instanceof AboutUsResponse){

            AboutUsData data = ((AboutUsResponse)restApiResult).getData();
            if(data!=null){
                noResultLayout.setVisibility(View.GONE);
                // The page is shown first, and then the stored copy is cleared and overwritten
                // with this help text, so offline launches show the latest successful fetch.
                loadData(data.getHelp());
                prefs.clearData(LAST_SAVED_DATA);
                prefs.setData(LAST_SAVED_DATA,data.getHelp());
            }else{
                // A response without data shows the no-result layout and keeps the earlier saved
                // copy.
                noResultLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // as offline: the last saved copy, or the no-result layout
        loadData(prefs.getData(LAST_SAVED_DATA));
    }

    @Override
    public void onError(ResponseBody restApiResult, JSONObject body) {
        // The cached copy is shown before parsing, so the page is filled even when the error body
        // cannot be read.
        loadData(prefs.getData(LAST_SAVED_DATA));
        try {
            // A null body or a missing "status", "responseCode", "responseTitle" or
            // "responseMessage" key throws, and the catch below only prints it, so no snackbar
            // appears.
            JSONObject status = body.getJSONObject("status");
            String responseCode = status.getString("responseCode");
            String title = status.getString("responseTitle");
            String errorMsg = status.getString("responseMessage");

            // setDuration(3000) replaces LENGTH_LONG, so the server's message stays on screen for
            // 3000 ms.
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), errorMsg, Snackbar.LENGTH_LONG).setDuration(3000);
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
