/*
 * Turns URLs into proxied ones in two ways: as a query parameter on a fixed endpoint, or by
 * substituting the scheme and host into a template that init loads from settings.
 */
package dkc.video.services.webproxy

import android.content.Context
import android.text.TextUtils
import app.settings.AppSettings
import okhttp3.HttpUrl

internal object WebProxyHelper {
    val proxyHost = "https://de.hideproxy.me/"
    private val proxyPath = "go.php?b=4&f=norefer"
    // Template with {scheme} and {host} placeholders, read from the "webproxy" setting
    private var proxyPrefix: String? = null

    /**
     * A null context leaves any previously loaded template in place.
     */
    fun init(ctx: Context?) {
        ctx?.let {
            proxyPrefix = AppSettings.getSourceUrlString(it, "webproxy")
        }
    }

    fun buildProxyUrl(origUrl: String?): HttpUrl? {
        if (origUrl.isNullOrEmpty()) return null
        val endpoint = HttpUrl.parse(this.proxyHost + this.proxyPath) ?: return null
        return endpoint
                .newBuilder()
                .addQueryParameter("u", origUrl)
                .build()
    }

    // Rewrites the URL through the proxy template from proxyPrefix
    fun wrapWithProxy(origUrl: String?): HttpUrl? {
        if (origUrl.isNullOrBlank()) return null

        val endpoint = HttpUrl.parse(origUrl) ?: return null

        // Without a template from init, the result is null rather than the original URL.
        return if (!TextUtils.isEmpty(proxyPrefix)) applyHostTemplate(proxyPrefix!!, endpoint)
        else null
    }

    fun applyHostTemplate(template: String?, origUrl: HttpUrl): HttpUrl? {
        val source = if (!TextUtils.isEmpty(template)) template!!
                .replace("{host}", origUrl.host())
                .replace("{scheme}", origUrl.scheme())
                .let { origUrl.toString().replace("%s://%s".format(origUrl.scheme(), origUrl.host()), it) }
        else return origUrl

        return HttpUrl.parse("http://$source")
    }

}
