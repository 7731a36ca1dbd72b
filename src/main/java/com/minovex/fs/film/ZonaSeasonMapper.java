/*
 * Builds at most one SeasonTranslation from each episode response, using the film from its own
 * field and the season from the ZonaFilmMapper. It then fills the translation with one ZonaEpisode
 * per listed item.
 */
package com.minovex.fs.film;

import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.zona.BaseZonaFilm;
import dkc.video.services.zona.ZonaApiEpisodes;
import dkc.video.services.zona.ZonaEpisode;
import dkc.video.services.zona.ZonaEpisodes;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

// Builds a season translation from the episode list
class ZonaSeasonMapper implements Function<ZonaApiEpisodes, Observable<SeasonTranslation>> {
    final BaseZonaFilm data;
    final ZonaFilmMapper mapper;

    ZonaSeasonMapper(final ZonaFilmMapper mapper, final BaseZonaFilm data) {
        this.mapper = mapper;
        this.data = data;
    }

    @Override
    public Observable<SeasonTranslation> apply(final ZonaApiEpisodes response) {
        // A missing response, episode block or item list yields nothing. An empty list still
        // yields a translation with no episodes, which loadZonaEpisodes later turns into an empty
        // result.
        if (response == null || response.episodes == null || response.episodes.items == null) return Observable.empty();
        SeasonTranslation result = new SeasonTranslation();
        // The id joins name_id and the season, so name_id abc and season 2 give abc#2. Every
        // episode copies this id as its translation id.
        result.setId(data.name_id + "#" + Integer.toString(mapper.season));
        result.setLanguageId(2);
        // Source id 4 makes loadEpisodes route these translations to loadZonaEpisodes.
        result.setSourceId(4);
        result.setTitle(String.format("%s. Сезон %d", data.name_rus, mapper.season));
        result.setShowId(Long.toString(data.id));
        result.setSeason(mapper.season);
        for (ZonaEpisodes.ZEpisode e : response.episodes.items) {
            ZonaEpisode ze = new ZonaEpisode();
            // The episode id is the item's mobi_link_id, which loadZonaEpisodes passes to
            // ZonaApi.getStreams.
            ze.setId(Long.toString(e.mobi_link_id));
            ze.setSeason(e.season);
            ze.setTranslationId(result.getId());
            ze.setEpisode(e.episode);
            ze.setTitle(e.title);
            ze.setLanguageId(result.getLanguageId());
            ze.setSourceId(result.getSourceId());
            result.getEpisodes().add(ze);
        }
        result.setTotalEpisodes(result.getEpisodes().size());
        return Observable.just(result);
    }
}
