/*
 * A full-screen WebView screen that loads the URL it was started with. It shows that URL as the
 * action bar title and the page title as subtitle, and toggles the controls between shown and
 * hidden. onCreate reads the launch extras and inflates the layout, and onResume configures the
 * WebView and loads currentUrl. A Handler posts the delayed show and hide steps, which
 * showControls, hideControls and handleBack coordinate through uiShown. Page custom views, such as
 * HTML video full screen, are laid over the decor view. If setup fails, a companion flag stops
 * BrowserLauncher from routing here, and the URL is handed to EmbedLauncher.openWebUrl.
 */
package com.peldavel.embedviewer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import java.io.InputStream

class WebViewerActivity : AppCompatActivity() {

    /**
     * Posted 300 ms after showControls. hideControls removes it, so a quick show-then-hide does
     * not end in immersive mode.
     */
    @SuppressLint("InlinedApi")
    private val hideSystemUiRunnable = Runnable {
        webView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Posted by hideControls and removed by showControls, so whichever of the two ran last wins.
     */
    private val hideActionBarRunnable = Runnable { supportActionBar?.hide() }

    private val showControlsRunnable = Runnable { showControls() }

    private lateinit var webView: WebView

    private var currentUrl: String? = null
    private var playerMode = false
    private var onTV = false
    /**
     * Read by handleBack: while controls are shown outside player mode, Back first hides them
     * instead of navigating.
     */
    private var uiShown = false

    private val handler = Handler()

    /**
     * The initializer is overwritten in onCreate, where a missing "hvst" extra gives false.
     */
    private var hvstEnabled = true

    /**
     * Removing the pending runnable first keeps at most one show queued, timed from the latest
     * call.
     */
    private fun scheduleShowControls(delay: Int) {
        handler.removeCallbacks(showControlsRunnable)
        handler.postDelayed(showControlsRunnable, delay.toLong())
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        // These extras are the ones BrowserLauncher.launchWebViewer writes.
        currentUrl = intent.dataString
        hvstEnabled = intent.getBooleanExtra("hvst", false)
        playerMode = intent.getBooleanExtra("playerMode", false)
        onTV = intent.getBooleanExtra("onTV", false)

        try {
            setContentView(R.layout.activity_web_viewer)

            val actionBar = supportActionBar
            actionBar?.setDisplayHomeAsUpEnabled(true)

            uiShown = false
            webView = findViewById<WebView>(R.id.fullscreen_content)!!

            onBackPressedDispatcher.addCallback(this, object : androidx.activity.OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBack()
                }
            })
        } catch (e: Exception) {
            // isLoadFailed now reads true, so openWebUrl skips its viewer fallback and cannot
            // reopen this screen in a loop. An empty URL makes openWebUrl return false at once.
            loadFailed = true
            EmbedLauncher.openWebUrl(this, currentUrl ?: "")
            finish()
        }
    }

    override fun onDestroy() {
        // onCreate can fail before webView is assigned, so the check avoids an
        // UninitializedPropertyAccessException when the failed activity is finished.
        if (::webView.isInitialized) {
            webView.destroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Player mode shows the controls at once, while other modes wait 100 ms via
        // scheduleShowControls.
        if (playerMode) {
            showControls()
        } else {
            scheduleShowControls(100)
        }
    }

    override fun onResume() {
        webView.onResume()
        super.onResume()

        // Runs on every resume, and the load that follows reopens currentUrl. After navigation
        // this is the last page recorded by setCurrentUrl, not the launch URL.
        configureWebView(webView)
        webView.requestFocus()

        if (!currentUrl.isNullOrEmpty()) {
            webView.loadUrl(currentUrl!!)

            supportActionBar?.setTitle(currentUrl!!)
        }
    }

    private fun configureWebView(wView: WebView) {
        wView.setMapTrackballToArrowKeys(false)
        val setting = wView.settings

        enableWebSettings(setting)

        // 0 leaves the initial zoom to WebView's default behaviour.
        wView.setInitialScale(0)

        wView.webChromeClient = object : WebChromeClient() {
            private var customView: View? = null
            private var customViewCallback: CustomViewCallback? = null
            // Both originals are saved here so onHideCustomView can restore orientation and system
            // UI flags exactly.
            private var originalOrientation = 0
            private var originalSystemUiVisibility = 0

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                if (!TextUtils.isEmpty(title)) {
                    setSubtitle(title)
                }
            }

            // A second show request while a view is attached is declined, and its callback is
            // told at once that its view is hidden.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                if (customView != null) {
                    callback?.onCustomViewHidden()
                    return
                }

                customView = view
                originalSystemUiVisibility = window.decorView.systemUiVisibility
                originalOrientation = requestedOrientation
                customViewCallback = callback

                (window.decorView as FrameLayout).addView(
                    customView,
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
                // Immersive flags hide the status and navigation bars while the custom view,
                // typically full-screen video, is attached.
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE)
            }

            override fun onHideCustomView() {
                (window.decorView as FrameLayout).removeView(customView)
                customView = null
                window.decorView.systemUiVisibility = originalSystemUiVisibility
                requestedOrientation = originalOrientation
                customViewCallback!!.onCustomViewHidden()
                customViewCallback = null
            }
        }

        wView.webViewClient = object : WebViewClient() {
            // Trace: page A starts (loading). A link is overridden (redirect) and B is loaded. A
            // finish event for A arriving now is ignored. B then starts (loading again), and its
            // finish records B as the title and currentUrl.
            private var pageState = 0
            private val stateLoading = 1
            private val stateRedirect = 2

            private fun textResponse(content: InputStream): WebResourceResponse =
                WebResourceResponse("text/plain", "UTF-8", content)

            override fun onPageFinished(view: WebView, pageUrl: String) {
                if (pageState == stateLoading) {
                    setCurrentUrl(pageUrl)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                pageState = stateLoading
            }

            // Ad hosts get an empty response while hvst is on
            override fun shouldInterceptRequest(view: WebView?, url: String): WebResourceResponse? {
                if (!hvstEnabled || !isAdHost(url)) {
                    return super.shouldInterceptRequest(view, url)
                }
                // An empty text/plain body stands in for the blocked response.
                return textResponse("".byteInputStream())
            }

            // Every navigation is loaded inside this WebView, and returning true stops the system
            // from handing it to another app.
            override fun shouldOverrideUrlLoading(wView: WebView, urlNewString: String): Boolean {
                pageState = stateRedirect
                wView.loadUrl(urlNewString)
                return true
            }
        }

        // On TV the user agent string is replaced with a fixed mobile WebView one.
        if (onTV) {
            val ua = "Mozilla/5.0 (Linux; Android 7.0; BRAVIA 4K GB Build/NRD91N.S139; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/68.0.3440.91 Mobile Safari/537.36"
            wView.settings.userAgentString = ua
        }
    }

    /**
     * In player mode, or with the controls hidden, Back walks WebView history and finishes the
     * activity when no history is left.
     */
    private fun handleBack() {
        if (playerMode || !uiShown) {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        } else {
            hideControls()
        }
    }

    private fun setSubtitle(s: String) {
        if (!TextUtils.isEmpty(s)) {
            supportActionBar?.setSubtitle(s)
        }
    }

    private fun setCurrentUrl(url: String) {
        if (!TextUtils.isEmpty(url)) {
            supportActionBar?.setTitle(url)
            currentUrl = url
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun enableWebSettings(webSettings: WebSettings) {
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.builtInZoomControls = true
        webSettings.saveFormData = true
        webSettings.setGeolocationEnabled(true)
        webSettings.loadWithOverviewMode = true
        // File-URL access is turned off explicitly where the setting exists, from Jelly Bean on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.allowFileAccessFromFileURLs = false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.allowUniversalAccessFromFileURLs = false
        }
    }

    /**
     * Cancels any pending action bar hide so a recent hideControls does not undo this show.
     */
    private fun showControls() {
        supportActionBar?.show()
        uiShown = true
        handler.removeCallbacks(hideActionBarRunnable)
        handler.postDelayed(hideSystemUiRunnable, 300)
    }

    private fun hideControls() {
        // Player mode keeps its controls, so this returns without changing uiShown.
        if (playerMode) {
            return
        }

        webView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        uiShown = false
        handler.removeCallbacks(hideSystemUiRunnable)
        handler.postDelayed(hideActionBarRunnable, 300)
    }

    /**
     * The flag is shared by every instance and read by BrowserLauncher. Only onCreate's failure
     * path sets it, and nothing here clears it.
     */
    companion object {
        // Set when the viewer could not be created, so callers stop opening it
        private var loadFailed = false

        val isLoadFailed: Boolean
            get() = loadFailed
    }
}
