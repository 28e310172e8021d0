/*
 * Exposes one method to JavaScript in a WebView. inject registers the bridge and the page then
 * calls startActivityFromUri. onDestroy unregisters it and drops the activity and view references,
 * so later calls do nothing.
 */
package com.pt.leo.ui.widget;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pt.leo.NavigationHelper;

/**
 * The JS bridge of the app's web pages: the page reaches it as window.AndroidJs.
 */
public class AndroidJs {
    private static final String NAME = "AndroidJs";

    private Activity mActivity;
    private WebView mWebView;

    public AndroidJs(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    /**
     * Adds the bridge to the web view; adding it again replaces the earlier one.
     */
    public void inject() {
        if (mWebView != null) {
            mWebView.addJavascriptInterface(this, NAME);
        }
    }

    /**
     * Opens an app page (a leo:// link) from the web page.
     */
    @JavascriptInterface
    public void startActivityFromUri(String uri) {
        // Read into a local once, because JavaScript calls arrive on a WebView background thread
        // and onDestroy may null the field meanwhile; navigation is then posted to the UI thread.
        Activity activity = mActivity;
        if (activity != null) {
            activity.runOnUiThread(() -> NavigationHelper.startActivityFromUri(activity, uri));
        }
    }

    public void onDestroy() {
        if (mWebView != null) {
            mWebView.removeJavascriptInterface(NAME);
        }
        mWebView = null;
        mActivity = null;
    }
}
