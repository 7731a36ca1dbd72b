/*
 * Builds Watch Next programs for films and inserts them into the TV provider. buildProgram fills
 * the same film fields as the preview programs in ChannelProgramSync.createProgram (title,
 * description, poster, normalized URL as ids, year and genre). It adds a last-engagement time of
 * now and Watch Next type 3. insertWatchNextProgram inserts the built program and only logs a null
 * or empty result URI.
 */
package com.minovex.fs.tv.recommendations;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.WatchNextProgram;

import com.minovex.fs.film.FilmLookup;
import com.minovex.fs.util.DeepLinks;
import com.minovex.fs.util.ImageUrlUtils;
import com.minovex.fs.util.UrlUtils;

import dkc.video.services.entities.Film;
import dkc.video.services.filmix.FilmixFilm;
import timber.log.Timber;

public class WatchNextManager {

    /**
     * Construct a Watch Next program from the film.
     * @param film The film.
     * @param context The Application context.
     * @return A Watch Next program for the film.
     */
    static WatchNextProgram buildProgram(Film film, Context context) {
        Uri posterArtUri = Uri.parse(ImageUrlUtils.getPosterUrl(film.getPoster(), context));
        // The deep link is built with -2 in place of a channel type.
        Uri intentUri = DeepLinks.buildFilmUri(film, -2);

        String title = film.getFullName();
        String description = RecommendationFilmLoader.getSeasonAndCountry(film);

        // The Filmix description is appended after a CRLF only when it is non-empty, as in the
        // preview programs.
        if (film instanceof FilmixFilm) {
            FilmixFilm f = (FilmixFilm)film;
            if (!TextUtils.isEmpty(f.getDescription()))
                description += "\r\n" + f.getDescription();
        }

        String url = UrlUtils.normalizeUrl(film.getUrl());

        final WatchNextProgram.Builder builder = new WatchNextProgram.Builder();
        // The engagement time is the moment the program is built, so each insert is stamped with
        // its own time.
        builder.setLastEngagementTimeUtcMillis(System.currentTimeMillis())
                .setWatchNextType(3)
                .setType(FilmLookup.isSeries(film) ? 1 : 0)
                .setTitle(title)
                .setDescription(description)
                .setPosterArtUri(posterArtUri)
                .setInternalProviderId(url)
                .setContentId(url)
                .setPosterArtAspectRatio(4)
                .setIntentUri(intentUri);

        // A non-positive year or an empty genre leaves that field unset.
        if (film.getFirstYear() > 0) builder.setReleaseDate(Integer.toString(film.getFirstYear()));
        if (!TextUtils.isEmpty(film.getGenre())) builder.setGenre(film.getGenre());

        return builder.build();
    }

    /**
     * Inserts a new Watch Next program to the TV Provider.
     * @param context The Application context.
     * @param film The film.
     */
    public static void insertWatchNextProgram(Context context, Film film) {
        Uri result = context.getContentResolver()
                .insert(TvContractCompat.WatchNextPrograms.CONTENT_URI, buildProgram(film, context).toContentValues());
        // A failed insert is only logged; callers get no signal of it.
        if (result == null || result.equals(Uri.EMPTY)) {
            Timber.d("Insert watch next program failed");
        }
    }
}
