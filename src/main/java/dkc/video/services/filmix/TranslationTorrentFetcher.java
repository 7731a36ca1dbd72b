/*
 * Maps every torrent in one translation's episode list through EpisodeTorrentMapper. That mapper
 * reaches the film id, the Film and the season title through the fetcher and season fields kept
 * here. Each step in the chain holds a reference to the step before it.
 */
package dkc.video.services.filmix;

import dkc.video.services.entities.TorrentVideo;
import dkc.video.services.filmix.model.ApiTorrSeason;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class TranslationTorrentFetcher implements Function<ApiTorrSeason.ApiTorrTranslation, ObservableSource<TorrentVideo>> {
    final SeasonTorrentFetcher fetcher;
    final ApiTorrSeason season;

    TranslationTorrentFetcher(SeasonTorrentFetcher season, ApiTorrSeason _season) {
        fetcher = season;
        this.season = _season;
    }

    @Override
    public ObservableSource<TorrentVideo> apply(ApiTorrSeason.ApiTorrTranslation translation) throws Exception {
        return Observable.fromIterable(translation.episodes)
                .map(new EpisodeTorrentMapper(this, translation));
    }
}
