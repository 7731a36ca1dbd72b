/*
 * Java-callable facade forwarding each call to EmbedHostRegistry. baseUrl is read on every access,
 * so it reflects later initBaseUrl changes.
 */
package dkc.video.services.embed.hosts

import android.content.Context

// Фасад доменных маршрутов (делегирование). Логика хостов — в `EmbedHostRegistry`.
object EmbedHosts {
    @JvmStatic
    val baseUrl: String
        get() = EmbedHostRegistry.getBaseUrl()

    @JvmStatic
    fun extractEmbedId(url: String?): String? = EmbedHostRegistry.extractEmbedId(url)

    @JvmStatic
    fun isSupportedEmbed(url: String): Boolean = EmbedHostRegistry.isSupportedEmbed(url)

    @JvmStatic
    fun initBaseUrl(context: Context?) = EmbedHostRegistry.initBaseUrl(context)
}
