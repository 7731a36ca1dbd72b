/*
 * Maps one page number to that page's episodes by repeating the loader's query with the loader's
 * series, season, episode and language, then flattening each response with ResponseDataFlattener.
 */
package dkc.video.services.tvdb2;

import com.uwetrottmann.thetvdb.entities.Episode;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

class PageRequestMapper implements Function<Integer, Observable<Episode>> {

	final EpisodePagesLoader loader;

	PageRequestMapper(EpisodePagesLoader loader) {
		this.loader = loader;
	}

	@Override
	public Observable<Episode> apply(Integer pageNum) {
		// queryEpisodesPage replaces errors with a fresh EpisodesResponse, so a failed page adds
		// no episodes and does not fail the whole stream.
		return loader.dataSource.queryEpisodesPage(
				loader.seriesId,
				loader.airedSeason,
				loader.airedEpisode,
				pageNum,
				loader.language)
				.flatMap(new ResponseDataFlattener(this));
	}
}
