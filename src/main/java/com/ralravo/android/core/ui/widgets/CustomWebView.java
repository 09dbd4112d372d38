/*
 * WebView that carries a free-text label and decides what a back press does. A
 * VideoEnabledWebChromeClient installed through setWebChromeClient gets the press first, and page
 * history second.
 */
package com.ralravo.android.core.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** WebView with a label that handles back: it leaves full-screen video first, then walks its history. */
public class CustomWebView extends WebView {

    private String label;
    private VideoEnabledWebChromeClient videoClient;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("deprecation")
    public CustomWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Any other client, or null, clears the video client, so back presses then only walk
        // history.
        videoClient = client instanceof VideoEnabledWebChromeClient ? (VideoEnabledWebChromeClient) client : null;
        super.setWebChromeClient(client);
    }

    /** Returns true when the press was used here. */
    public boolean onBackPressed() {
        // Full-screen exit takes precedence, so one press leaves the video without also navigating
        // the page back.
        if (videoClient != null && videoClient.onBackPressed()) {
            return true;
        }
        if (canGoBack()) {
            goBack();
            return true;
        }
        // False tells the caller to handle the press itself, for example by closing the screen.
        return false;
    }
}
