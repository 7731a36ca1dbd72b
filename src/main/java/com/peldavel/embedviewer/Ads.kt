/*
 * Flags ad sources by matching the input, lowercased, against a lazily built list of substrings.
 */
package com.peldavel.embedviewer

import java.util.Locale

private val adHosts: Array<String> by lazy {
    arrayOf(
        "franecki.",
        "protovid.",
        "trofvido.",
        "vidik.",
        "trofvid.",
        "aj2208.",
        "covivado.",
        "lubowitz.",
        "vast",
        "vpaid",
        "mxttrf",
        "admixer",
        "buzzoola",
        "traffer",
        "trafficbass",
    )
}

fun isAdHost(path: String?): Boolean {
    // Null or blank input is never an ad; for example, "cdn.VAST.net" contains "vast" once
    // lowercased and returns true.
    if (path == null || path.isBlank()) return false
    for (pt in adHosts) {
        if (path.lowercase(Locale.getDefault()).contains(pt)) return true
    }
    return false
}
