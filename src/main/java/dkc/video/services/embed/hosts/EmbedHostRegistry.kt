/*
 * Holds the embed provider's base URL and recognizes its page URLs. The base starts as a fixed
 * default and is replaced by initBaseUrl once settings are available; it is a plain mutable field,
 * so earlier reads see the default.
 */
package dkc.video.services.embed.hosts

import android.content.Context
import app.settings.AppSettings
import java.util.regex.Pattern

// Реестр доменных маршрутов embed-провайдеров: резолв по URL и
// переопределение базового адреса через [initBaseUrl].
internal object EmbedHostRegistry {
    private var mediaBaseUrl = "https://mediafile.online"
    /**
     * Captures the digits after "embed/", so ".../embed/123?x" yields "123".
     */
    private val embedIdPattern: Pattern = Pattern.compile("embed\\/(\\d+)", Pattern.DOTALL)

    fun getBaseUrl(): String = mediaBaseUrl

    fun extractEmbedId(url: String?): String? {
        if (url.isNullOrBlank()) return null
        val matcher = embedIdPattern.matcher(url)
        if (matcher.find()) return matcher.group(1)
        return null
    }

    fun isSupportedEmbed(embedUrl: String): Boolean {
        if (embedUrl.isBlank()) return false
        // Any URL with "embed/" followed by digits counts as supported, even on an unlisted host.
        // Since this check runs first in selectStreams, such URLs never reach the later providers.
        return embedUrl.contains("cdnvideo")
            || embedUrl.contains("csst.online")
            || embedUrl.contains("newcloud.tv")
            || embedUrl.contains("mediafile")
            || embedUrl.contains("videofile.online")
            || embedUrl.contains("getvi")
            || embedUrl.contains("stormo")
            || embedUrl.contains("uploadvideo")
            || embedUrl.contains("fsst.online")
            || embedUrl.contains("secvideo1")
            || embedUrl.contains("allvideo.monster")
            || embedUrl.contains(mediaBaseUrl)
            || extractEmbedId(embedUrl) != null
    }

    fun initBaseUrl(context: Context?) {
        // A null context, or no setting for the source, leaves the current base unchanged.
        if (context == null) return
        val match = AppSettings.getSourceUrl(context, "getvi")
        if (match != null) {
            // Keeps only scheme and host, so any port and path from the setting are dropped.
            mediaBaseUrl = String.format("%s://%s", match.scheme(), match.host())
        }
    }
}
