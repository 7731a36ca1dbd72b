/*
 * Sets the User-Agent header on each request passing through, replacing any earlier value, with a
 * string computed once by ZonaApi.userAgent().
 */
package dkc.video.services.zona

import okhttp3.Interceptor
import okhttp3.Response

class ZonaRequestInterceptor : Interceptor {
    companion object {
        /**
         * Evaluated on first access and then cached; Kotlin's lazy is synchronized by default.
         */
        private val userAgentLazy = lazy { ZonaApi.userAgent() }
        val userAgent: String
            get() {
                return userAgentLazy.value
            }
    }

    /**
     * Интерсептор, добавляющий заголовок User-Agent ко всем запросам
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.header("User-Agent", userAgent)
        return chain.proceed(builder.build())
    }
}
