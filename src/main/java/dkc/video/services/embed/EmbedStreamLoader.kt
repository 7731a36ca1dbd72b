/*
 * Turns an embed page URL into EmbedResult values. selectStreams checks the URL against providers
 * in a fixed order, filtered by an optional whitelist of source ids. It then either queries that
 * provider or builds a single-stream result from the URL itself. fetchApiStreams builds a fresh
 * Retrofit client on each call and turns errors into an empty Observable; the defaultIfEmpty calls
 * then replace that empty result with the fallback. A URL no provider recognizes becomes a
 * fallback with source id 0, while a recognized but non-whitelisted URL emits nothing. Calls go
 * through the EmbedStreams facade, which delegates back here.
 */
package dkc.video.services.embed

import app.video.network.BaseApiClient
import app.video.network.SafeHttpClient
import dkc.video.services.ashdi.AshdiService
import dkc.video.services.embed.converters.EmbedConverterFactory
import dkc.video.services.embed.hosts.EmbedHosts
import dkc.video.services.embed.protonvideo.ProtonVideo
import dkc.video.services.entities.EmbedVideoStream
import dkc.video.services.tortuga.TortugaApi
import io.reactivex.Observable
import okhttp3.HttpUrl

// Внутренние преобразования; публичный API — фасад `EmbedStreams`.
internal object EmbedStreamLoader {
    /**
     * Returns null for a blank URL. Otherwise the URL becomes note, url and the only stream, and
     * the source id is stored as quality.
     */
    fun createDefaultStream(url: String?, sourceId: Int): EmbedResult? {
        if (url.isNullOrBlank()) return null
        return EmbedResult().apply {
            setNote(url)
            setUrl(url)
            setQuality(sourceId)
            streams.add(EmbedVideoStream(url))
        }
    }

    fun fetchApiStreams(url: String?, baseUrl: String, sourceId: Int, token: String?): Observable<EmbedResult> {
        // A blank url or token, or a url HttpUrl cannot parse, gives an empty Observable instead
        // of an error.
        if (url.isNullOrBlank()) return Observable.empty()
        if (token.isNullOrBlank()) return Observable.empty()
        val httpUrl = HttpUrl.parse(url) ?: return Observable.empty()
        val apiClient: BaseApiClient = SafeHttpClient()
        apiClient.addInterceptor(UserAgentInterceptor())
        return apiClient.buildRetrofit(
            baseUrl,
            EmbedConverterFactory(),
            2
        )
            .create(Api::class.java)
            .embed(httpUrl)
            .map { embedVideo: EmbedResult ->
                embedVideo.setNote(url)
                // Replaces the url field with an id such as "61_12345" for source 61 and token
                // 12345.
                embedVideo.setUrl(String.format("%d_%s", sourceId, token))
                embedVideo.setQuality(sourceId)
                embedVideo
            }
            .onErrorResumeNext(Observable.empty())
    }

    fun selectStreams(url: String?, sourcesWhiteList: List<Int>?): Observable<EmbedResult> {
        if (url.isNullOrBlank()) return Observable.empty()

        // Stays 0 only when no provider matches, which selects the fallback in the final return.
        var sourceId = 0
        if (EmbedHosts.isSupportedEmbed(url)) {
            sourceId = 61
            // A null or empty whitelist allows every provider.
            if (sourcesWhiteList.isNullOrEmpty() || sourcesWhiteList.contains(sourceId)) {
                val embedService = EmbedStreams.getApiStreams(
                    url,
                    EmbedHosts.baseUrl,
                    sourceId,
                    EmbedHosts.extractEmbedId(url)
                )
                // defaultIfEmpty turns an empty API answer, including a swallowed error, into the
                // fallback result. Because url is non-blank here, that fallback is not null.
                return embedService
                    .map { embedVideo: EmbedResult ->
                        //Для плеера
                        for (v in embedVideo.getStreams()) {
                            // Each returned stream gets the embed page as Referer.
                            v.getHeaders()
                                .put("Referer", url)
                        }
                        embedVideo
                    }
                    .defaultIfEmpty(EmbedStreams.createDefaultStream(url, sourceId))
            }
        } else if (ProtonVideo.isProtonUrl(url)) {
            sourceId = 65
            if (sourcesWhiteList.isNullOrEmpty() || sourcesWhiteList.contains(sourceId)) {
                val embedService = EmbedStreams.getApiStreams(
                    url,
                    ProtonVideo.baseUrl,
                    sourceId,
                    ProtonVideo.extractIframeId(url)
                )
                // Same Referer and fallback handling as the embed branch above.
                return embedService
                    .map { embedVideo: EmbedResult ->
                        //Для плеера
                        for (v in embedVideo.getStreams()) {
                            v.getHeaders()
                                .put("Referer", url)
                        }
                        embedVideo
                    }
                    .defaultIfEmpty(EmbedStreams.createDefaultStream(url, sourceId))
            }
        } else if (TortugaApi.isTortugaUrl(url)) {
            sourceId = 62
            if (sourcesWhiteList.isNullOrEmpty() || sourcesWhiteList.contains(sourceId)) {
                // Tortuga and Ashdi results go through their own services and skip the Referer
                // step.
                return TortugaApi()
                    .loadVod(url)
                    .defaultIfEmpty(EmbedStreams.createDefaultStream(url, sourceId))
            }
        } else if (AshdiService.isAshdiUrl(url)) {
            sourceId = 63
            if (sourcesWhiteList.isNullOrEmpty() || sourcesWhiteList.contains(sourceId)) {
                return AshdiService()
                    .loadVod(url)
                    .defaultIfEmpty(EmbedStreams.createDefaultStream(url, sourceId))
            }
        }
        // For example, a Proton URL with whitelist [61] keeps sourceId 65 and emits nothing, while
        // an unmatched URL emits a fallback with quality 0.
        return if (sourceId > 0) Observable.empty() else Observable.just(
            EmbedStreams.createDefaultStream(
                url,
                0
            )
        )
    }
}
