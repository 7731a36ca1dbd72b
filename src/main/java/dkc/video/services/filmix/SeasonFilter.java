/*
 * Passes a season only when it is non-null, has an episodes list and its number equals the season
 * that the owning SeasonFetcher was built for.
 */
package dkc.video.services.filmix;

import dkc.video.services.filmix.model.vidapi.FXVidShowTranslation;

import io.reactivex.functions.Predicate;

class SeasonFilter implements Predicate<FXVidShowTranslation.FXVidShowSeason> {
    final SeasonFetcher fetcher;

    SeasonFilter(SeasonFetcher _fetcher){
        fetcher = _fetcher;
    }

    @Override
    public boolean test(FXVidShowTranslation.FXVidShowSeason season) throws Exception {
        return season != null && season.episodes != null && season.season == fetcher.season;
    }
}
