package dkc.video.services.embed.protonvideo

import android.content.Context

/**
 * Facade over the internal ProtonVideoHelper; every member simply delegates to it.
 */
object ProtonVideo {

    val baseUrl: String
        get() = ProtonVideoHelper.baseUrl

    fun updateBaseUrl(context: Context?) {
        ProtonVideoHelper.updateBaseUrl(context)
    }

    fun extractIframeId(frameUrl: String?): String? {
        return ProtonVideoHelper.extractIframeId(frameUrl)
    }

    fun isProtonUrl(embedUrl: String): Boolean {
        return ProtonVideoHelper.isProtonUrl(embedUrl)
    }
}
