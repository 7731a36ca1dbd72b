/*
 * Holds a base URL that starts at a fixed default and can be replaced from app settings. It also
 * matches iframe ids with a regex and decides whether an embed URL belongs to this source by its
 * name, the current base URL or the shared embed host lookup.
 */
package dkc.video.services.embed.protonvideo

import android.content.Context
import android.text.TextUtils
import dkc.video.services.embed.hosts.EmbedHosts
import app.settings.AppSettings
import java.util.regex.Pattern

internal object ProtonVideoHelper {

    private val iframePattern = Pattern.compile("iframe\\/([a-z0-9]+)", Pattern.DOTALL)

    var baseUrl = "https://protonvideo.to"
        private set

    fun updateBaseUrl(context: Context?) {
        if (context == null) return
        AppSettings.getSourceUrl(context, "protonvideo")?.let {
            // Keeps only the scheme and host of the stored setting and drops any path.
            baseUrl = "${it.scheme()}://${it.host()}"
        }
    }

    fun extractIframeId(frameUrl: String?): String? {
        if (frameUrl.isNullOrBlank()) return null
        val m = iframePattern.matcher(frameUrl)
        // find allows the id to sit anywhere in the URL, so for a URL containing /iframe/ab12/
        // this returns ab12.
        if (m.find()) {
            return m.group(1)
        }
        return null
    }

    fun isProtonUrl(embedUrl: String): Boolean {
        if (TextUtils.isEmpty(embedUrl)) return false
        return embedUrl.contains("protonvideo") || embedUrl.contains(baseUrl)
                || EmbedHosts.extractEmbedId(embedUrl) != null
    }
}
