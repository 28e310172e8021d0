/*
 * Shows one web page inside a WebView, with a title bar and a back button that closes the screen.
 * onCreate takes the target URL and title from a deep-link URI's query parameters or from intent
 * extras, and initWebView then configures the WebView, attaches the AndroidJs bridge and starts
 * loading. Any navigation to a non-http scheme goes to NavigationHelper instead of the WebView.
 * Resume and pause report the page URL to AnalyticsAgent.
 */
package com.pt.leo.ui;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.analytics.AnalyticsAgent;
import com.pt.leo.ui.base.BaseActivity;
import com.pt.leo.ui.widget.AndroidJs;
import com.pt.leo.util.MyLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebViewActivity extends BaseActivity {

    private static final String TAG = "WebViewActivity";

    @BindView(R.id.webview)
    WebView mWebView;

    @BindView(R.id.back)
    ImageView backButton;

    @BindView(R.id.title)
    TextView titleView;

    /**
     * Defaults to empty so the title view shows nothing when no title arrives, but it can still
     * become null if the extra or query parameter is absent.
     */
    private String mTitle = "";
    /**
     * The page that initWebView loads, and also the page name reported to analytics in onResume
     * and onPause.
     */
    private String mUrl;

    /**
     * Created in initWebView and re-injected from the older shouldOverrideUrlLoading overload;
     * onDestroy checks it for null because it may never have been created.
     */
    private AndroidJs mAndroidJs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A data URI takes priority: when the intent carries one, the extras are ignored.
        if ((getIntent() != null) && (getIntent().getData()) != null) {
            parseUriParams(getIntent().getData());
        } else {
            mTitle = getIntent().getStringExtra("param_title");
            mUrl = getIntent().getStringExtra("param_url");
            try {
                mUrl = URLDecoder.decode(mUrl, "UTF8");
            } catch (UnsupportedEncodingException e) {
                MyLog.e(TAG, "decode url " + mUrl + " error!" + e.getMessage());
            }
        }
        // Set after both branches so the title is shown whichever source supplied it.
        titleView.setText(mTitle);

        initWebView();
    }

    private void parseUriParams(Uri uri) {
        // getQueryParameter already decodes the value, which is why this path skips URLDecoder.
        mUrl = uri.getQueryParameter("url");
        mTitle = uri.getQueryParameter("title");
        Log.e(TAG, mUrl + " " + mTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onPageStart(mUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPageStop(mUrl);
    }

    /**
     * Must run after mUrl is set and the views are bound, because it ends by loading mUrl.
     */
    public void initWebView() {
        MyLog.d(TAG, "initWebView");
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and DOM storage are enabled so that pages and the AndroidJs bridge can run
        // script.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setWebViewClient(new WebViewClient() {
            //For low version
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL, and false lets it load
                // normally; this older overload also re-injects the bridge before each navigation.
                MyLog.d(TAG, "shouldOverrideUrlLoading old " + url);
                mAndroidJs.inject();
                // Anything not starting with "http" (so https still loads), such as a custom app
                // scheme, is opened as an in-app route instead of in the page.
                if (TextUtils.isEmpty(url) == false && url.startsWith("http") == false) {
                    NavigationHelper.startActivityFromUri(WebViewActivity.this, url);
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // Applies the same scheme rule as the older overload, using the request's URI.
                String url = request.getUrl().toString();
                MyLog.d(TAG, "shouldOverrideUrlLoading " + url);
                if (TextUtils.isEmpty(url) == false && url.startsWith("http") == false) {
                    NavigationHelper.startActivityFromUri(WebViewActivity.this, url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, request);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so the page stops instead of continuing
                // over that connection.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                String url = request.getUrl().toString();
                MyLog.d(TAG, "onReceivedError  request " + url + " error " + error.getDescription());
                MyLog.d(TAG, "shouldOverrideUrlLoading " + url);
                // A failed load of a non-http URL is also routed through NavigationHelper, which
                // covers custom schemes that reached the WebView and failed there.
                if (TextUtils.isEmpty(url) == false && url.startsWith("http") == false) {
                    NavigationHelper.startActivityFromUri(WebViewActivity.this, url);
                }
                super.onReceivedError(webView, request, error);
            }
        });

        // The bridge is created and injected before loadUrl so it is in place for the first page.
        mAndroidJs = new AndroidJs(this, mWebView);
        mAndroidJs.inject();
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onDestroy() {
        MyLog.d(TAG, "onDestroy");
        super.onDestroy();
        if (mAndroidJs != null) {
            // Releases the bridge after the base class has run its own teardown.
            mAndroidJs.onDestroy();
        }
    }
}
