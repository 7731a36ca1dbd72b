/*
 * Builds Retrofit clients for the Kinorium site, where one flag picks the ua or ru host.
 * createGsonClient goes through createRetrofit, while createConverterClient adds
 * KinoriumConverterFactory so film pages are parsed from HTML.
 */
package dkc.video.services.kinorium

import app.video.network.SafeHttpClient
import dkc.video.services.kinorium.converters.KinoriumConverterFactory
import retrofit2.Retrofit

class KinoriumClientFactory : SafeHttpClient() {
    // 2: Rx async call mode
    fun createGsonClient(useUa: Boolean): Retrofit {
        return super.createRetrofit(getServerUrl(useUa), 2)
    }

    fun createConverterClient(useUa: Boolean): Retrofit {
        return super.buildRetrofit(getServerUrl(useUa), KinoriumConverterFactory(), 2)
    }

    private fun getServerUrl(useUa: Boolean): String {
        return if (useUa) "https://ua.kinorium.com/" else "https://ru.kinorium.com/"
    }
}
