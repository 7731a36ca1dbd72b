/*
 * A public facade whose members each forward to BrowserLauncher without adding logic.
 * @JvmOverloads on openWebUrl and openVideoUrl gives Java callers the shorter overloads.
 */
package com.peldavel.embedviewer

import android.content.Context
import android.content.Intent

object EmbedLauncher {
    @JvmStatic fun getCustomTabsPackage(context: Context): String? = BrowserLauncher.getCustomTabsPackage(context)
    @JvmStatic fun openEmbedUrl(context: Context, url: String, embedHost: String, embedMode: Boolean, hvst: Boolean, isTV: Boolean): Boolean =
        BrowserLauncher.openEmbedUrl(context, url, embedHost, embedMode, hvst, isTV)
    /**
     * Parameter order differs from BrowserLauncher.openWebUrl, with defaultIfOpenFailed before
     * embedMode, so the call passes both by name.
     */
    @JvmStatic @JvmOverloads fun openWebUrl(context: Context, url: String, embedHost: String? = null, defaultIfOpenFailed: Boolean = true, embedMode: Boolean = true): Boolean =
        BrowserLauncher.openWebUrl(context, url, embedHost, embedMode = embedMode, defaultIfOpenFailed = defaultIfOpenFailed)
    /**
     * Opens WebViewerActivity directly, with every flag false by default.
     */
    @JvmStatic @JvmOverloads fun openVideoUrl(context: Context, url: String, disableKeysMode: Boolean = false, embedMode: Boolean = false, isTV: Boolean = false): Boolean =
        BrowserLauncher.launchWebViewer(context, url, disableKeysMode, embedMode, isTV)
    @JvmStatic fun openAutoplay(context: Context, url: String): Boolean = BrowserLauncher.openAutoplay(context, url)
    @JvmStatic fun launchIntent(context: Context, intent: Intent): Boolean = BrowserLauncher.launchIntent(context, intent)
}
