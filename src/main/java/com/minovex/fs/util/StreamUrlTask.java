/*
 * Resolves each URL in the first parameter list to the address actually played, working on the
 * background thread. Each URL gets a fetch observable, which some source ids replace with a
 * different request. The observable is then read blocking, and errors or empty results fall back
 * to the original URL. After the base class has reported its status, the listener receives a map
 * from each original URL to its resolved URL.
 */
package com.minovex.fs.util;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.errors.AccessDeniedError;
import com.minovex.fs.errors.AuthError;
import com.minovex.fs.errors.NetworkError;
import com.minovex.fs.errors.ParseError;
import com.minovex.fs.film.NetworkHelper;

import dkc.video.players.external.ExternalPlayer;
import dkc.video.services.webproxy.WebProxyFacade;
import dkc.video.services.youtube.YoutubeApi;
import dkc.video.services.youtube.YoutubeVideo;
import dkc.video.services.youtube.YoutubeVideoStream;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class StreamUrlTask extends ContextAsyncTask<List<String>, Void, Hashtable<String, String>> {

    /**
     * Selects the per-source request variants in executeRequest.
     */
    private final int sourceId;
    private final Map<String, String> headers;
    private FilmViewHelper listener;

    public StreamUrlTask(Context context, int sourceId, Map<String, String> headers, FilmViewHelper listener) {
        super(context);
        this.listener = listener;
        this.sourceId = sourceId;
        this.headers = headers;
    }

    @Override
    protected Hashtable<String, String> executeRequest(List<String>... params) throws NetworkError, ParseError, AccessDeniedError, AuthError {
        Hashtable<String, String> result = new Hashtable<>();
        if (contextRef.get() != null) {
            Context context = contextRef.get().getApplicationContext();
            // Only params[0] is read, and any further lists are ignored.
            for (final String url : params[0]) {
                String mimeType = ExternalPlayer.getMimeType(url);
                // Redirects are not followed only for MIME types containing "mpegurl", such as HLS
                // playlists.
                final boolean followRedirect = !mimeType.contains("mpegurl");
                io.reactivex.Observable<String> task = NetworkHelper.fetchUrlWithHeaders(url, headers, followRedirect);
                // For source 40, the plain fetch is replaced by one on the URL with https
                // rewritten to http.
                if (sourceId == 40)
                    task = NetworkHelper.fetchUrlWithHeaders(url.replace("https", "http"), headers, followRedirect);
                // Source 15 goes through the web proxy only under the Ukrainian locale, and only
                // if a proxy URL could be built. Otherwise the plain fetch stays.
                if (sourceId == 15 && AppSettings.isUkrainianLocale(context)) {
                    okhttp3.HttpUrl proxiedUrl = WebProxyFacade.buildProxyUrl(url);
                    if (proxiedUrl != null)
                        task = NetworkHelper.fetchUrlWithHeaders(proxiedUrl.toString(), headers, followRedirect);
                }
                // For source 90, a recognised video id switches to the YouTube lookup. The best
                // stream's address is used, and a missing video or empty stream maps back to the
                // original URL.
                if (sourceId == 90) {
                    String videoId = YoutubeApi.extractVideoId(url);
                    if (!TextUtils.isEmpty(videoId))
                        task = new YoutubeApi().getVideo(videoId).map(new io.reactivex.functions.Function<YoutubeVideo, String>() {
                            @Override
                            public String apply(YoutubeVideo youtubeVideo) {
                                if (youtubeVideo != null) {
                                    YoutubeVideoStream stream = youtubeVideo.getBestStream();
                                    if (stream != null && !TextUtils.isEmpty(stream.getStream()))
                                        return stream.getStream();
                                }
                                return url;
                            }
                        });
                }
                // Errors become an empty stream, and an empty stream yields the original URL. A
                // failed lookup therefore still maps the URL to itself.
                String playUrl = task.onErrorResumeNext(io.reactivex.Observable.empty()).defaultIfEmpty(url).blockingFirst(url);
                // Results of three characters or fewer are dropped, so the listener can get fewer
                // entries than were requested.
                if (playUrl != null && playUrl.length() > 3)
                    result.put(url, playUrl);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Hashtable<String, String> result) {
        // The base class logs and reports the status before the listener sees the map.
        super.onPostExecute(result);
        if (listener != null)
            listener.onUrlsResolved(result);
    }
}
