/*
 * Shows the URL from the launching intent's data in a WebView that has JavaScript enabled and a
 * user agent without the "Mobile" token. The WebView is configured, and the stored pageUrl is
 * loaded, on every onResume rather than in onCreate. pageUrl is overwritten with each finished
 * page's URL, so returning to the activity reloads the last page reached. Back steps through the
 * WebView history before leaving, and page titles fill the action bar subtitle.
 */
package com.minovex.fs.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import dkc.video.beta_vbox.R;

public class WebActivity extends BaseActivity {

    private WebView webView;
    private String pageUrl;

    /**
     * Besides setting the title, this stores its argument as pageUrl. onPageFinished passes the
     * page URL here, which is how the page reloaded on the next resume follows navigation. An
     * empty value leaves both the title and pageUrl unchanged.
     */
    private void setActionBarTitle(String title) {
        if (TextUtils.isEmpty(title))
            return;
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
        }
        pageUrl = title;
    }

    private void setActionBarSubtitle(String subtitle) {
        if (TextUtils.isEmpty(subtitle))
            return;
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setSubtitle(subtitle);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is null when the intent carries no data, and onResume then loads nothing.
        pageUrl = getIntent().getDataString();

        webView = (WebView) findViewById(R.id.webView1);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
        // Settings and both clients are applied again on every resume, so each resume installs a
        // fresh WebViewClient whose state starts at 0.
        configureWebView(webView);
        webView.requestFocus();
        if (!TextUtils.isEmpty(pageUrl)) {
            webView.loadUrl(pageUrl);
            ActionBar ab = getSupportActionBar();
            if (ab != null)
                ab.setTitle(pageUrl);
        }
    }

    @Override
    protected void setupActionBar() {
        setActionBarHomeEnabled(false);
    }

    private void configureWebView(WebView webView) {
        webView.setFocusable(true);
        // An initial scale of 0 leaves the starting zoom to the WebView's default behaviour.
        webView.setInitialScale(0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title))
                    setActionBarSubtitle(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // 1 after a page has started loading, 2 after a link was loaded from here
            private int state = 0;

            // Tapping a link sets state to 2, but the load it starts triggers onPageStarted, which
            // sets 1 again, so that page's URL is still recorded. A finish with no start since
            // this client was installed leaves state at 0 and records nothing.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (state == 1)
                    setActionBarTitle(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                state = 1;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL in the same view keeps navigation inside
                // this WebView instead of handing it to another app.
                state = 2;
                view.loadUrl(url);
                return true;
            }
        });
        String userAgent = webView.getSettings().getUserAgentString();
        // Every "Mobile" token becomes a space, so for example "... Mobile Safari" becomes "...
        // Safari" and sites that look for that token see a non-mobile agent.
        userAgent = userAgent.replace("Mobile", " ");
        webView.getSettings().setUserAgentString(userAgent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }
}
