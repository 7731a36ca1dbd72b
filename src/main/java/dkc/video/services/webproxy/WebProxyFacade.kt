/*
 * Exposes the internal WebProxyHelper to Java callers as static members, forwarding every call
 * unchanged. init must run first for wrapWithProxy to find a template; otherwise wrapWithProxy
 * returns null.
 */
package dkc.video.services.webproxy

import android.content.Context
import okhttp3.HttpUrl

object WebProxyFacade {

    @JvmStatic
    fun init(ctx: Context?) {
        WebProxyHelper.init(ctx)
    }

    @JvmStatic
    val proxyHost get() = WebProxyHelper.proxyHost

    @JvmStatic
    fun buildProxyUrl(origUrl: String?): HttpUrl? {
        return WebProxyHelper.buildProxyUrl(origUrl)
    }

    @JvmStatic
    fun wrapWithProxy(origUrl: String?): HttpUrl? {
        return WebProxyHelper.wrapWithProxy(origUrl)
    }

    @JvmStatic
    fun applyHostTemplate(template: String?, origUrl: HttpUrl): HttpUrl? {
        return WebProxyHelper.applyHostTemplate(template, origUrl)
    }
}
