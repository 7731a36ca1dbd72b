/*
 * Builds a SeasonTranslation for one season of one translation, with the id "<filmId>#<translation
 * name>#<season>". It is filled only with episodes that end up with at least one playable stream.
 */
package dkc.video.services.filmix;

import android.text.TextUtils;

import dkc.video.services.NumberParser;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.filmix.model.FXEpisode;
import dkc.video.services.filmix.model.vidapi.FXVidShowTranslation;

import io.reactivex.functions.Function;

class SeasonMapper implements Function<FXVidShowTranslation.FXVidShowSeason, SeasonTranslation> {
    final SeasonFetcher fetcher;
    final FXVidShowTranslation showTranslation;

    SeasonMapper(SeasonFetcher season, FXVidShowTranslation filmTranslation) {
        fetcher = season;
        showTranslation = filmTranslation;
    }

    @Override
    public SeasonTranslation apply(FXVidShowTranslation.FXVidShowSeason season) throws Exception {
        SeasonTranslation translation = new SeasonTranslation();
        translation.setSeason(fetcher.season);
        translation.setSourceId(6);
        translation.setTitle(showTranslation.name);
        translation.setId(fetcher.id + "#" + showTranslation.name + "#" + Integer.toString(fetcher.season));
        translation.setLanguageId(FilmixUtils.detectLanguageId(showTranslation.name));
        for (FXVidShowTranslation.FXVidShowEpisode e : season.getEpisodes()) {
            FXEpisode ep = new FXEpisode();
            if (e.ad_skip > 0)
                ep.setAdPosition(e.ad_skip);

            FXVidApi.addStreams(ep, e.files);
            ep.setEpisode(e.episode);
            ep.setSeason(fetcher.season);
            // For film 10, translation "X", season 2 and episode 5, the episode id is
            // "10#X#2_s2e5".
            ep.setId(translation.getId() + String.format("_s%de%d", fetcher.season, e.episode));
            ep.setTranslationId(translation.getId());
            if (!TextUtils.isEmpty(e.title)) ep.setTitle(e.title);
            // Episodes whose files are all pro-plus get no streams from addStreams and are left
            // out, so the total counts only the episodes that were kept.
            if (ep.getStreams().size() > 0) {
                NumberParser.prepareEpisode(ep);
                translation.getEpisodes().add(ep);
            }
        }
        translation.setTotalEpisodes(translation.getEpisodes().size());
        return translation;
    }
}
