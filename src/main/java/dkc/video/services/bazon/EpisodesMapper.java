/*
 * Turns the episode folders decoded from a season iframe into one SeasonTranslation for the movie
 * and season held by its SeasonLoader. Each folder with a positive episode number becomes an
 * episode carrying the player streams parsed from its file, each with the season page URL as
 * Referer. Episodes with no streams are dropped. When none remain it emits nothing, which lets
 * SeasonLoader fall back to fillEpisodes.
 */
package dkc.video.services.bazon;

import android.text.TextUtils;

import dkc.video.services.bazon.model.Episodes;
import dkc.video.services.bazon.model.Movie;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.playerjs.PJFolder;
import dkc.video.services.playerjs.PlayerJSUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

import okhttp3.HttpUrl;

class EpisodesMapper implements Function<Episodes, ObservableSource<SeasonTranslation>> {
    final Movie movie;
    final HttpUrl url;
    final SeasonLoader seasonLoader;

    EpisodesMapper(SeasonLoader seasonLoader, Movie movie, HttpUrl url) {
        this.seasonLoader = seasonLoader;
        this.movie = movie;
        this.url = url;
    }

    @Override
    public ObservableSource<SeasonTranslation> apply(Episodes episodes) throws Exception {
        SeasonTranslation translation = seasonLoader.service.createTranslation(movie, seasonLoader.kpId, seasonLoader.season);
        if (episodes.size() > 0) {
            for (PJFolder ep : episodes) {
                int i = ep.getEpisodeNum();
                // Folders whose episode number is zero or below are skipped entirely.
                if (i > 0) {
                    Video episode = seasonLoader.service.createEpisode(translation, movie, i, seasonLoader.season);
                    if (!TextUtils.isEmpty(ep.file)) {
                        List<VideoStream> streams = PlayerJSUtils.parseStreams(ep.file);
                        if (streams != null) {
                            for (VideoStream stream : streams) {
                                stream.getHeaders().put("Referer", url.toString());
                                episode.getStreams().add(stream);
                            }
                        }
                    }
                    if (episode.getStreams().size() > 0)
                        translation.getEpisodes().add(episode);
                }
            }
            // Counts only the episodes that kept at least one stream.
            translation.setTotalEpisodes(translation.getEpisodes().size());
        }
        // This check also covers an empty folder list, where totalEpisodes was never set.
        if (translation.getEpisodes().size() == 0) return Observable.empty();
        return Observable.just(translation);
    }
}
