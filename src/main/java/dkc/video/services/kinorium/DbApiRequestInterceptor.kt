package dkc.video.services.kinorium

import okhttp3.Interceptor
import okhttp3.Response

/**
 * DbApiClient's interceptor: asks db.kinorium.com for JSON, as the client parses its answers with Gson.
 */
class DbApiRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
    }
}
