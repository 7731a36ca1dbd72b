/*
 * Fetches a film page and, when the page yields an xcrf token, adds tooltip data to it. The page
 * goes through the converter client and the tooltip through the Gson client, and both get the same
 * server flag. Both clients are rebuilt on each call.
 */
package dkc.video.services.kinorium

import io.reactivex.Single

class Service {

    private val dbApi by lazy { DbApiClient().createDbClient().create(DbApi::class.java) }

    private fun getGlobalClient(ukr: Boolean): WSApi {
        return KinoriumClientFactory().createGsonClient(ukr).create(WSApi::class.java)
    }

    private fun getWebClient(ukr: Boolean): WSApi {
        return KinoriumClientFactory().createConverterClient(ukr).create(WSApi::class.java)
    }

    /**
     * The id and URL built here are reused for the tooltip request.
     */
    fun fetchFilmDump(id: String, ukrServer: Boolean): Single<KFilmDumpInfo> {
        val url = KinoriumUrls.buildUrl(id, ukrServer)
        return getWebClient(ukrServer)
            .getFilm(url)
            .flatMap { film ->
                val res = KFilmDumpInfo(film)
                // A failed tooltip request falls back to the page-only result, so only a page
                // failure fails the Single.
                val xcrf = film.xcrf
                if (xcrf.isNullOrBlank())
                    Single.just(res)
                else
                    getGlobalClient(ukrServer)
                        .getMoovieTooltip(id, url, xcrf)
                        .map { (t) ->
                            KFilmDumpInfo(film, t)
                        }
                        .onErrorReturnItem(res)
            }
    }
}
