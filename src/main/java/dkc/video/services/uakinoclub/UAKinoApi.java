/*
 * Fetches films, seasons and episode streams from the uakino site and turns them into the app's
 * shared entities. searchFilms posts a search and filters the hits by year, then loadFilm fetches
 * each details page, and resolveSeason swaps in the page of the requested season. loadVideos
 * resolves a film's embed links into Videos. loadSeasonTranslations fetches the ajax playlist and
 * builds one SeasonTranslation per translation with its Episodes, whose single embed stream
 * loadEpisodeVideo later resolves. Every url is built from the static host, which initHost can
 * replace from settings, so it should run before requests are made.
 */
package dkc.video.services.uakinoclub;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;
import dkc.video.services.ServiceUtils;
import dkc.video.services.ashdi.AshdiService;
import dkc.video.services.embed.EmbedResult;
import dkc.video.services.embed.EmbedStreams;
import dkc.video.services.entities.EmbedVideoStream;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.SearchResults;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.playerjs.PJFolder;
import dkc.video.services.tortuga.TortugaApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import okhttp3.HttpUrl;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class UAKinoApi {

	/**
	 * Mutable and shared with RefererInterceptor; getBaseUrl reads it on every call, so a change
	 * made by initHost applies to later requests.
	 */
	public static String host = "uakino.club";
	private final UAKinoClient client;

	public static String getBaseUrl() {
		return "https://" + host + "/";
	}

	public UAKinoApi(Context context) {
		client = new UAKinoClient(context);
	}

	/**
	 * A missing url yields nothing instead of being passed to EmbedStreams.
	 */
	private Observable<EmbedResult> resolveEmbed(String url) {
		if (TextUtils.isEmpty(url)) return Observable.empty();
		return EmbedStreams.getEmbedStreams(url);
	}

	/**
	 * Returns the film itself when season is zero or negative, or when the film already is that
	 * season. Otherwise it looks up that season's page url in getSeasons and loads it through
	 * loadFilm, which runs resolveSeason again on the loaded page.
	 */
	private Observable<UAKinoFilm> resolveSeason(final UAKinoFilm film, final int season) {
		if (film == null || TextUtils.isEmpty(film.getUrl())) return Observable.empty();
		if (season <= 0 || film.getSeason() == season) return Observable.just(film);
		// another season is loaded from its own page
		final String url = film.getSeasons().get(season);
		// A season absent from the map ends the stream empty, not with an error.
		if (TextUtils.isEmpty(url)) return Observable.empty();
		return loadFilm(url, season);
	}

	/**
	 * Replaces host with what AppSettings returns for the uakinoclub key, passing the current host
	 * as the default; a null context leaves host as it is.
	 */
	public static void initHost(Context context) {
		if (context == null) return;
		host = AppSettings.getSourceUrlOrDefault(context, "uakinoclub", host);
	}

	public Observable<UAKinoFilm> loadFilm(final String url, final int season) {
		final Api api = client.getRetrofit().create(Api.class);
		if (TextUtils.isEmpty(url)) return Observable.empty();
		final HttpUrl detailsUrl = HttpUrl.parse(getBaseUrl()).resolve(url);
		// resolve returns null for a url it cannot parse, and that case yields nothing.
		if (detailsUrl == null) return Observable.empty();
		return api.details(detailsUrl)
				.filter(new Predicate<UAKinoFilm>() {
					@Override
					public boolean test(UAKinoFilm film) throws Exception {
						return film != null;
					}
				})
				.map(new Function<UAKinoFilm, UAKinoFilm>() {
					@Override
					public UAKinoFilm apply(UAKinoFilm film) throws Exception {
						// If the parsed page has no url of its own, the requested one is kept,
						// because resolveSeason drops films with an empty url.
						if (TextUtils.isEmpty(film.getUrl())) film.setUrl(url);
						return film;
					}
				})
				.flatMap(new Function<UAKinoFilm, ObservableSource<UAKinoFilm>>() {
					@Override
					public ObservableSource<UAKinoFilm> apply(UAKinoFilm film) throws Exception {
						return resolveSeason(film, season);
					}
				});
	}

	/**
	 * Emits Videos for each named embed link in film.getVideos() and skips empty links. Each link
	 * is resolved by EmbedStreams and then by TortugaApi.resolveStreams. flatMap merges the
	 * results, so Videos may arrive in any order.
	 */
	public Observable<Video> loadVideos(final UAKinoFilm film) {
		return Observable.fromIterable(film.getVideos().keySet())
				.flatMap(new Function<String, ObservableSource<EmbedResult>>() {
					@Override
					public ObservableSource<EmbedResult> apply(final String name) throws Exception {
						final String url = film.getVideos().get(name);
						if (TextUtils.isEmpty(url)) return Observable.empty();
						return resolveEmbed(url)
								.map(new Function<EmbedResult, EmbedResult>() {
									@Override
									public EmbedResult apply(EmbedResult result) throws Exception {
										// E.g. description Dub and name Player 1 give the title
										// Dub / Player 1; with no description the title is just
										// Player 1.
										result.setTitle((!TextUtils.isEmpty(film.getTranslationDesc()) ? film.getTranslationDesc() + " / " : "") + name);
										return result;
									}
								});
					}
				})
				.flatMap(new Function<EmbedResult, Observable<Video>>() {
					@Override
					public Observable<Video> apply(EmbedResult data) {
						final Video video = new Video();
						if (data != null) {
							video.setInfoSourceId(data.getQuality());
							video.setSourceId(26);
							video.setTitle(data.getTitle());
							// With source id 26 and embed url u the id is 26_u, so the same link
							// always maps to the same id.
							video.setId(String.format("%d_%s", video.getSourceId(), data.getUrl()));
							video.setLanguageId(1);
						}
						return TortugaApi.resolveStreams(video, data);
					}
				});
	}

	/**
	 * Resolves the film to the wanted season first, then fetches the playlist by that page's id
	 * and emits one SeasonTranslation per translation key. A missing season or an empty playlist
	 * yields nothing.
	 */
	public Observable<SeasonTranslation> loadSeasonTranslations(final UAKinoFilm film, final int season) {
		return resolveSeason(film, season)
				.flatMap(new Function<UAKinoFilm, ObservableSource<SeasonTranslation>>() {
					@Override
					public ObservableSource<SeasonTranslation> apply(final UAKinoFilm uaKinoFilm) throws Exception {
						return client.getRetrofit().create(Api.class)
								.playlist(uaKinoFilm.getId())
								.flatMap(new Function<PlaylistResponse, ObservableSource<SeasonTranslation>>() {
									@Override
									public ObservableSource<SeasonTranslation> apply(final PlaylistResponse playlistResponse) throws Exception {
										return Observable.fromIterable(playlistResponse.getTranslations().keySet())
												.map(new Function<String, SeasonTranslation>() {
													@Override
													public SeasonTranslation apply(final String translation) throws Exception {
														final SeasonTranslation trn = new SeasonTranslation();
														trn.setSourceId(26);
														trn.setSeason(season);
														trn.setTitle(translation);
														if (!TextUtils.isEmpty(uaKinoFilm.getTranslationDesc())) {
															trn.setSubtitle(uaKinoFilm.getTranslationDesc());
														}
														trn.setLanguageId(1);
														// Uses the id of the film passed in, not of the
														// resolved season page: film 123 and translation Dub
														// give 26_123_Dub, and an episode named E1 then gets
														// the id 26_123_DubE1.
														trn.setId(String.format("%d_%s_%s", 26, film.getId(), translation));
														// Each playlist entry becomes one Episode holding
														// its url as a single EmbedVideoStream, which is the
														// shape loadEpisodeVideo resolves.
														for (final PlaylistResponse.PlaylistEpisode ep : playlistResponse.getTranslations().get(translation)) {
															final Episode episode = new Episode();
															episode.setSourceId(26);
															episode.setTranslationId(trn.getId());
															episode.setSeason(season);
															episode.setId(trn.getId() + ep.getName());
															// The episode number is set only when PJFolder
															// parses a positive number from the name.
															final int epNum = PJFolder.getEpisodeNum(ep.getName());
															if (epNum > 0) episode.setEpisode(epNum);
															// The url decides the info source id of both the
															// episode and the translation. The translation keeps
															// the value from the last matching episode, and a
															// url that matches neither check leaves both as they
															// were.
															if (TortugaApi.isTortugaUrl(ep.getUrl())) {
																episode.setInfoSourceId(62);
																trn.setSourceInfoId(62);
															} else if (AshdiService.isAshdiUrl(ep.getUrl())) {
																episode.setInfoSourceId(63);
																trn.setSourceInfoId(63);
															}
															final EmbedVideoStream stream = new EmbedVideoStream(ep.getUrl());
															episode.getStreams().add(stream);
															episode.setTitle(ep.getName());
															trn.getEpisodes().add(episode);
														}

														// The total is taken from the episode list just
														// filled.
														trn.setTotalEpisodes(trn.getEpisodes().size());
														return trn;
													}
												});
									}
								});
					}
				});
	}

	/**
	 * Only an episode holding exactly one stream, which must be an EmbedVideoStream, is resolved:
	 * the embed's quality becomes its info source id, and TortugaApi.resolveStreams fills the
	 * streams. Any other episode is emitted unchanged, and null gives nothing.
	 */
	public Observable<Video> loadEpisodeVideo(final Episode episode) {
		if(episode == null) return Observable.empty();
		if (episode.getStreams().size() == 1) {
			final VideoStream stream = episode.getStreams().get(0);
			if(stream instanceof EmbedVideoStream) {
				return resolveEmbed(stream.getUrl())
						.flatMap(new Function<EmbedResult, Observable<Video>>() {
							@Override
							public Observable<Video> apply(EmbedResult embedResult) throws Exception {
								if(embedResult != null) {
									episode.setInfoSourceId(embedResult.getQuality());
									return TortugaApi.resolveStreams(episode, embedResult);
								} else
									return Observable.just(episode);
							}
						});
			}
		}
		return Observable.just(episode);
	}

	/**
	 * Keeps search hits whose first year equals year or is 0, loads each hit's page for season,
	 * and then keeps pages whose first year equals year and whose title ServiceUtils.matches name.
	 * A hit with year 0 therefore still needs its page year to match. For example, name Dark 2017
	 * is sent as Dark. name must not be null.
	 */
	public Observable<UAKinoFilm> searchFilms(final String name, final int year, final int season) {
		// digits are stripped from the query
		return client.getRetrofit().create(Api.class)
				.search(name.replaceAll("[0-9]", "").trim(), "search", "search")
				.flatMap(new Function<SearchResults, Observable<Film>>() {
					@Override
					public Observable<Film> apply(SearchResults films) {
						// Null or empty results end this branch without an error.
						if (films == null || films.size() <= 0) return Observable.empty();
						return Observable.fromIterable(films.getItems());
					}
				})
				.filter(new Predicate<Film>() {
					@Override
					public boolean test(Film film) throws Exception {
						return film != null && (film.getFirstYear() == year || film.getFirstYear() == 0);
					}
				})
				.flatMap(new Function<Film, Observable<UAKinoFilm>>() {
					@Override
					public Observable<UAKinoFilm> apply(Film film) {
						return loadFilm(film.getUrl(), season)
								.filter(new Predicate<UAKinoFilm>() {
									@Override
									public boolean test(UAKinoFilm film) throws Exception {
										if (film != null && film.getFirstYear() == year) {
											return ServiceUtils.matches(film, name);
										}
										return false;
									}
								});
					}
				});
	}

	/**
	 * Endpoints are relative to the client's base url, and responses are parsed by
	 * UAKinoConverterFactory.
	 */
	public interface Api {

		/**
		 * story carries the query; searchFilms passes search as both do and subaction.
		 */
		@FormUrlEncoded
		@POST("index.php?do=search")
		Observable<SearchResults> search(@Field("story") String name, @Field("do") String action, @Field("subaction") String subaction);

		/**
		 * Takes a full url, so any page can be fetched, including a season page.
		 */
		@GET
		Observable<UAKinoFilm> details(@Url HttpUrl url);

		/**
		 * Returns the playlists of the film whose id is sent as news_id.
		 */
		@GET("engine/ajax/playlists.php?xfield=playlist")
		Observable<PlaylistResponse> playlist(@Query("news_id") String filmID);

	}

}
