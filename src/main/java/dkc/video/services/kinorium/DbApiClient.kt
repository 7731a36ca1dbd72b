/*
 * Builds a Retrofit client for the Kinorium database host and registers a DbApiRequestInterceptor
 * when constructed.
 */
package dkc.video.services.kinorium

import app.video.network.SafeHttpClient
import retrofit2.Retrofit

class DbApiClient : SafeHttpClient() {

    init {
        addInterceptor(DbApiRequestInterceptor())
    }

    // 2: Rx async call mode
    fun createDbClient(): Retrofit {
        return super.createRetrofit("https://db.kinorium.com/", 2)
    }
}
