/*
 * Declares the Retrofit calls to Kinorium: a movie tooltip request sent as an XMLHttpRequest with
 * Referer and CSRF token headers, and a film page fetched by full URL.
 */
package dkc.video.services.kinorium

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query
import retrofit2.http.Url

interface WSApi {

    @GET("handlers/movieTooltip/?v=4")
    @Headers("X-Requested-With: XMLHttpRequest")
    fun getMoovieTooltip(@Query("id") id: String, @Header("Referer") ref: String, @Header("x-csrf-token") csrfToken: String): Single<MovieTooltip>

    @GET
    fun getFilm(@Url url: String): Single<KinoriumFilm>
}
