/*
 * Retrofit call whose absolute HttpUrl replaces the client's base URL.
 */
package dkc.video.services.embed

import io.reactivex.Observable
import okhttp3.HttpUrl
import retrofit2.http.GET
import retrofit2.http.Url

internal interface Api {
    @GET
    fun embed(@Url url: HttpUrl): Observable<EmbedResult>

}
