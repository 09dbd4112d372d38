/*
 * Tracks one full-screen video at a time. videoView and videoViewCallback are non-null only
 * between onShowCustomView and onHideCustomView. onBackPressed reuses onHideCustomView, so both
 * exit paths restore the layouts the same way. The optional toggle callback hears true when a
 * video enters full screen and false when it leaves.
 */
package com.ralravo.android.core.ui.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that plays full-screen video in the given video layout: the page's layout is
 * hidden while the video view is shown there, and put back when the video leaves full screen.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, WebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second video while one is shown, or having no container to show it in, is refused at
        // once by telling WebView the custom view is already hidden.
        if (videoView != null || videoLayout == null) {
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = callback;
        if (nonVideoLayout != null) {
            // INVISIBLE rather than GONE keeps the page's layout space in place while the video
            // covers it.
            nonVideoLayout.setVisibility(View.INVISIBLE);
        }
        // The video view fills the container.
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (videoView == null) {
            return;
        }
        videoLayout.removeView(videoView);
        videoLayout.setVisibility(View.INVISIBLE);
        if (nonVideoLayout != null) {
            nonVideoLayout.setVisibility(View.VISIBLE);
        }
        // State is cleared before onCustomViewHidden runs, so if that leads back into this method,
        // the null check above makes the second call return without doing anything.
        CustomViewCallback callback = videoViewCallback;
        videoView = null;
        videoViewCallback = null;
        if (callback != null) {
            callback.onCustomViewHidden();
        }
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Without a supplied loading view, WebView's default progress view is used.
        if (loadingView == null) {
            return super.getVideoLoadingProgressView();
        }
        // This class only ever makes the loading view visible; it never hides it again.
        loadingView.setVisibility(View.VISIBLE);
        return loadingView;
    }

    /** Leaves full screen; returns true when a video was full screen. */
    public boolean onBackPressed() {
        if (videoView == null) {
            return false;
        }
        onHideCustomView();
        return true;
    }
}
