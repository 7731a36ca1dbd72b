/*
 * Retrofit declaration of a series search call; Retrofit leaves out any query parameter passed as
 * null, so a caller can search by name, by imdbId, or by both.
 */
package dkc.video.services.tvdb2.services;

import com.uwetrottmann.thetvdb.entities.SeriesResultsResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface TheTvdbSearch {

	/**
	 * Searches for a series by <code>name</code> or <code>imdbId</code>.
	 */
	@GET("search/series")
	Observable<SeriesResultsResponse> series(@Query("name") String name, @Query("imdbId") String imdbId,
	                              @Header("Accept-Language") String acceptLanguage);
}
