/*
 * Expands one torrent season of a show into TorrentVideo items by running
 * TranslationTorrentFetcher over each of its translations. A null season or a null translation
 * list yields nothing. The film id and Film are kept here for the episode mapper, and the api
 * argument is not stored.
 */
package dkc.video.services.filmix;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.TorrentVideo;
import dkc.video.services.filmix.model.ApiTorrSeason;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class SeasonTorrentFetcher implements Function<ApiTorrSeason, ObservableSource<TorrentVideo>> {
    final String id;
    final Film film;

    SeasonTorrentFetcher(FXVidApi api, String _id, Film _film) {
        id = _id;
        film = _film;
    }

    @Override
    public ObservableSource<TorrentVideo> apply(ApiTorrSeason season) throws Exception {
        if (season == null || season.translations == null)
            return Observable.empty();
        return Observable.fromIterable(season.translations)
                .flatMap(new TranslationTorrentFetcher(this, season));
    }
}
