/*
 * Retrofit declaration of one RxJava call that fetches a single episode record by numeric id,
 * sending the language both as the lang query parameter and as the Accept-Language header.
 */
package dkc.video.services.tvdb2.services;

import com.uwetrottmann.thetvdb.entities.EpisodeResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TheTvdbEpisodes {
	/**
	 * Returns a record for the requested episode.
	 */
	@GET("episodes/{id}")
	Observable<EpisodeResponse> get(@Path("id") int id, @Query("lang") String language, @Header("Accept-Language") String acceptLanguage);

}
