/*
 * Turns the first page of an episode query into a stream of every episode across all pages. It
 * emits the first page's episodes, then requests pages 2 through the last page with
 * PageRequestMapper and appends their episodes. The stored query fields let the mapper repeat the
 * same query with only the page number changed.
 */
package dkc.video.services.tvdb2;

import com.uwetrottmann.thetvdb.entities.Episode;
import com.uwetrottmann.thetvdb.entities.EpisodesResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

class EpisodePagesLoader implements Function<EpisodesResponse, Observable<Episode>> {

	final TvdbDataSource dataSource;
	final Integer seriesId;
	final Integer airedSeason;
	final Integer airedEpisode;
	final String language;

	EpisodePagesLoader(TvdbDataSource dataSource,
										 Integer seriesId,
										 Integer airedSeason,
										 Integer airedEpisode,
										 String language) {
		this.dataSource = dataSource;
		this.seriesId = seriesId;
		this.airedSeason = airedSeason;
		this.airedEpisode = airedEpisode;
		this.language = language;
	}

	@Override
	public Observable<Episode> apply(EpisodesResponse initialResponse) {
		if (initialResponse != null && initialResponse.data != null) {
			if (initialResponse.links != null && initialResponse.links.next != null) {
				// Request the remaining pages after the first one
				List<Integer> pages = new ArrayList<>();
				// Builds the page numbers from 2 up to links.last inclusive, so a last page of 3
				// gives [2, 3] and a last page of 1 gives an empty list.
				for (Integer pageNum = 2; pageNum <= initialResponse.links.last; pageNum++) {
					pages.add(pageNum);
				}
				// concat keeps the first page's episodes ahead of the rest. flatMap emits later
				// pages in completion order, and fetchEpisodes sorts the combined list afterwards.
				return Observable.concat(
						Observable.fromIterable(initialResponse.data),
						Observable.fromIterable(pages).flatMap(new PageRequestMapper(this))
				);
			} else {
				return Observable.fromIterable(initialResponse.data);
			}
		} else {
			// A null response or null data gives no episodes, so the caller's toList still emits
			// an empty list.
			return Observable.empty();
		}
	}
}
