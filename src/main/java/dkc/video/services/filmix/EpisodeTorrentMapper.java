package dkc.video.services.filmix;

import android.text.TextUtils;

import dkc.video.parse.DateUtils;
import dkc.video.services.entities.TorrentVideo;
import dkc.video.services.filmix.model.ApiTorrSeason;
import dkc.video.services.filmix.model.ApiTorrent;

import io.reactivex.functions.Function;

/**
 * The id uses the movie format "<filmId>_<torrent id>", so it stays unique only while torrent ids
 * differ within a show. The title joins film name, season title, translation title and torrent
 * title with slashes.
 */
class EpisodeTorrentMapper implements Function<ApiTorrent, TorrentVideo> {
    final TranslationTorrentFetcher translationFetcher;
    final ApiTorrSeason.ApiTorrTranslation translation;

    EpisodeTorrentMapper(TranslationTorrentFetcher translation, ApiTorrSeason.ApiTorrTranslation _translation) {
        translationFetcher = translation;
        this.translation = _translation;
    }

    @Override
    public TorrentVideo apply(ApiTorrent torrent) throws Exception {
        TorrentVideo t = new TorrentVideo();
        t.setSourceId(36);
        t.setSize(torrent.size);
        t.setTorrentUrl(torrent.dl_link);
        t.setMagnet(torrent.magnet_link);
        t.setId(String.format("%s_%s", translationFetcher.fetcher.id, torrent.getId()));
        // The updated date is set only when last_update is non-empty, and it is parsed with the
        // long date format.
        if (!TextUtils.isEmpty(translation.last_update))
            t.setUpdated(DateUtils.parseDate(translation.last_update, DateUtils.getLongDateFormat()));
        t.setSubtitle(torrent.quality);
        t.setTitle(String.format("%s / %s/ %s / %s", translationFetcher.fetcher.film.getName(), translationFetcher.season.title, translation.title, torrent.title));
        return t;
    }
}
