/*
 * Fetches series, episode and search data from TheTVDB through TvdbApiClient and merges the
 * Russian and English results. Russian data is primary, and its gaps (names, overviews, file
 * names) are filled from English. Most network calls turn errors into an empty stream and then
 * default to an empty response, so each zip gets a value from both languages. Episodes are
 * collected across all pages per language with EpisodePagesLoader, merged, dropped when empty, and
 * sorted by season and episode. buildSchedule groups an episode list into a ShowSchedule by
 * season.
 */
package dkc.video.services.tvdb2;

import android.content.Context;
import android.text.TextUtils;

import com.uwetrottmann.thetvdb.entities.Episode;
import com.uwetrottmann.thetvdb.entities.EpisodeResponse;
import com.uwetrottmann.thetvdb.entities.EpisodesResponse;
import com.uwetrottmann.thetvdb.entities.Series;
import com.uwetrottmann.thetvdb.entities.SeriesImageQueryResult;
import com.uwetrottmann.thetvdb.entities.SeriesImageQueryResultResponse;
import com.uwetrottmann.thetvdb.entities.SeriesResponse;
import com.uwetrottmann.thetvdb.entities.SeriesResultsResponse;

import dkc.video.services.ServiceUtils;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.ShowSchedule;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TvdbDataSource {

	private final TvdbApiClient client;

	public TvdbDataSource(Context context) {
		client = new TvdbApiClient(context);
	}

	/**
	 * Each language side emits exactly one list because of toList, so zip emits once, and the
	 * filter then drops the result when neither language has episodes.
	 */
	private Observable<List<Episode>> fetchEpisodes(Integer seriesId, Integer season, Integer episode) {
		return Observable.zip(
				fetchEpisodesForLanguage(seriesId, season, episode, "ru"),
				fetchEpisodesForLanguage(seriesId, season, episode, "en"),
				new io.reactivex.functions.BiFunction<List<Episode>, List<Episode>, List<Episode>>() {
					@Override
					public List<Episode> apply(List<Episode> ruEpisodes, List<Episode> enEpisodes) {
						// An empty Russian list is treated like a missing one, so the English list
						// is used instead.
						if (ruEpisodes == null || ruEpisodes.size() <= 0) ruEpisodes = null;

						// If English is empty the Russian list is returned even when null; the
						// filter below removes that null.
						if (enEpisodes == null || enEpisodes.size() <= 0) return ruEpisodes;

						if (ruEpisodes == null) return enEpisodes;

						// Fill missing Russian titles and overviews from the English data
						for (Episode enEpisode : enEpisodes) {
							for (Episode ruEpisode : ruEpisodes) {
								if (enEpisode.id.equals(ruEpisode.id)) {
									if (TextUtils.isEmpty(ruEpisode.episodeName))
										ruEpisode.episodeName = enEpisode.episodeName;
									if (TextUtils.isEmpty(ruEpisode.overview))
										ruEpisode.overview = enEpisode.overview;
								}
							}
						}

						return ruEpisodes;
					}
				})
				.filter(new Predicate<List<Episode>>() {
					@Override
					public boolean test(List<Episode> episodes) {
						return episodes != null && episodes.size() > 0;
					}
				})
				.map(new Function<List<Episode>, List<Episode>>() {
					@Override
					public List<Episode> apply(List<Episode> episodes) throws Exception {
						sortEpisodes(episodes);
						return episodes;
					}

					List<Episode> sortEpisodes(List<Episode> episodes) {
						Collections.sort(episodes, new Comparator<Episode>() {
							@Override
							public int compare(Episode episode, Episode episode2) {
								// Sorts by aired season, then by aired episode number; for example
								// (1,10) comes before (2,1), and (2,1) before (2,3).
								if (episode.airedSeason > episode2.airedSeason) {
									return 1;
								}
								if (episode.airedSeason < episode2.airedSeason) {
									return -1;
								}

								if (episode.airedEpisodeNumber > episode2.airedEpisodeNumber) {
									return 1;
								}
								if (episode.airedEpisodeNumber < episode2.airedEpisodeNumber) {
									return -1;
								}

								return 0;
							}
						});
						return episodes;
					}
				});
	}

	/**
	 * Passes the language in both language positions of episodesQuery. A failed or empty request
	 * becomes a fresh EpisodesResponse, which the page loaders turn into no episodes.
	 */
	final Observable<EpisodesResponse> queryEpisodesPage(final Integer seriesId, Integer season, Integer episode, int page, String language) {
		return client.seriesService()
				.episodesQuery(seriesId, season, episode, page, language, language)
				.onErrorResumeNext(Observable.empty())
				.defaultIfEmpty(new EpisodesResponse());
	}

	private Observable<List<Episode>> fetchEpisodesForLanguage(Integer seriesId, Integer season, Integer episode, String language) {
		// Requests page 1 first, because its links tell EpisodePagesLoader how many more pages to
		// fetch; toList then gathers every page into one list.
		return queryEpisodesPage(seriesId, season, episode, 1, language)
				.flatMap(new EpisodePagesLoader(this, seriesId, season, episode, language))
				.toList()
				.toObservable();
	}

	/**
	 * Uses 50 as the source id for the schedule and for every season.
	 */
	public static ShowSchedule buildSchedule(String id, List<Episode> episodes) {
		final ShowSchedule schedule = new ShowSchedule();
		schedule.setSourceId(50);
		for (Episode ep : episodes) {
			// The show id is set on the first episode, so an empty list leaves it unset.
			if (TextUtils.isEmpty(schedule.getShowId())) schedule.setShowId(id);
			// Episodes with season 0 or a negative season are left out of the schedule.
			if (ep.airedSeason > 0) {
				// Seasons are looked up by number, so unsorted episodes of the same season still
				// land in one Season; its id comes from the first episode seen.
				ShowSchedule.Season sch = schedule.getSeasonByNum(ep.airedSeason);
				if (sch == null) {
					sch = new ShowSchedule.Season();
					sch.setSourceId(50);
					sch.setSeason(ep.airedSeason);
					sch.setId(Integer.toString(ep.airedSeasonID));
					schedule.add(sch);
				}

				sch.add(new ShowSchedule.Episode(ep));
			}
		}
		return schedule;
	}

	public Observable<List<TVDBSeries>> searchSeries(String term) {
		// Errors become an empty stream, and the filter below also suppresses an empty result, so
		// "no matches" and "request failed" both complete without emitting.
		return client.searchService().series(null, term, "en")
				.onErrorResumeNext(Observable.empty())
				.flatMap(new Function<SeriesResultsResponse, Observable<List<TVDBSeries>>>() {
					@Override
					public Observable<List<TVDBSeries>> apply(SeriesResultsResponse response) {
						List<TVDBSeries> series = new ArrayList<>();
						if (response != null && response.data != null) {
							for (Series s : response.data) {
								series.add(new TVDBSeries(s));
							}
						}
						return Observable.just(series);
					}
				})
				.filter(new Predicate<List<TVDBSeries>>() {
					@Override
					public boolean test(List<TVDBSeries> series) {
						return series != null && series.size() > 0;
					}
				});
	}

	public Observable<TVDBSeries> getSeries(String id) {
		// Only a non-empty all-digit id is parsed: "81189" gives 81189, while "tt123" or "" gives
		// -1, which returns empty.
		int seriesId = !TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)
				? Integer.parseInt(id) : -1;

		if (seriesId <= 0) return Observable.empty();

		return Observable.zip(
				client.seriesService().series(seriesId, "ru", "ru").onErrorResumeNext(Observable.empty()).defaultIfEmpty(new SeriesResponse()),
				client.seriesService().series(seriesId, "en", "en").onErrorResumeNext(Observable.empty()).defaultIfEmpty(new SeriesResponse()),
				new io.reactivex.functions.BiFunction<SeriesResponse, SeriesResponse, Observable<TVDBSeries>>() {
					@Override
					public Observable<TVDBSeries> apply(SeriesResponse ruResponse, SeriesResponse enResponse) {
						TVDBSeries series = ruResponse != null && ruResponse.data != null ? new TVDBSeries(ruResponse.data) : null;
						if (enResponse != null && enResponse.data != null) {
							if (series != null) {
								// When the English name differs ignoring case, it is appended to
								// the original name with " / " as separator; "X" becomes "X / Y",
								// and an empty original name becomes just "Y".
								if (!series.getName().equalsIgnoreCase(enResponse.data.seriesName)) {
									if (!TextUtils.isEmpty(series.getOriginalName())) series.setOriginalName(series.getOriginalName() + " / ");
									series.setOriginalName(series.getOriginalName() + enResponse.data.seriesName);
								}
								if (TextUtils.isEmpty(series.getOverview())) series.setOverview(enResponse.data.overview);
							} else {
								series = new TVDBSeries(enResponse.data);
							}
						}

						// The result is wrapped in an Observable because zip cannot emit nothing;
						// concatMap below unwraps it, so a series missing in both languages gives
						// no emission.
						return series != null ? Observable.just(series) : Observable.<TVDBSeries>empty();
					}
				})
		.concatMap(new Function<Observable<TVDBSeries>, Observable<TVDBSeries>>() {
			@Override
			public Observable<TVDBSeries> apply(Observable<TVDBSeries> result) {
				return result;
			}
		})
		.flatMap(new Function<TVDBSeries, Observable<TVDBSeries>>() {
			@Override
			public Observable<TVDBSeries> apply(final TVDBSeries series) {
				// Only the first poster result is used, and only if it has a file name, which is
				// appended to the banners URL.
				return client.seriesService().imagesQuery(Integer.parseInt(series.getId()), "poster", null, null, "en")
						.map(new Function<SeriesImageQueryResultResponse, TVDBSeries>() {
							@Override
							public TVDBSeries apply(SeriesImageQueryResultResponse response) {
								if (response != null && response.data != null && response.data.size() > 0) {
									SeriesImageQueryResult result = response.data.get(0);
									if (!TextUtils.isEmpty(result.fileName))
										series.setPoster("http://thetvdb.com/banners/" + result.fileName);
								}
								return series;
							}
						})
						.onErrorResumeNext(Observable.empty())
						.defaultIfEmpty(series);
			}
		});
	}

	public Observable<EpisodeInfo> getEpisodeInfo(int episodeId) {
		return Observable.zip(
				client.episodesService().get(episodeId, "ru", "ru").onErrorResumeNext(Observable.empty()).defaultIfEmpty(new EpisodeResponse()),
				client.episodesService().get(episodeId, "en", "en").onErrorResumeNext(Observable.empty()).defaultIfEmpty(new EpisodeResponse()),
				new io.reactivex.functions.BiFunction<EpisodeResponse, EpisodeResponse, EpisodeInfo>() {
					@Override
					public EpisodeInfo apply(EpisodeResponse ruResponse, EpisodeResponse enResponse) {
						// An empty EpisodeInfo has id 0, which the English branch below uses as
						// the sign that no Russian data arrived.
						EpisodeInfo info = new EpisodeInfo();
						if (ruResponse != null && ruResponse.data != null)
							info = new EpisodeInfo(ruResponse.data);

						if (enResponse != null && enResponse.data != null) {
							if (info.id == 0) {
								info = new EpisodeInfo(enResponse.data);
							} else {
								if (TextUtils.isEmpty(info.filename)) info.filename = enResponse.data.filename;
								// A missing Russian name takes the English one; a different
								// English name is kept as altName, so both titles are available.
								if (TextUtils.isEmpty(info.episodeName)) info.episodeName = enResponse.data.episodeName;
								else if (!TextUtils.isEmpty(enResponse.data.episodeName)
										&& !enResponse.data.episodeName.equalsIgnoreCase(info.episodeName))
										info.altName = enResponse.data.episodeName;
								if (TextUtils.isEmpty(info.overview)) info.overview = enResponse.data.overview;
							}
						}
						return info;
					}
				}
		);

	}

	public Observable<List<Episode>> getEpisodes(String id) {
		// Integer.parseInt runs when the method is called, so a non-numeric id throws here rather
		// than inside the stream.
		return fetchEpisodes(Integer.parseInt(id), null, null);
	}

	public Observable<List<Episode>> getEpisodesForSeason(String id, int season) {
		return fetchEpisodes(Integer.parseInt(id), season, null);
	}

	public Observable<List<TVDBSeries>> searchSeriesForFilm(final Film film) {
		// Search needs both a name and a positive first year, since the year is the main filter on
		// the results.
		if (!TextUtils.isEmpty(film.getName()) && film.getFirstYear() > 0) {
			// Each " / "-separated title variant is searched on its own.
			return Observable.fromArray(film.getFullName().split(" / "))
					.flatMap(new Function<String, Observable<TVDBSeries>>() {
						@Override
						public Observable<TVDBSeries> apply(String name) {
							// For each title, English results come before Russian ones.
							return Observable.concat(
									client.searchService().series(name, null, "en").onErrorResumeNext(Observable.empty()),
									client.searchService().series(name, null, "ru").onErrorResumeNext(Observable.empty())
							)
							.flatMap(new Function<SeriesResultsResponse, Observable<Series>>() {
								@Override
								public Observable<Series> apply(SeriesResultsResponse response) {
									if (response != null && response.data != null) {
										return Observable.fromIterable(response.data);
									}
									return Observable.empty();
								}
							})
							.filter(new Predicate<Series>() {
								@Override
								public boolean test(Series series) {
									// A series matches only if its first-aired date starts with
									// the year, so 2005 matches "2005-09-13". Its name or any
									// alias must then match the film after normalization.
									if (!TextUtils.isEmpty(series.firstAired)
											&& series.firstAired.startsWith(Integer.toString(film.getFirstYear()))) {
										if (ServiceUtils.matchesTitle(film, ServiceUtils.normalizeTitle(series.seriesName))) return true;
										if (series.aliases != null && series.aliases.size() > 0) {
											for (String alias : series.aliases) {
												if (ServiceUtils.matchesTitle(film, ServiceUtils.normalizeTitle(alias)))
													return true;
											}
										}
									}
									return false;
								}
							})
							.map(new Function<Series, TVDBSeries>() {
								@Override
								public TVDBSeries apply(Series series) {
									return new TVDBSeries(series);
								}
							});
						}
					})
					.toList()
					.toObservable();
		}

		// Films without a name or year produce no emission rather than an empty list.
		return Observable.empty();
	}
}
