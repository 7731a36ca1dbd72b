/*
 * Exposes the helper's base URL, iframe id extraction and source URL check as JVM static members,
 * passing each call straight to the internal helper so Java callers can reach it.
 */
package dkc.video.services.embed.protonvideo

import android.content.Context

object ProtonVideo {

    @JvmStatic
    val baseUrl: String
        get() = ProtonVideoHelper.baseUrl

    @JvmStatic
    fun updateBaseUrl(context: Context?) {
        ProtonVideoHelper.updateBaseUrl(context)
    }

    @JvmStatic
    fun extractIframeId(frameUrl: String?): String? {
        return ProtonVideoHelper.extractIframeId(frameUrl)
    }

    @JvmStatic
    fun isProtonUrl(embedUrl: String): Boolean {
        return ProtonVideoHelper.isProtonUrl(embedUrl)
    }
}
