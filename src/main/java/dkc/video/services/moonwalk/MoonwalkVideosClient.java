/*
 * Turns a video token into playable streams by requesting a signed HLS manifest and, unless
 * skipped, a signed MP4 JSON manifest, then merging the two stream lists. getVideoById and
 * getVideoByKinopoiskId look up a MoonwalkVideo through MoonwalkApiClient, drop shows and entries
 * without a token, and pass the token to getStreams. toVideo then copies titles, translator,
 * language and flags onto a Video. fillEpisodeStreams reuses getStreams to attach streams to an
 * existing episode. The base URL is resolved once in the constructor and shared by both manifest
 * requests, while applyQualities keeps its lookup tables in static fields that are built on first
 * use.
 */
package dkc.video.services.moonwalk;

import android.content.Context;
import android.text.TextUtils;

import app.video.network.SafeHttpClient;
import dkc.video.services.ServiceUtils;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.m3u8.HLSVideoStream;
import dkc.video.services.m3u8.M3U8Api;
import dkc.video.services.moonwalk.model.MoonwalkEpisode;
import dkc.video.services.moonwalk.model.MoonwalkStreams;
import dkc.video.services.moonwalk.model.MoonwalkVideo;
import dkc.video.utils.SInfo;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import retrofit2.http.GET;
import retrofit2.http.Url;

public class MoonwalkVideosClient {

    /**
     * Filled on the first applyQualities call; maps the first track digit of an HLS URL to a
     * height when the second digit is 5.
     */
    private static Map<String, Integer> hdQualities = null;
    /**
     * Used by applyQualities for any second track digit other than 5, with each first digit
     * mapping one step lower than in hdQualities.
     */
    private static Map<String, Integer> sdQualities = null;
    /**
     * Captures the two single digits of a "tracks-X,Y/index.m3u8" path, so "tracks-2,5/index.m3u8"
     * gives group 1 "2" and group 2 "5".
     */
    private static final Pattern HLS_TRACK_PATTERN = Pattern.compile("tracks\\-(\\d),(\\d)/index\\.m3u8", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    private final M3U8Api m3u8Api;
    /**
     * Prefix for both manifest URLs; paths are appended by String.format with no separator, so the
     * value needs a trailing slash.
     */
    private String baseUrl = "";
    /**
     * Held weakly so the client does not keep the Context alive; the signing calls read it through
     * get(), which returns null once the Context is collected.
     */
    private final WeakReference<Context> contextRef;

    /**
     * SecretKeyProvider.init is called with the same context here, before any manifest request
     * reads a key through getKey.
     */
    public MoonwalkVideosClient(Context context) {
        contextRef = new WeakReference<>(context);
        SecretKeyProvider.init(context);
        baseUrl = SInfo.decryptLine(context, new SInfo().sblast());
        // Any decrypted value that does not start with "http" is replaced by a fixed fallback base
        // URL.
        baseUrl = baseUrl.startsWith("http") ? baseUrl : "https://info.video-api.example/";
        m3u8Api = new M3U8Api();
    }

    /**
     * getStreams always emits one value, so every film that passes the filter yields one Video;
     * when no streams were found, toVideo returns a Video with only the HLS flag set.
     */
    public Observable<Video> getVideoById(Context context, String videoId, boolean skipMp4) {
        return new MoonwalkApiClient(context)
                .worldArtVideo(videoId)
                .filter(new Predicate<MoonwalkVideo>() {
                    @Override
                    public boolean test(MoonwalkVideo moonwalkVideo) throws Exception {
                        // Serials are excluded by isShow, and the token is required because it
                        // becomes part of both manifest URLs.
                        return moonwalkVideo != null && !moonwalkVideo.isShow() && !TextUtils.isEmpty(moonwalkVideo.token);
                    }
                }).flatMap(new Function<MoonwalkVideo, Observable<Video>>() {
                    @Override
                    public Observable<Video> apply(MoonwalkVideo moonwalkVideo) throws Exception {
                        return getStreams(moonwalkVideo.token, skipMp4).map(new Function<MoonwalkStreams, Video>() {
                            @Override
                            public Video apply(MoonwalkStreams moonwalkStreams) throws Exception {
                                return toVideo(moonwalkStreams, moonwalkVideo);
                            }
                        });
                    }
                });
    }

    /**
     * Same pipeline as getVideoById, except that the lookup goes through kpVideo.
     */
    public Observable<Video> getVideoByKinopoiskId(Context context, String kpId, boolean skipMp4) {
        return new MoonwalkApiClient(context)
                .kpVideo(kpId)
                .filter(new Predicate<MoonwalkVideo>() {
                    @Override
                    public boolean test(MoonwalkVideo moonwalkVideo) throws Exception {
                        return moonwalkVideo != null && !moonwalkVideo.isShow() && !TextUtils.isEmpty(moonwalkVideo.token);
                    }
                }).flatMap(new Function<MoonwalkVideo, Observable<Video>>() {
                    @Override
                    public Observable<Video> apply(MoonwalkVideo moonwalkVideo) throws Exception {
                        return getStreams(moonwalkVideo.token, skipMp4).map(new Function<MoonwalkStreams, Video>() {
                            @Override
                            public Video apply(MoonwalkStreams moonwalkStreams) throws Exception {
                                return toVideo(moonwalkStreams, moonwalkVideo);
                            }
                        });
                    }
                });
    }

    /**
     * With a null argument or an empty stream set, nothing but the HLS flag is set on the returned
     * Video.
     */
    private static Video toVideo(MoonwalkStreams moonwalkStreams, MoonwalkVideo moonwalkVideo) {
        Video vid = new Video();
        vid.setHls(true);
        if (moonwalkVideo != null && moonwalkStreams != null && moonwalkStreams.size() > 0) {
            vid.setId(moonwalkVideo.token);
            vid.setTitle(moonwalkVideo.title_ru);
            vid.setSubtitle(moonwalkVideo.title_en);
            String cam = "";
            if (!TextUtils.isEmpty(moonwalkVideo.source_type))
                cam = moonwalkVideo.source_type;
            // Adds "CAMRip" only when the source type does not already mention cam. For example,
            // "TS" with camrip set becomes "TS CAMRip", "CAMRip" stays as it is, and with no
            // source type the trim leaves just "CAMRip".
            if (moonwalkVideo.camrip && !cam.toLowerCase().contains("cam"))
                cam = (cam + " CAMRip").trim();
            if (moonwalkVideo.instream_ads) {
                vid.setAdPosition(1);
            }
            // Appends the quality tag in parentheses, e.g. "Title (TS CAMRip)".
            if (!TextUtils.isEmpty(cam))
                vid.setTitle(String.format("%s (%s)", vid.getTitle(), cam));
            // Language id starts at 2 and becomes 1 only when ServiceUtils.isRussianTranslation
            // accepts the lowercased translator name.
            vid.setLanguageId(2);
            if (!TextUtils.isEmpty(moonwalkVideo.translator)) {
                if (ServiceUtils.isRussianTranslation(moonwalkVideo.translator.toLowerCase())) {
                    vid.setLanguageId(1);
                }

                // The translator is appended to the English title in parentheses, or it becomes
                // the subtitle when there is no English title.
                if (TextUtils.isEmpty(vid.getSubtitle()))
                    vid.setSubtitle(moonwalkVideo.translator);
                else
                    vid.setSubtitle(String.format("%s (%s)", vid.getSubtitle(), moonwalkVideo.translator));
            }
            vid.setSourceId(3);
            // getStreams marks every non-empty stream set as VidSource_API, so any video built
            // from its output gets info source 3.
            if (moonwalkStreams.getVidSource() == MoonwalkStreams.VidSource_API) {
                vid.setInfoSourceId(3);
            }

            // A translator id of "20" switches the translation type to 6 and carries the
            // sub-streams over as well.
            if ("20".equalsIgnoreCase(moonwalkVideo.translator_id)) {
                vid.setTranslationType(6);
                vid.setSubStreams(moonwalkStreams.getSubStreams());
            }

            vid.setStreams(moonwalkStreams.getStreams());
        }
        return vid;
    }

    /**
     * Updates the given episode in place and emits it only when it ends up with at least one
     * stream; a null episode completes empty. If the fetch finds nothing, the episode passes
     * through unchanged, so streams it already held still let it through the filter.
     */
    public Observable<MoonwalkEpisode> fillEpisodeStreams(Context context, MoonwalkEpisode episode, boolean skipMp4) {
        if (episode == null) return Observable.empty();
        return getStreams(episode.getToken(), skipMp4)
                .map(new Function<MoonwalkStreams, MoonwalkEpisode>() {
                    @Override
                    public MoonwalkEpisode apply(MoonwalkStreams moonwalkStreams) throws Exception {
                        if (moonwalkStreams != null && moonwalkStreams.size() > 0) {
                            episode.setStreams(moonwalkStreams.getStreams());
                            episode.setSourceId(3);
                            if (moonwalkStreams.getVidSource() == MoonwalkStreams.VidSource_API) {
                                episode.setInfoSourceId(3);
                            }
                            // Sub-streams are copied only for episodes that are already marked
                            // with translation type 6.
                            if (episode.getTranslationType() == 6) {
                                episode.setSubStreams(moonwalkStreams.getSubStreams());
                            }
                        }
                        return episode;
                    }
                }).filter(new Predicate<MoonwalkEpisode>() {
                    @Override
                    public boolean test(MoonwalkEpisode moonwalkEpisode) throws Exception {
                        return moonwalkEpisode != null && moonwalkEpisode.getStreams() != null && moonwalkEpisode.getStreams().size() > 0;
                    }
                });
    }

    /**
     * Never errors and emits exactly one list. The list is empty without any request when the
     * token or key is empty, and also on a request error or an empty manifest. Otherwise the
     * streams carry qualities from applyQualities, and a leading auto variant is moved to the end.
     */
    private Observable<List<VideoStream>> getHlsStreams(String token) {
        String key = new SecretKeyProvider().getKey();
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(key))
            return Observable.just(new ArrayList<VideoStream>());
        // Expiry is the provider's current time plus 300, e.g. 1000 gives 1300. The same value is
        // signed and sent as "expired", so the two always match.
        long expiresIn = SecretKeyProvider.currentTime() + 60 * 5;

        final HttpUrl.Builder manifestUrl = HttpUrl.get(String.format("%sstreams/video/%s/manifests/m3u8", baseUrl, token))
                .newBuilder();


        // The signature covers the expiry string and the token, so changing either one without
        // re-signing would make the two disagree.
        manifestUrl.addQueryParameter("signature", SInfo.computeSignature(contextRef.get(), Long.toString(expiresIn), token, key));
        manifestUrl.addQueryParameter("key", new SInfo().ak());
        manifestUrl.addQueryParameter("expired", Long.toString(expiresIn));

        return m3u8Api.getStreams(manifestUrl.toString())
                .map(new Function<List<VideoStream>, List<VideoStream>>() {
                    @Override
                    public List<VideoStream> apply(List<VideoStream> streams) throws Exception {
                        return applyQualities(streams);
                    }
                }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends List<VideoStream>>>() {
                    @Override
                    public ObservableSource<? extends List<VideoStream>> apply(Throwable throwable) throws Exception {
                        return Observable.empty();
                    }
                }).filter(new Predicate<List<VideoStream>>() {
                    @Override
                    public boolean test(List<VideoStream> streams) throws Exception {
                        return streams != null && streams.size() > 0;
                    }
                }).defaultIfEmpty(new ArrayList<VideoStream>())
                .map(new Function<List<VideoStream>, List<VideoStream>>() {
                    // Only the first element is checked: a leading auto variant is moved to the
                    // end so that fixed qualities come first, e.g. [auto, 1080, 720] becomes
                    // [1080, 720, auto].
                    @Override
                    public List<VideoStream> apply(List<VideoStream> streams) throws Exception {
                        if (streams.size() > 0) {
                            VideoStream vs = streams.get(0);
                            if (vs instanceof HLSVideoStream && ((HLSVideoStream) vs).isAuto()) {
                                streams.remove(0);
                                streams.add(vs);
                            }
                        }
                        return streams;
                    }
                });
    }

    /**
     * Sets qualities on the given list in place and returns that same list, with null passed
     * through. Synchronized so the static tables are built only once. Examples:
     * "tracks-2,5/index.m3u8" reads the HD table and gets 720, and "tracks-2,3/index.m3u8" reads
     * the SD table and gets 480. URLs without the pattern, or with a first digit outside 1–4, keep
     * their existing quality.
     */
    public static synchronized List<VideoStream> applyQualities(List<VideoStream> streams) {
        if (hdQualities == null) {
            hdQualities = new Hashtable<>();
            hdQualities.put("1", 1080);
            hdQualities.put("2", 720);
            hdQualities.put("3", 480);
            hdQualities.put("4", 360);
        }
        if (sdQualities == null) {
            sdQualities = new Hashtable<>();
            sdQualities.put("1", 720);
            sdQualities.put("2", 480);
            sdQualities.put("3", 360);
            sdQualities.put("4", 240);
        }
        if (streams != null)
            for (VideoStream vs : streams) {
                String url = vs.getUrl();
                Matcher matcher = HLS_TRACK_PATTERN.matcher(url);
                if (matcher.find()) {
                    String quality = matcher.group(1);
                    // a second track digit of 5 selects the higher quality table
                    Map<String, Integer> qualities = matcher.group(2).equalsIgnoreCase("5") ? hdQualities : sdQualities;
                    Integer q = qualities.get(quality);
                    if (q != null && q > 0) {
                        vs.setQuality(q);
                    }
                }
            }
        return streams;
    }

    private interface VidApi {
        @GET
        Observable<Map<String, String>> jsonManifest(@Url HttpUrl manifestUrl);
    }


    /**
     * Uses the same signing scheme as getHlsStreams but targets the MP4 manifest. It never errors
     * and emits exactly one list, which is empty when the token or key is missing or the request
     * fails.
     */
    private Observable<List<VideoStream>> getMp4Streams(String token) {
        String key = new SecretKeyProvider().getKey();
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(key))
            return Observable.just(new ArrayList<VideoStream>());
        long expiresIn = SecretKeyProvider.currentTime() + 60 * 5;

        final HttpUrl.Builder manifestUrl = HttpUrl.get(String.format("%sstreams/video/%s/manifests/mp4", baseUrl, token))
                .newBuilder();


        manifestUrl.addQueryParameter("signature", SInfo.computeSignature(contextRef.get(), Long.toString(expiresIn), token, key));
        manifestUrl.addQueryParameter("key", new SInfo().ak());
        manifestUrl.addQueryParameter("expired", Long.toString(expiresIn));

        // The base URL given to Retrofit is fixed here, while the @Url argument supplies the
        // actual address built from baseUrl.
        return new SafeHttpClient()
                .createRetrofit("https://info.video-api.example/", 2)
                .create(VidApi.class)
                .jsonManifest(manifestUrl.build())
                .map(new Function<Map<String, String>, List<VideoStream>>() {
                    @Override
                    public List<VideoStream> apply(Map<String, String> vm) throws Exception {
                        List<VideoStream> streams = new ArrayList<>();
                        for (String q : vm.keySet()) {
                            VideoStream vs = new VideoStream();
                            String url = vm.get(q);
                            vs.setUrl(url);
                            // Quality is taken from the URL first through
                            // ServiceUtils.extractQuality, and the map key is used only when that
                            // is not positive, e.g. key "720" gives 720; other keys leave the
                            // quality unset.
                            int quality = ServiceUtils.extractQuality(url);
                            if (quality > 0)
                                vs.setQuality(quality);
                            else {
                                if ("1080".equalsIgnoreCase(q))
                                    vs.setQuality(1080);
                                else if ("720".equalsIgnoreCase(q))
                                    vs.setQuality(720);
                                else if ("480".equalsIgnoreCase(q))
                                    vs.setQuality(480);
                                else if ("360".equalsIgnoreCase(q))
                                    vs.setQuality(360);
                                else if ("240".equalsIgnoreCase(q))
                                    vs.setQuality(240);
                            }
                            streams.add(vs);
                        }
                        return streams;
                    }
                }).onErrorResumeNext(Observable.empty())
                .defaultIfEmpty(new ArrayList<VideoStream>());
    }

    /**
     * Both sources always emit exactly one list, so zip emits exactly once; skipMp4 substitutes an
     * empty list without making a request. The result is always one MoonwalkStreams, marked
     * VidSource_API when streams were found, and otherwise the default empty instance from
     * defaultIfEmpty, which keeps VidSource_Parse. Callers therefore check size().
     */
    private Observable<MoonwalkStreams> getStreams(String token, boolean skipMp4) {
        return Observable.zip(getHlsStreams(token), skipMp4 ? Observable.just(new ArrayList<VideoStream>()) : getMp4Streams(token), new BiFunction<List<VideoStream>, List<VideoStream>, List<VideoStream>>() {
            @Override
            public List<VideoStream> apply(List<VideoStream> hlsStreams, List<VideoStream> mp4Streams) throws Exception {
                // MP4 streams are placed before HLS streams in the merged list.
                List<VideoStream> res = new ArrayList<>();
                if (mp4Streams != null && mp4Streams.size() > 0)
                    res.addAll(mp4Streams);
                if (hlsStreams != null && hlsStreams.size() > 0)
                    res.addAll(hlsStreams);
                return res;
            }
        }).filter(new Predicate<List<VideoStream>>() {
            @Override
            public boolean test(List<VideoStream> streams) throws Exception {
                return streams != null && streams.size() > 0;
            }
        })
                .map(new Function<List<VideoStream>, MoonwalkStreams>() {
            @Override
            public MoonwalkStreams apply(List<VideoStream> streams) throws Exception {
                MoonwalkStreams res = new MoonwalkStreams();
                res.setVidSource(MoonwalkStreams.VidSource_API);
                res.setStreams(streams);
                return res;
            }
        }).filter(new Predicate<MoonwalkStreams>() {
                    @Override
                    public boolean test(MoonwalkStreams moonwalkStreams) throws Exception {
                        return moonwalkStreams != null && moonwalkStreams.size() > 0;
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .defaultIfEmpty(new MoonwalkStreams());
    }
}
