/*
 * Turns film lists into preview programs on an Android TV home-screen channel. syncPrograms is the
 * entry point and does nothing until its Single is subscribed. It first checks a per-channel-type
 * sync timestamp kept in AppConfig, then picks a film loader by the channel's internal id. On a
 * non-empty list it records the sync time, deletes the channel's existing programs and inserts up
 * to 20 new ones built by createProgram. countPrograms and deleteChannelPrograms log provider
 * errors instead of throwing them.
 */
package com.minovex.fs.tv.recommendations;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

import app.ui.FlagChecker;

import com.minovex.fs.entities.DbFilm;
import com.minovex.fs.film.AppInitializer;
import com.minovex.fs.film.FilmLookup;
import com.minovex.fs.film.FilmixSource;
import com.minovex.fs.util.DeepLinks;
import com.minovex.fs.util.ImageUrlUtils;
import com.minovex.fs.util.UrlUtils;
import com.peldavel.conf.AppConfig;

import dkc.video.services.entities.Film;
import dkc.video.services.filmix.FilmixFilm;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;
import java.util.concurrent.Callable;
import timber.log.Timber;

class ChannelProgramSync {

    /**
     * Only the row count of a query with these columns is used, in countPrograms.
     */
    static final String[] PROGRAM_PROJECTION =
            { "_id", "internal_provider_id",
                    "title", "interaction_type",
                    "interaction_count" };

    /**
     * Builds the program without touching the provider; insertProgram does the insert. The program
     * is tied to the channel through the channel id copied from the TvChannel, so that id must
     * already be resolved.
     */
    static PreviewProgram createProgram(final TvChannel channel, final Film film, final Context context) {
        Uri posterArtUri = Uri.parse(
                ImageUrlUtils.getPosterUrl(film.getPoster(), context));
        Uri intentUri = DeepLinks.buildFilmUri(film, channel.getType());

        String title = film.getFullName();
        String description = RecommendationFilmLoader.getSeasonAndCountry(film);

        // Non-Filmix films keep only the season/country text; a Filmix film with a non-empty
        // description gets it appended after a CRLF.
        if (film instanceof FilmixFilm) {
            FilmixFilm f = (FilmixFilm)film;
            if (!TextUtils.isEmpty(f.getDescription()))
                description += "\r\n" + f.getDescription();
        }

        // The one normalized URL serves as both the internal provider id and the content id of the
        // program.
        String url = UrlUtils.normalizeUrl(film.getUrl());

        final PreviewProgram.Builder builder = new PreviewProgram.Builder();
        builder.setChannelId(channel.getChannelId())
                .setAvailability(0)
                .setType(FilmLookup.isSeries(film) ? 1 : 0)
                .setTitle(title)
                .setDescription(description)
                .setPosterArtUri(posterArtUri)
                .setInternalProviderId(url)
                .setContentId(url)
                .setSearchable(true)
                .setPosterArtAspectRatio(4)
                .setIntentUri(intentUri);

        // Release date and genre are left unset when the year is not positive or the genre is
        // empty.
        if (film.getFirstYear() > 0) builder.setReleaseDate(Integer.toString(film.getFirstYear()));
        if (!TextUtils.isEmpty(film.getGenre())) builder.setGenre(film.getGenre());

        return builder.build();
    }

    /**
     * Deletes all programs from the channel specified.
     * @param context The {@link Context}.
     * @param channelId The channel Id.
     */
    private static void deleteChannelPrograms(Context context, final long channelId) {
        // Any exception is logged and swallowed, so a sync goes on to insert new programs even if
        // this delete failed.
        try {
            int deleted = context.getContentResolver().delete(TvContractCompat.buildPreviewProgramsUriForChannel(channelId), null, null);
            Timber.d("Deleted " + deleted + " programs for  channel " + channelId);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Returns 0 both for an empty channel and when the query fails or gives no cursor, so callers
     * cannot tell these apart.
     */
    public static int countPrograms(Context context, long channelId) {
        int count = 0;
        try {
            Uri programsUri = TvContractCompat.buildPreviewProgramsUriForChannel(channelId);
            Cursor cursor = context.getContentResolver()
                    .query(programsUri, PROGRAM_PROJECTION, null,null,null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return count;
    }

    /**
     * Inserts into the shared preview-programs table; the row is placed in the channel only
     * through the channel id set by createProgram.
     */
    private static void insertProgram(Context context, Film film, TvChannel channel) {
        PreviewProgram program = createProgram(channel, film, context);
        ContentResolver resolver = context.getContentResolver();
        Uri insertedUri = resolver.insert(TvContractCompat.PreviewPrograms.CONTENT_URI, program.toContentValues());

        Timber.d("Inserted new program: " + ContentUris.parseId(insertedUri));
    }

    /**
     * Returns a Single of the films inserted. A skipped sync, an unknown channel or an empty film
     * list all end as an empty list, because the empty Maybe/Observable reaches toList.
     */
    static Single<List<Film>> syncPrograms(final Context context, final TvChannel channel) {

        return Single.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        if (channel == null) return false;
                        // The stored value is in seconds (see the write below), hence the factor
                        // of 1000. For example, stored 1000 s and now 1,200,000 ms give 200,000 ms
                        // elapsed, which is under 300,000, so the sync is skipped.
                        long synced = AppConfig.getLong(context, "PROGRAMS_SYNCD_" + Integer.toString(channel.getType()), 0L);

                        // Skip if the channel was synced less than five minutes ago
                        if (synced > 0 && 300000L > System.currentTimeMillis() - synced * 1000) return false;

                        // Filmix is initialized and its state cleared only when the sync will
                        // actually go ahead.
                        AppInitializer.initFilmix(context);
                        FilmixSource.clearState(context);

                        return true;
                    }
                })

                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        // Dropping false here stops every later stage, so nothing is loaded,
                        // deleted or inserted.
                        return aBoolean;
                    }
                })

                .flatMapObservable(new Function<Boolean, Observable<List<Film>>>() {
                    @Override
                    public Observable<List<Film>> apply(Boolean firstRun) throws Exception {
                        // An internal id that matches no branch keeps this empty Observable, so
                        // the channel's programs stay as they are.
                        Observable<List<Film>> listObservable = Observable.empty();

                            if ("TRENDING_CHANNEL_PROVIDER".equalsIgnoreCase(channel.getInternalId())) {
                                // All three Filmix loaders receive the same flag value from
                                // FlagChecker.
                                listObservable = RecommendationFilmLoader.loadPopularFilms(context, FlagChecker.isFlagSet((byte) 4));
                            } else if ("FX_NEWEST_CHANNEL_PROVIDER".equalsIgnoreCase(channel.getInternalId())) {
                                listObservable = RecommendationFilmLoader.loadNewFilms(context, FlagChecker.isFlagSet((byte) 4));
                            } else if ("FX_POPULAR_CHANNEL_PROVIDER".equalsIgnoreCase(channel.getInternalId())) {
                                listObservable = RecommendationFilmLoader.loadTopFilms(context, FlagChecker.isFlagSet((byte) 4));
                            } else if ("HDREZKA_NEWEST_CHANNEL_PROVIDER".equalsIgnoreCase(channel.getInternalId())) {
                                listObservable = RecommendationFilmLoader.loadHdrezkaNew(context);
                            } else if ("HDREZKA_NOW_WATCHING_CHANNEL_PROVIDER".equalsIgnoreCase(channel.getInternalId())) {
                                listObservable = RecommendationFilmLoader.loadHdrezkaPopular(context);
                            } else if ("HISTORY_CHANNEL_PROVIDER".equalsIgnoreCase(channel.getInternalId())) {
                                // The history channel takes at most 20 stored films; toFilm
                                // returns the DbFilm itself, and toList gathers them into a single
                                // list.
                                listObservable = RecommendationFilmLoader.loadDbFilms(context)
                                        .take(20).map(new Function<DbFilm, Film>() {
                                            @Override
                                            public Film apply(DbFilm film) throws Exception {
                                                return toFilm(film);
                                            }

                                            public Film toFilm(DbFilm dbFilm) {
                                                return dbFilm;
                                            }
                                        }).toList()
                                        .toObservable();
                            }

                        return listObservable;
                    }
                })

                .flatMap(new Function<List<Film>, Observable<Film>>() {
                    @Override
                    public Observable<Film> apply(List<Film> items) {
                        // With no films, neither the timestamp nor the existing programs change,
                        // so the next call may retry at once instead of waiting five minutes.
                        if (items == null || items.size() <= 0) return Observable.empty();

                        // The timestamp is written before the delete and the inserts, so a failed
                        // insert still counts as a sync for the next five minutes.
                        AppConfig.putLong(context, "PROGRAMS_SYNCD_" + Integer.toString(channel.getType()), System.currentTimeMillis() / 1000);
                        // The old programs must go before the list is flattened; if a loader emits
                        // several non-empty lists, each one repeats this write and delete.
                        deleteChannelPrograms(context, channel.getChannelId());
                        return Observable.fromIterable(items);
                    }
                })

                .take(20).map(new Function<Film, Film>() {

                    // take(20) caps the inserts at 20 films counted across all flattened lists;
                    // each film is inserted as it passes, and toList then collects the inserted
                    // films.
                    @Override
                    public Film apply(Film film) throws Exception {
                        saveProgram(film);
                        return film;
                    }

                    // An exception thrown by the insert propagates out of map and ends the
                    // returned Single with that error.
                    public Film saveProgram (Film film) throws Exception {
                        insertProgram(context, film, channel);
                        return film;
                    }
                }).toList();

    }

}
