/*
 * Turns a parsed player playlist, a tree of FLPlaylistItem, into SeasonTranslation objects with
 * their episodes and streams. A playlist whose first entry has a file is treated as a single
 * season 1. Otherwise each top-level entry is a season, numbered from its comment, and its child
 * entries are episodes. Season and episode numbers come from parseEpisodeNumber. Entries without a
 * number, a file or any stream are skipped. Ids are built from the show id, season and episode, so
 * the same playlist yields the same ids.
 */
package dkc.video.services.kinolive;

import android.text.TextUtils;

import dkc.video.services.entities.Episode;
import dkc.video.services.entities.FLPlaylistItem;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.playerjs.PlayerJSUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KinoLiveTranslations {
    /**
     * Finds a number followed by whitespace and a season or episode word; for example "2 сезон"
     * gives 2 and "14 Серия" gives 14. CASE_INSENSITIVE without UNICODE_CASE affects only ASCII,
     * so the Cyrillic words must match as written.
     */
    private static Pattern seasonPattern = Pattern.compile("(\\d+)\\s+(сезон|Серия|серия)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Fallback that takes digits at the very start of the text; for example "3. Title" gives 3.
     */
    private static Pattern leadingNumberPattern = Pattern.compile("^(\\d+)", Pattern.DOTALL);


    /**
     * Builds one Episode per playlist entry that has both a number and a file. Its streams come
     * from PlayerJSUtils.parseStreamList, with each URL passed through Urls.Companion.fixUrl. An
     * episode that ends up with no streams is dropped.
     */
    private static Collection<Episode> buildEpisodes(ArrayList<FLPlaylistItem> playlist,
                                                     SeasonTranslation translation, int sourceId) {
        Collection<Episode> episodes = new ArrayList<>();
        if (playlist == null)
            return episodes;
        for (FLPlaylistItem item : playlist) {
            // The number is checked before the file, so an entry without a number is skipped even
            // if it has a file.
            int epNumber = parseEpisodeNumber(item.getComment());
            if (epNumber < 0)
                continue;
            if (TextUtils.isEmpty(item.file))
                continue;
            Episode episode = new Episode();
            episode.setSourceId(sourceId);
            episode.setSeason(translation.getSeason());
            episode.setEpisode(epNumber);
            // Simple markup is stripped from the comment for display. For example, "<b>5
            // серия</b><br>HD" becomes "5 серия HD".
            String title = item.getComment()
                    .replace("<br>", " ")
                    .replace("<b>", "")
                    .replace("</b>", "")
                    .trim();
            episode.setTitle(title);
            // For example, translation id "123#2" and episode 5 give "123#2_s2e5"; this id is also
            // passed to parseStreamList.
            String epId = translation.getId() + String.format("_s%de%d", translation.getSeason(), epNumber);
            for (VideoStream s : PlayerJSUtils.parseStreamList(item.file, epId)) {
                s.setUrl(Urls.Companion.fixUrl(s.getUrl()));
                episode.getStreams().add(s);
            }
            episode.setId(epId);
            episode.setTranslationId(translation.getId());
            if (episode.getStreams().size() > 0)
                episodes.add(episode);
        }

        return episodes;
    }

    /**
     * Returns the number before a season or episode word if one is present, else a leading number.
     * Empty text or text with neither gives -1.
     */
    public static int parseEpisodeNumber(String title) {
        if (!TextUtils.isEmpty(title)) {
            Matcher m = seasonPattern.matcher(title);
            if (m.find()) {
                return Integer.parseInt(m.group(1));
            } else {
                m = leadingNumberPattern.matcher(title);
                if (m.find())
                    return Integer.parseInt(m.group(1));
            }
        }
        return -1;
    }

    /**
     * Returns null when the playlist is empty or the season is not positive. The id is showId plus
     * "#" and the season, such as "123#2", and the total counts only episodes kept by
     * buildEpisodes.
     */
    private static SeasonTranslation buildTranslation(ArrayList<FLPlaylistItem> playlist,
                                                     int season,
                                                     String title,
                                                     String showId,
                                                     int sourceId) {
        if (playlist != null && playlist.size() > 0 && season > 0) {
            SeasonTranslation translation = new SeasonTranslation();
            translation.setSeason(season);
            translation.setTitle(title);
            translation.setSourceId(sourceId);
            translation.setId(showId + "#" + Integer.toString(season));
            translation.setShowId(showId);
            translation.getEpisodes().addAll(buildEpisodes(playlist, translation, sourceId));
            translation.setTotalEpisodes(translation.getEpisodes().size());
            return translation;
        }
        return null;
    }

    private static SeasonTranslation buildTranslationFromItem(FLPlaylistItem item,
                                                              String showId,
                                                              int sourceId) {
        if (item != null && item.playlist != null && item.playlist.size() > 0) {
            // The season number is read from the item's own comment. Items without one return
            // null, and getTranslations skips them.
            int season = parseEpisodeNumber(item.getComment());
            if (season < 0)
                return null;
            return buildTranslation(item.playlist, season,
                    item.getComment()
                            .replace("<br>", " ")
                            .replace("<b>", "")
                            .replace("</b>", "")
                            .trim(),
                    showId,
                    sourceId);
        }
        return null;
    }

    /**
     * Emits one translation for a flat playlist, whose first child has a file, or one per numbered
     * season item for a nested playlist. A null item or null playlist gives nothing.
     */
    public static Observable<SeasonTranslation> getTranslations(final FLPlaylistItem item,
                                                        final String showId,
                                                        final int sourceId) {
        if (item != null && item.playlist != null) {
            if (item.playlist.size() > 0 &&
                    !TextUtils.isEmpty(item.playlist.get(0).file)) {
                // The size check above guarantees that buildTranslation returns non-null here,
                // which Observable.just requires.
                return Observable.just(buildTranslation(item.playlist, 1, "", showId, sourceId));
            } else {
                return Observable.fromIterable(item.playlist)
                        .flatMap(new Function<FLPlaylistItem, Observable<SeasonTranslation>>() {
                            @Override
                            public Observable<SeasonTranslation> apply(FLPlaylistItem i) throws Exception {
                                // items without a season are skipped instead of failing the stream
                                SeasonTranslation translation = buildTranslationFromItem(i, showId, sourceId);
                                return translation != null ? Observable.just(translation) : Observable.<SeasonTranslation>empty();
                            }
                        });
            }
        }
        return Observable.empty();
    }
}
