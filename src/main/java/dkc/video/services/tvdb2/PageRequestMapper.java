package dkc.video.services.tvdb2;

import com.uwetrottmann.thetvdb.entities.Episode;

import io.reactivex.k_2;
import io.reactivex.y.g_2;

/**
 * Requests one further page with the loader's series, filters and language, then turns the
 * response into its episodes.
 */
class PageRequestMapper implements g_2<Integer, k_2<Episode>> {

	final EpisodePagesLoader loader;

	PageRequestMapper(EpisodePagesLoader loader) {
		this.loader = loader;
	}

	@Override
	public k_2<Episode> apply(Integer pageNum) {
		return loader.dataSource.queryEpisodesPage(
				loader.seriesId,
				loader.airedSeason,
				loader.airedEpisode,
				pageNum,
				loader.language)
				.L(new ResponseDataFlattener(this));
	}
}
