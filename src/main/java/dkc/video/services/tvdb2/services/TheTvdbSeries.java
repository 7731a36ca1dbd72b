package dkc.video.services.tvdb2.services;

import com.uwetrottmann.thetvdb.entities.EpisodesResponse;
import com.uwetrottmann.thetvdb.entities.EpisodesSummaryResponse;
import com.uwetrottmann.thetvdb.entities.SeriesImageQueryResultResponse;
import com.uwetrottmann.thetvdb.entities.SeriesResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit service for series records, their episodes and their images, all keyed by the series id
 * in the path. Null Integer and String arguments such as page, airedSeason or lang are left out of
 * the query string by Retrofit. episodesSummary takes no language at all. seriesHeader reads only
 * the headers, so it has no body to emit.
 */
public interface TheTvdbSeries {

	/**
	 * Returns the series record for the given series id.
	 */
	@GET("series/{id}")
	Observable<SeriesResponse> series(@Path("id") int id, @Query("lang") String language, @Header("Accept-Language") String acceptLanguage);

	/**
	 * Same request as {@link #series}, but only returns the HTTP headers.
	 */
	@HEAD("series/{id}")
	Observable<Void> seriesHeader(@Path("id") int id, @Query("lang") String language, @Header("Accept-Language") String acceptLanguage);

	/**
	 * All episodes for a given series, optionally by <code>page</code>.
	 */
	@GET("series/{id}/episodes")
	Observable<EpisodesResponse> episodes(@Path("id") int id, @Query("page") Integer page,
			@Query("lang") String language, @Header("Accept-Language") String acceptLanguage);

	/**
	 * Episodes for a given series filtered by <code>airedSeason</code> and <code>airedEpisode</code>,
	 * optionally by <code>page</code>.
	 */
	@GET("series/{id}/episodes/query")
	Observable<EpisodesResponse> episodesQuery(@Path("id") int id, @Query("airedSeason") Integer airedSeason,
	                                @Query("airedEpisode") Integer airedEpisode, @Query("page") Integer page, @Query("lang") String language,
	                                @Header("Accept-Language") String acceptLanguage);

	/**
	 * Episode summary for the given series.
	 */
	@GET("series/{id}/episodes/summary")
	Observable<EpisodesSummaryResponse> episodesSummary(@Path("id") int id);

	/**
	 * Images of the series filtered by <code>keyType</code>, <code>resolution</code> and <code>subKey</code>.
	 */
	@GET("series/{id}/images/query")
	Observable<SeriesImageQueryResultResponse> imagesQuery(@Path("id") int id, @Query("keyType") String keyType,
	                                            @Query("resolution") String resolution, @Query("subKey") String subKey,
	                                            @Header("Accept-Language") String acceptLanguage);

}
