/*
 * Builds intents that send a YouTube search or video URL to an installed YouTube client. Both
 * builders first look up a client package, which pins the intent to that app when one is found.
 * Without a client, a search becomes a plain VIEW of a web results URL, and a URL intent is left
 * unpinned.
 */
package com.peldavel.embedviewer

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils

object YoutubeIntents {
    @JvmStatic
    fun searchIntent(context: Context, query: String?): Intent {
        val pkg = findYoutubePackage(context)
        return if (!TextUtils.isEmpty(pkg)) {
            Intent(Intent.ACTION_SEARCH).apply {
                `package` = pkg
                putExtra("query", query)
            }
        } else {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(buildSearchUrl(query))
            }
        }
    }

    @JvmStatic
    fun viewUrlIntent(context: Context, url: String): Intent {
        val pkg = findYoutubePackage(context)
        return Intent(Intent.ACTION_VIEW).apply {
            if (!TextUtils.isEmpty(pkg)) {
                `package` = pkg
            }
            data = Uri.parse(url)
        }
    }

    // The first installed client in this order is used.
    @JvmStatic
    fun findYoutubePackage(context: Context): String? {
        val pm = context.packageManager
        val candidates = listOf(
            "com.liskovsoft.smartyoutubetv",
            "com.liskovsoft.videomanager",
            "com.vanced.android.youtube",
            "com.google.android.youtube",
            "com.google.android.youtube.tv"
        )
        // Candidates are tried in list order, so the first installed one wins.
        for (pkg in candidates) {
            try {
                // getPackageInfo throws for a missing package, so any exception just moves on to
                // the next candidate.
                pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES)
                return pkg
            } catch (_: Exception) {
            }
        }
        return null
    }

    @JvmStatic
    fun buildSearchUrl(query: String?): String {
        // Uri.encode percent-escapes the query, so "cat video" becomes cat%20video in the URL.
        return String.format("http://www.youtube.com/results?search_query=%s", Uri.encode(query))
    }
}
