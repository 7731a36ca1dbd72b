package dkc.video.services.kp;

import android.content.Context;
import android.text.TextUtils;

import dkc.video.services.entities.Trailer;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.kp.model.KPFilmInfo;
import dkc.video.services.m3u8.HLSVideoStream;
import dkc.video.services.vbdb.VBDbClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class KPTrailers {
    /**
     * Builds at most three streams from the non-empty URLs, in the order HD, SD, LOW. A null
     * trailerUrls gives an empty list.
     */
    private static Single<List<VideoStream>> buildTrailerStreams(
            final Context context,
            final KPFilmInfo.TrailerUrls trailerUrls) {
        return Observable.fromCallable(new Callable<List<VideoStream>>() {
            @Override
            public List<VideoStream> call() throws Exception {
                List<VideoStream> streams = new ArrayList<>();
                if (trailerUrls != null) {
                    if (!TextUtils.isEmpty(trailerUrls.hd)) {
                        VideoStream stream = null;
                        // Any URL containing "m3u8" anywhere, not only as the extension, becomes
                        // an HLSVideoStream.
                        if (trailerUrls.hd.contains("m3u8"))
                            stream = new HLSVideoStream(trailerUrls.hd);
                        else
                            stream = new VideoStream(trailerUrls.hd);
                        stream.setQualityLabel("HD");
                        // URLs are compared ignoring case, so the first label wins. If hd and sd
                        // hold the same address, only one stream labelled "HD" is kept.
                        boolean contains = false;
                        for (VideoStream vs : streams) {
                            if (stream.getUrl().equalsIgnoreCase(vs.getUrl())) {
                                contains = true;
                                break;
                            }
                        }
                        if (!contains)
                            streams.add(stream);
                    }
                    if (!TextUtils.isEmpty(trailerUrls.sd)) {
                        VideoStream stream = null;
                        if (trailerUrls.sd.contains("m3u8"))
                            stream = new HLSVideoStream(trailerUrls.sd);
                        else
                            stream = new VideoStream(trailerUrls.sd);
                        stream.setQualityLabel("SD");
                        // An SD URL equal to the HD one, ignoring case, is dropped.
                        boolean contains = false;
                        for (VideoStream vs : streams) {
                            if (stream.getUrl().equalsIgnoreCase(vs.getUrl())) {
                                contains = true;
                                break;
                            }
                        }
                        if (!contains)
                            streams.add(stream);
                    }
                    if (!TextUtils.isEmpty(trailerUrls.low)) {
                        VideoStream stream = null;
                        if (trailerUrls.low.contains("m3u8"))
                            stream = new HLSVideoStream(trailerUrls.low);
                        else
                            stream = new VideoStream(trailerUrls.low);
                        stream.setQualityLabel("LOW");
                        // A LOW URL matching the HD or SD one is dropped.
                        boolean contains = false;
                        for (VideoStream vs : streams) {
                            if (stream.getUrl().equalsIgnoreCase(vs.getUrl())) {
                                contains = true;
                                break;
                            }
                        }
                        if (!contains)
                            streams.add(stream);
                    }
                }
                return streams;
            }
        })
                .flatMap(new Function<List<VideoStream>, ObservableSource<VideoStream>>() {
                    @Override
                    public ObservableSource<VideoStream> apply(List<VideoStream> streams) throws Exception {
                        return Observable.fromIterable(streams);
                    }
                })
                .flatMap(new Function<VideoStream, ObservableSource<VideoStream>>() {
                    @Override
                    public ObservableSource<VideoStream> apply(VideoStream stream) throws Exception {
                        return Observable.just(stream);
                    }
                })
                .toList();
    }

    /**
     * Emits at most one Trailer, built from the videoURL of the film record fetched through
     * VBDbClient. Nothing is emitted when the record or its videoURL is null, or when no stream
     * could be built.
     */
    public static Observable<Trailer> getTrailer(final Context context,
                                                 final String filmId) {
        final VBDbClient client = new VBDbClient(context);
        return client.fetchKpFilm(filmId).flatMap(new Function<KPFilmInfo, ObservableSource<Trailer>>() {
            @Override
            public ObservableSource<Trailer> apply(final KPFilmInfo info) {
                if (info != null && info.videoURL != null) {
                    return buildTrailerStreams(context, info.videoURL)
                            .flatMapObservable(new Function<List<VideoStream>, ObservableSource<Trailer>>() {
                                @Override
                                public ObservableSource<Trailer> apply(final List<VideoStream> streams) throws Exception {
                                    if (streams != null && streams.size() > 0) {
                                        Trailer video = new Trailer();
                                        video.setSourceId(15);
                                        // The id is the film id plus "_trailer", for example
                                        // "326_trailer". Source 15 matches the one set on show
                                        // schedules.
                                        video.setId(filmId + "_trailer");
                                        video.setTitle(info.getTitle());
                                        video.getStreams().addAll(streams);
                                        return Observable.just(video);
                                    }
                                    return Observable.empty();
                                }
                            });
                }
                return Observable.empty();
            }
        })
                .onErrorResumeNext(Observable.empty())
                .filter(new Predicate<Trailer>() {
                    @Override
                    public boolean test(Trailer trailer) throws Exception {
                        // Rejects null trailers and any trailer without streams.
                        return trailer != null && trailer.getStreams().size() > 0;
                    }
                });
    }
}
