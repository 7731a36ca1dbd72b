/*
 * Java-callable static facade over EmbedStreamLoader. @JvmOverloads adds a one-argument
 * getEmbedStreams, whose null whitelist filters out no provider.
 */
package dkc.video.services.embed

import io.reactivex.Observable

object EmbedStreams {
    @JvmStatic
    fun createDefaultStream(url: String?, sourceId: Int): EmbedResult? =
        EmbedStreamLoader.createDefaultStream(url, sourceId)

    @JvmStatic
    fun getApiStreams(url: String?, baseUrl: String, sourceId: Int, token: String?): Observable<EmbedResult> =
        EmbedStreamLoader.fetchApiStreams(url, baseUrl, sourceId, token)

    @JvmStatic
    @JvmOverloads
    fun getEmbedStreams(url: String?, sourcesWhiteList: List<Int>? = null): Observable<EmbedResult> =
        EmbedStreamLoader.selectStreams(url, sourcesWhiteList)
}
