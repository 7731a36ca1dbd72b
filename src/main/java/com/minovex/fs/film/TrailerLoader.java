/*
 * Finds one trailer for a film by trying several lookups in a fixed order with RxJava, each an
 * Observable<Trailer> that completes without items when its source is switched off, its ids are
 * missing or nothing usable comes back. getTrailers chains them with switchIfEmpty, so a later
 * lookup is subscribed only if every earlier one completed empty. All six factory methods run as
 * soon as getTrailers is called, so their locale, source-active and kp id checks happen then, not
 * at subscription. Each lookup builds a Trailer, tags youtube links with source id 90, and filters
 * out trailers with no streams, which turns a miss into an empty Observable.
 */
package com.minovex.fs.film;

import android.content.Context;
import android.text.TextUtils;

import app.i18n.LocaleHelper;

import com.minovex.fs.database.FilmRefStore;
import com.minovex.fs.sources.VideoSources;
import com.minovex.fs.util.AppSettings;

import dkc.video.services.entities.EmbedVideoStream;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.Trailer;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.hdrezka.HdrezkaApi;
import dkc.video.services.hdrezka.HdrezkaFilm;
import dkc.video.services.kp.KPTrailers;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.vbdb.Refs;
import dkc.video.services.yohoho.YohohoApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.Callable;

public class TrailerLoader {

    /**
     * Only films that are FilmWithRefs get any source; other films get Observable.empty(). The chain starts
     * with the Ukrainian embed, then Filmix search, rezka, Kinopoisk, yohoho, and last the plain
     * embed from refs.trailer.
     */
    public static Observable<Trailer> getTrailers(Context context, Film film) {
        // Films without refs get this empty Observable: subscribers see onComplete and no item.
        Observable<Trailer> observable = Observable.empty();
        if (film instanceof FilmWithRefs) {
            observable =
                    getTrailerUk(context, film)
                            .switchIfEmpty(getSearchTrailer(context, film))
                            .switchIfEmpty(getHdrezkaTrailer(context, film))
                            .switchIfEmpty(getKinopoiskTrailer(context, film))
                            .switchIfEmpty(getYohohoTrailer(context, film))
                            .switchIfEmpty(getEmbedTrailer(context, film));
        }
        return observable;
    }

    private static Observable<Trailer> getEmbedTrailer(final Context context, final Film film) {
        return Observable.fromCallable(new Callable<Trailer>() {
            @Override
            public Trailer call() throws Exception {
                // An empty Trailer stands for "nothing found"; the filter below removes it so the
                // chain can fall through to the next lookup.
                Trailer trailer = new Trailer();
                if (film instanceof FilmWithRefs) {
                    Refs refs = ((FilmWithRefs) film).getRefs();
                    if (refs != null) {
                        if (!TextUtils.isEmpty(refs.trailer)) {
                            // Only values containing "youtube" are taken, as an embed stream with
                            // source id 90, the id VideoSources.getPriority ranks 0 and
                            // getSourceName calls "youtube"; any other refs.trailer value leaves
                            // the trailer empty.
                            if (refs.trailer.contains("youtube")) {
                                trailer.setSourceId(90);
                                trailer.getStreams().add(new EmbedVideoStream(refs.trailer));
                            }
                        }
                    }
                }
                return trailer;
            }
        }).filter(new Predicate<Trailer>() {
            @Override
            public boolean test(Trailer trailer) throws Exception {
                // Dropping the empty Trailer makes this Observable complete with no item, which is
                // the signal switchIfEmpty reacts to.
                return (trailer != null && trailer.getStreams().size() > 0);
            }
        });
    }

    private static Observable<Trailer> getTrailerUk(final Context context, final Film film) {
        // Evaluated while getTrailers builds the chain; outside a Ukrainian locale this lookup
        // contributes nothing and the next one runs first.
        if (!LocaleHelper.isUkrainian(context))
            return Observable.empty();

        return Observable.fromCallable(new Callable<Trailer>() {
            @Override
            public Trailer call() throws Exception {
                Trailer trailer = new Trailer();
                if (film instanceof FilmWithRefs) {
                    Refs refs = ((FilmWithRefs) film).getRefs();
                    if (refs != null) {
                        // Same steps as getEmbedTrailer, but read from refs.trailer_uk.
                        if (!TextUtils.isEmpty(refs.trailer_uk)) {
                            if (refs.trailer_uk.contains("youtube")) {
                                trailer.setSourceId(90);
                                trailer.getStreams().add(new EmbedVideoStream(refs.trailer_uk));
                            }
                        }
                    }
                }
                return trailer;
            }
        }).filter(new Predicate<Trailer>() {
            @Override
            public boolean test(Trailer trailer) throws Exception {
                return (trailer != null && trailer.getStreams().size() > 0);
            }
        });
    }

    private static Observable<Trailer> getSearchTrailer(final Context context, Film film) {
        // Needs source 6 to be active, meaning SRC_ACTIVE_6 was not stored false by
        // VideoSources.saveSourceSettings.
        if (!VideoSources.isSourceActive(context, 6))
            return Observable.empty();

        // Every id emitted by getFilmixId is turned into a trailer request and the results are
        // merged, so more than one id can yield more than one trailer.
        return FilmixSource.getFilmixId(context, film)
                .flatMap(new Function<String, ObservableSource<Trailer>>() {
                       @Override
                       public ObservableSource<Trailer> apply(String id) throws Exception {
                           return FilmixSource.createApi(context).getTrailers(id);
                       }
                   }
                )
                .onErrorResumeNext(Observable.empty());
    }

    private static Observable<Trailer> getKinopoiskTrailer(final Context context, Film film) {
        // A new FilmRefStore is created on each call to read the film's kp id; an empty id skips
        // this lookup.
        String kpid = (new FilmRefStore(context)).getKpId(film);
        // Both conditions are required: AppSettings must report a non-Ukrainian setting and the kp
        // id must be non-empty.
        if (AppSettings.isNotUkrainian(context) && !TextUtils.isEmpty(kpid))
            return KPTrailers.getTrailer(context, kpid)
                    .filter(new Predicate<Trailer>() {
                        @Override
                        public boolean test(Trailer trailer) throws Exception {
                            return (trailer != null && trailer.getStreams().size() > 0);
                        }
                    })
                    .onErrorResumeNext(Observable.empty());
        return Observable.empty();
    }

    private static Observable<Trailer> getHdrezkaTrailer(final Context context, Film film) {
        // Skipped when source 40 is switched off through its SRC_ACTIVE_40 flag.
        if (!VideoSources.isSourceActive(context, 40))
            return Observable.empty();

        /* Resolve Rezka Url */
        return HdrezkaLoader.resolveHdrezkaUrl(context, film)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String url) throws Exception {
                        return !TextUtils.isEmpty(url);
                    }
                })
                /* Get Trailer Url */
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) throws Exception {
                        // getTrailerUrl needs both the id parsed from the page URL and the URL
                        // itself; when no id can be parsed the item is dropped without calling the
                        // API.
                        String id = HdrezkaFilm.getIdFromUrl(url);
                        return TextUtils.isEmpty(id) ? Observable.empty() : new HdrezkaApi().getTrailerUrl(context, id, url);
                    }
                })
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String url) throws Exception {
                        return !TextUtils.isEmpty(url);
                    }
                })
                .map(new Function<String, Trailer>() {
                    @Override
                    public Trailer apply(String url) throws Exception {
                        Trailer trailer = new Trailer();
                        if (!TextUtils.isEmpty(url)) {
                            // A youtube link becomes an embed with source 90; any other link is
                            // treated as a direct stream tagged with source 40, so a plain media
                            // URL gives a VideoStream with id 40.
                            if (url.contains("youtube")) {
                                trailer.setSourceId(90);
                                trailer.getStreams().add(new EmbedVideoStream(url));
                            } else {
                                trailer.setSourceId(40);
                                trailer.getStreams().add(new VideoStream(url));
                            }
                        }
                        return trailer;
                    }
                })
                .filter(new Predicate<Trailer>() {
                    @Override
                    public boolean test(Trailer trailer) throws Exception {
                        return (trailer != null && trailer.getStreams().size() > 0);
                    }
                });
    }

    private static Observable<Trailer> getYohohoTrailer(final Context context, Film film) {
        String kpid = (new FilmRefStore(context)).getKpId(film);
        // Unlike getKinopoiskTrailer, this validates the kp id with KPUrlUtils.isValidFilmId and
        // checks neither the locale nor any source-active flag.
        if (KPUrlUtils.isValidFilmId(kpid)) {
            return new YohohoApi().getTrailerUrl(kpid)
                    .map(new Function<String, Trailer>() {
                        @Override
                        public Trailer apply(String url) throws Exception {
                            Trailer trailer = new Trailer();
                            if (!TextUtils.isEmpty(url)) {
                                // The URL is added as an embed stream whether or not it is a
                                // youtube link; only the source id depends on the match, so a
                                // non-youtube URL yields a trailer with no source id set here.
                                trailer.getStreams().add(new EmbedVideoStream(url));
                                if (url.contains("youtube")) {
                                    trailer.setSourceId(90);
                                }
                            }
                            return trailer;
                        }
                    })
                    .filter(new Predicate<Trailer>() {
                        @Override
                        public boolean test(Trailer trailer) throws Exception {
                            return (trailer != null && trailer.getStreams().size() > 0);
                        }
                    })
                    .onErrorResumeNext(Observable.empty());
        }
        return Observable.empty();
    }

}
