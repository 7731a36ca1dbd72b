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

import io.reactivex.k_2;
import io.reactivex.y.g_2;
import io.reactivex.y.h_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Combines Russian and English TVDB data for series, episodes and search. Russian fields win, and
 * English data only fills the gaps or stands in when Russian data is missing.
 */
public class TvdbDataSource {

	private final TvdbApiClient client;

	public TvdbDataSource(Context context) {
		client = new TvdbApiClient(context);
	}

	private k_2<List<Episode>> fetchEpisodes(Integer seriesId, Integer season, Integer episode) {
		return k_2.H0(
				fetchEpisodesForLanguage(seriesId, season, episode, "ru"),
				fetchEpisodesForLanguage(seriesId, season, episode, "en"),
				new io.reactivex.y.c<List<Episode>, List<Episode>, List<Episode>>() {
					@Override
					public List<Episode> a(List<Episode> ruEpisodes, List<Episode> enEpisodes) {
						// An empty Russian list counts as absent, so the English list can then be
						// returned whole.
						if (ruEpisodes == null || ruEpisodes.size() <= 0) ruEpisodes = null;

						// With no English data the Russian list is returned as is, even if null.
						// The filter below drops null and empty results.
						if (enEpisodes == null || enEpisodes.size() <= 0) return ruEpisodes;

						if (ruEpisodes == null) return enEpisodes;

						// Fill missing Russian titles and overviews from the English data
						for (Episode enEpisode : enEpisodes) {
							for (Episode ruEpisode : ruEpisodes) {
								// Matching is by episode id. Each English episode scans the whole
								// Russian list, so 300 episodes per language means 90,000
								// comparisons.
								if (enEpisode.id.equals(ruEpisode.id)) {
									// Only empty Russian fields are overwritten. The Russian
									// episode objects are changed in place and returned.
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
				.H(new h_2<List<Episode>>() {
					@Override
					public boolean c(List<Episode> episodes) {
						// Null or empty merged lists are dropped rather than sorted.
						return episodes != null && episodes.size() > 0;
					}
				})
				.V(new g_2<List<Episode>, List<Episode>>() {
					@Override
					public List<Episode> apply(List<Episode> episodes) throws Exception {
						sortEpisodes(episodes);
						return episodes;
					}

					List<Episode> sortEpisodes(List<Episode> episodes) {
						// Sorts in place by aired season, then by aired episode number. For
						// example, S1E10 goes after S1E2 and before S2E1, and season 0 sorts
						// before season 1.
						Collections.sort(episodes, new Comparator<Episode>() {
							@Override
							public int compare(Episode episode, Episode episode2) {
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
	 * Requests one numbered page of episodes in the given language.
	 */
	final k_2<EpisodesResponse> queryEpisodesPage(final Integer seriesId, Integer season, Integer episode, int page, String language) {
		return client.seriesService()
				.episodesQuery(seriesId, season, episode, page, language, language)
				.b0(k_2.E())
				.x(new EpisodesResponse());
	}

	private k_2<List<Episode>> fetchEpisodesForLanguage(Integer seriesId, Integer season, Integer episode, String language) {
		// Page 1 is fetched first, because its links decide which further pages EpisodePagesLoader
		// requests.
		return queryEpisodesPage(seriesId, season, episode, 1, language)
				.L(new EpisodePagesLoader(this, seriesId, season, episode, language))
				.D0()
				.G();
	}

	/**
	 * Builds the schedule under source id 50. Episodes with airedSeason 0 or below are left out,
	 * and each season is created once, the first time its number is seen.
	 */
	public static ShowSchedule buildSchedule(String id, List<Episode> episodes) {
		final ShowSchedule schedule = new ShowSchedule();
		schedule.setSourceId(50);
		for (Episode ep : episodes) {
			// The show id is set only once an episode exists, so an empty list gives a schedule
			// with no show id.
			if (TextUtils.isEmpty(schedule.getShowId())) schedule.setShowId(id);
			if (ep.airedSeason > 0) {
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

	/**
	 * Searches by name in English only. An empty result list is filtered out.
	 */
	public k_2<List<TVDBSeries>> searchSeries(String term) {
		return client.searchService().series(null, term, "en")
				.b0(k_2.E())
				.L(new g_2<SeriesResultsResponse, k_2<List<TVDBSeries>>>() {
					@Override
					public k_2<List<TVDBSeries>> apply(SeriesResultsResponse response) {
						List<TVDBSeries> series = new ArrayList<>();
						if (response != null && response.data != null) {
							for (Series s : response.data) {
								series.add(new TVDBSeries(s));
							}
						}
						return k_2.T(series);
					}
				})
				.H(new h_2<List<TVDBSeries>>() {
					@Override
					public boolean c(List<TVDBSeries> series) {
						return series != null && series.size() > 0;
					}
				});
	}

	public k_2<TVDBSeries> getSeries(String id) {
		// An id that is empty or not all digits gives no series instead of a parse error.
		int seriesId = !TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)
				? Integer.parseInt(id) : -1;

		if (seriesId <= 0) return k_2.E();

		return k_2.H0(
				client.seriesService().series(seriesId, "ru", "ru").b0(k_2.E()).x(new SeriesResponse()),
				client.seriesService().series(seriesId, "en", "en").b0(k_2.E()).x(new SeriesResponse()),
				new io.reactivex.y.c<SeriesResponse, SeriesResponse, TVDBSeries>() {
					@Override
					public TVDBSeries a(SeriesResponse ruResponse, SeriesResponse enResponse) {
						// Russian data is the base, and the English record is used whole only when
						// the Russian one is missing.
						TVDBSeries series = ruResponse != null && ruResponse.data != null ? new TVDBSeries(ruResponse.data) : null;
						if (enResponse != null && enResponse.data != null) {
							if (series != null) {
								// A differing English name is appended to the original name with "
								// / ". Original "A" with English "B" becomes "A / B", and an empty
								// original name becomes "B".
								if (!series.getName().equalsIgnoreCase(enResponse.data.seriesName)) {
									if (!TextUtils.isEmpty(series.getOriginalName())) series.setOriginalName(series.getOriginalName() + " / ");
									series.setOriginalName(series.getOriginalName() + enResponse.data.seriesName);
								}
								if (TextUtils.isEmpty(series.getOverview())) series.setOverview(enResponse.data.overview);
							} else {
								series = new TVDBSeries(enResponse.data);
							}
						}

						return series;
					}
				})
		.L(new g_2<TVDBSeries, k_2<TVDBSeries>>() {
			@Override
			public k_2<TVDBSeries> apply(final TVDBSeries series) {
				// Only the first poster in the result is used, and only when it has a file name.
				return client.seriesService().imagesQuery(Integer.parseInt(series.getId()), "poster", null, null, "en")
						.V(new g_2<SeriesImageQueryResultResponse, TVDBSeries>() {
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
						.b0(k_2.E())
						.x(series);
			}
		});
	}

	public k_2<EpisodeInfo> getEpisodeInfo(int episodeId) {
		return k_2.H0(
				client.episodesService().get(episodeId, "ru", "ru").b0(k_2.E()).x(new EpisodeResponse()),
				client.episodesService().get(episodeId, "en", "en").b0(k_2.E()).x(new EpisodeResponse()),
				new io.reactivex.y.c<EpisodeResponse, EpisodeResponse, EpisodeInfo>() {
					@Override
					public EpisodeInfo a(EpisodeResponse ruResponse, EpisodeResponse enResponse) {
						// An info with id 0 counts as having no Russian data, so the English
						// record replaces it whole.
						EpisodeInfo info = new EpisodeInfo();
						if (ruResponse != null && ruResponse.data != null)
							info = new EpisodeInfo(ruResponse.data);

						if (enResponse != null && enResponse.data != null) {
							if (info.id == 0) {
								info = new EpisodeInfo(enResponse.data);
							} else {
								if (TextUtils.isEmpty(info.filename)) info.filename = enResponse.data.filename;
								// An empty Russian name is filled from English. Otherwise a
								// differing English name is kept as altName.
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

	public k_2<List<Episode>> getEpisodes(String id) {
		// id must be a decimal integer string, or Integer.parseInt throws NumberFormatException.
		return fetchEpisodes(Integer.parseInt(id), null, null);
	}

	public k_2<List<Episode>> getEpisodesForSeason(String id, int season) {
		return fetchEpisodes(Integer.parseInt(id), season, null);
	}

	public k_2<List<TVDBSeries>> searchSeriesForFilm(final Film film) {
		// A name and a positive first year are both required, because candidates are matched on
		// the year prefix of firstAired.
		if (!TextUtils.isEmpty(film.getName()) && film.getFirstYear() > 0) {
			// A full name such as "A / B" is searched as each part separately, in both English and
			// Russian.
			return k_2.P(film.getFullName().split(" / "))
					.L(new g_2<String, k_2<TVDBSeries>>() {
						@Override
						public k_2<TVDBSeries> apply(String name) {
							return k_2.p(
									client.searchService().series(name, null, "en").b0(k_2.E()),
									client.searchService().series(name, null, "ru").b0(k_2.E())
							)
							.L(new g_2<SeriesResultsResponse, k_2<Series>>() {
								@Override
								public k_2<Series> apply(SeriesResultsResponse response) {
									if (response != null && response.data != null) {
										return k_2.R(response.data);
									}
									return k_2.E();
								}
							})
							.H(new h_2<Series>() {
								@Override
								public boolean c(Series series) {
									// A candidate passes only if firstAired starts with the film's
									// first year, e.g. "2011-04-17" for 2011. Its normalised name
									// or one of its aliases must also match the film title.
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
							.V(new g_2<Series, TVDBSeries>() {
								@Override
								public TVDBSeries apply(Series series) {
									return new TVDBSeries(series);
								}
							});
						}
					})
					.D0()
					.G();
		}

		return k_2.E();
	}
}
