/*
 * Picks how to open a web or embed URL on the device and starts it, through a Custom Tabs browser,
 * any ACTION_VIEW handler, or the in-app WebViewerActivity. openEmbedUrl and openAutoplay rewrite
 * query parameters with OkHttp's HttpUrl and then fall back to openWebUrl. openWebUrl tries a
 * custom tab, then a plain view intent, then the viewer. Each activity start passes through
 * launchIntent, which refuses certain resolved targets. The chosen Custom Tabs package is kept in
 * a field of this process-wide object, and openEmbedUrl and openWebUrl read
 * WebViewerActivity.isLoadFailed before routing to the viewer.
 */
package com.peldavel.embedviewer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import okhttp3.HttpUrl

internal object BrowserLauncher {
    /**
     * Used only as a probe URL, to ask PackageManager which apps handle web links.
     */
    private const val HOME_URL = "http://www.example.com"
    /**
     * A browser counts as Custom Tabs capable only if its package also resolves a service for this
     * action.
     */
    private const val ACTION_CUSTOM_TABS_CONNECTION =
        "android.support.customtabs.action.CustomTabsService"
    internal const val CHROME_BETA_PACKAGE = "com.chrome.beta"
    internal const val CHROME_DEV_PACKAGE = "com.chrome.dev"
    private const val CHROME_PACKAGE = "com.android.chrome"
    private const val CHROME_STABLE_PACKAGE = "com.google.android.apps.chrome"
    /**
     * launchIntent refuses any resolved target whose class matches one of these constants or whose
     * package name contains IMX_PACKAGE_STUB, and returns false instead.
     */
    private const val AMAZON_INTENT_SUPPORT_ACTIVITY = "com.amazon.tv.intentsupport.TvIntentSupporter"
    private const val SONY_INTENT_SUPPORT_ACTIVITY = "com.sony.snei.video.hhvu.MainActivity"
    private const val IMX_PACKAGE_STUB = "frameworkpackagestubs"
    private const val IMX_BROWSER_ACTIVITY = "com.mxtech.videoplayer.ActivityWebBrowser"
    /**
     * Private, so only getCustomTabsPackage writes it; once it holds a non-null package it keeps
     * that value for the life of the process.
     */
    private var cachedBrowserPackage: String? = null
    @JvmStatic
    fun getCustomTabsPackage(context: Context): String? {
        // Only a non-null value short-circuits, so when no package was found, every later call
        // queries PackageManager again.
        cachedBrowserPackage?.let { return it }
        val pm = context.packageManager
        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse(HOME_URL))
        val defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0)
        val defaultViewHandlerPackageName = defaultViewHandlerInfo?.activityInfo?.packageName

        // For each app that handles the probe URL, a service intent limited to that package checks
        // whether it exposes Custom Tabs.
        val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
        val packagesSupportingCustomTabs = mutableListOf<String>()
        for (info in resolvedActivityList) {
            val serviceIntent = Intent()
            serviceIntent.action = ACTION_CUSTOM_TABS_CONNECTION
            serviceIntent.setPackage(info.activityInfo.packageName)
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName)
            }
        }

        when {
            // Selection order: none gives null, and exactly one is taken as is. With several, the
            // default handler wins if it supports tabs and hasDataIntentFilter is false. Otherwise
            // the listed constants are tried in order. For example, with {A, B} supporting tabs,
            // default handler B and no data filters, B is chosen. If the default is neither and no
            // constant matches, the result stays null.
            packagesSupportingCustomTabs.isEmpty() ->
                cachedBrowserPackage = null
            packagesSupportingCustomTabs.size == 1 ->
                cachedBrowserPackage = packagesSupportingCustomTabs[0]
            !TextUtils.isEmpty(defaultViewHandlerPackageName)
                && !hasDataIntentFilter(context, activityIntent)
                && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName) ->
                cachedBrowserPackage = defaultViewHandlerPackageName
            packagesSupportingCustomTabs.contains(CHROME_PACKAGE) ->
                cachedBrowserPackage = CHROME_PACKAGE
            packagesSupportingCustomTabs.contains(CHROME_BETA_PACKAGE) ->
                cachedBrowserPackage = CHROME_BETA_PACKAGE
            packagesSupportingCustomTabs.contains(CHROME_DEV_PACKAGE) ->
                cachedBrowserPackage = CHROME_DEV_PACKAGE
            packagesSupportingCustomTabs.contains(CHROME_STABLE_PACKAGE) ->
                cachedBrowserPackage = CHROME_STABLE_PACKAGE
        }
        return cachedBrowserPackage
    }

    /**
     * GET_RESOLVED_FILTER fills info.filter, and a handler counts only if its filter names both
     * data authorities and data paths. Any RuntimeException from the query reads as false, which
     * leaves the default handler eligible.
     */
    private fun hasDataIntentFilter(context: Context, intent: Intent): Boolean = try {
        val resolveInfos = context.packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
        when {
            resolveInfos.size == 0 -> false
            else -> resolveInfos.any { info ->
                val f = info.filter
                f != null && f.countDataAuthorities() != 0 && f.countDataPaths() != 0 && info.activityInfo != null
            }
        }
    } catch (e: RuntimeException) { false }

    /**
     * A null context logs nothing, and empty strings are left out of the bundle rather than stored
     * as empty values.
     */
    private fun logOpenEvent(action: String?, label: String?, context: Context?) {
        context ?: return
        val bundle = Bundle()
        if (!TextUtils.isEmpty(action)) bundle.putString("action", action)
        if (!TextUtils.isEmpty(label)) bundle.putString("label", label)
        FirebaseAnalytics.getInstance(context)
            .logEvent("oopen_webpage", bundle)
    }

    private fun buildAutoplayUrl(url: String): HttpUrl? {
        val builder = HttpUrl.parse(url)?.newBuilder()
        builder?.setQueryParameter("autoplay", "1")
        builder?.setQueryParameter("rel", "0")
        return builder?.build()
    }

    @JvmStatic
    fun openEmbedUrl(context: Context, url: String, embedHost: String, embedMode: Boolean, hvst: Boolean, isTV: Boolean): Boolean {
        var actualUrl = url
        buildAutoplayUrl(url)?.let { built ->
            actualUrl = built.newBuilder()?.apply { setQueryParameter("nocontrol", "1") }?.build()?.toString() ?: url
        }
        val urlBuilder = HttpUrl.parse(embedHost)?.newBuilder()
        urlBuilder?.setQueryParameter("url", actualUrl)
        val modUrl = urlBuilder?.build()?.toString() ?: actualUrl

        // The viewer receives !hvst as its disableKeysMode flag and always embedMode true. The
        // embedMode argument only affects the openWebUrl fallback below.
        if (!WebViewerActivity.isLoadFailed) {
            if (EmbedLauncher.openVideoUrl(context, modUrl, !hvst, true, isTV)) return true
        }
        return openWebUrl(context, modUrl, null, embedMode)
    }

    /**
     * Returns true as soon as one route starts an activity, in this order: custom tab (embedMode
     * only), plain ACTION_VIEW, then WebViewerActivity for http URLs while the viewer has not
     * failed. A null context or an empty URL gives false.
     */
    @JvmStatic
    fun openWebUrl(context: Context?, url: String, embedHost: String? = null, embedMode: Boolean = true, defaultIfOpenFailed: Boolean = true): Boolean {
        var actualUrl = url
        context ?: return false
        // Logging and tagging happen only when defaultIfOpenFailed is true. The log records the
        // URL as action and embedHost as label.
        if (defaultIfOpenFailed && !TextUtils.isEmpty(actualUrl) && actualUrl.startsWith("http")) {
            logOpenEvent(actualUrl, embedHost, context)
            val urlBuilder = HttpUrl.parse(actualUrl)?.newBuilder()
            urlBuilder?.run {
                // The app's label resource becomes the campaign value, and both tags replace any
                // existing values in the URL.
                val appName = context.getString(context.applicationInfo.labelRes)
                setQueryParameter("utm_medium", "hdvb_app")
                setQueryParameter("utm_campaign", appName)
                actualUrl = build().toString()
            }
        }
        if (TextUtils.isEmpty(actualUrl)) return false
        if (embedMode) {
            val intentBuilder = CustomTabsIntent.Builder().apply {
                addDefaultShareMenuItem()
                setShowTitle(true)
                enableUrlBarHiding()
            }
            val defaultColors = CustomTabColorSchemeParams.Builder().run {
                setToolbarColor(ContextCompat.getColor(context, R.color.wv_primary))
                setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.wv_primary))
                build()
            }
            intentBuilder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_LIGHT, defaultColors)
            val customTabsIntent = intentBuilder.build()
            // With no Custom Tabs package, or when launchIntent refuses the target, the tab is
            // skipped and the plain view intent is tried next. Setting the package pins the tab to
            // the chosen browser.
            getCustomTabsPackage(context)?.let { packageName ->
                customTabsIntent.intent.setPackage(packageName)
                customTabsIntent.intent.setData(Uri.parse(actualUrl))
                if (launchIntent(context, customTabsIntent.intent)) return true
            }
        }
        if (launchIntent(context, Intent(Intent.ACTION_VIEW, Uri.parse(actualUrl)))) {
            return true
        }
        if (actualUrl.startsWith("http") && !WebViewerActivity.isLoadFailed) {
            return EmbedLauncher.openVideoUrl(context, actualUrl)
        }
        return false
    }

    /**
     * The extra keys "hvst", "playerMode" and "onTV" are the ones WebViewerActivity.onCreate reads
     * back, so renaming one side breaks the other.
     */
    @JvmStatic
    fun launchWebViewer(context: Context, src: String, disableKeysMode: Boolean, embedMode: Boolean, isTV: Boolean): Boolean =
        launchIntent(context, Intent(context, WebViewerActivity::class.java).apply {
            setData(Uri.parse(src)); putExtra("hvst", disableKeysMode); putExtra("playerMode", embedMode); putExtra("onTV", isTV)
        })

    /**
     * embedMode false in the fallback skips the custom tab, so the order is the YoutubeIntents
     * intent, then ACTION_VIEW, then the viewer.
     */
    @JvmStatic
    fun openAutoplay(context: Context, url: String): Boolean {
        var actualUrl = buildAutoplayUrl(url)?.toString() ?: url
        if (launchIntent(context, YoutubeIntents.viewUrlIntent(context, actualUrl))) return true
        return openWebUrl(context, actualUrl, null, false)
    }

    /**
     * Any exception from resolving or starting the activity is reported as false, so callers can
     * move on to their next route.
     */
    @JvmStatic
    fun launchIntent(context: Context, intent: Intent): Boolean = try {
        val resolveInfo = intent.resolveActivity(context.packageManager)
        if (resolveInfo != null && !resolveInfo.packageName.lowercase().contains(IMX_PACKAGE_STUB)
            && !AMAZON_INTENT_SUPPORT_ACTIVITY.equals(resolveInfo.className, ignoreCase = true)
            && !SONY_INTENT_SUPPORT_ACTIVITY.equals(resolveInfo.className, ignoreCase = true)
            && IMX_BROWSER_ACTIVITY != resolveInfo.className
        ) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
            // Android throws.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            true
        } else { false }
    } catch (e: Exception) { false }
}
