/*
 * Declares the Retrofit endpoints for the config host as RxJava Observables. Relative paths
 * resolve against the base URL of whichever Retrofit instance creates the interface. Static config
 * files may be cached, while news and update checks ask for fresh copies. alt_settings takes a
 * full URL, and dnsQ asks for a DNS answer in JSON.
 */
package dkc.video.network.config;

import com.google.gson.JsonObject;

import dkc.video.network.config.model.AppNews;
import dkc.video.network.config.model.AppUpdate;
import dkc.video.network.config.model.FilmsFixes;
import dkc.video.network.config.model.FilmsList;
import dkc.video.network.config.model.Settings;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Api {

	@GET("b_films.json")
	@Headers("Cache-Control:max-age=21600")
	Observable<FilmsList> b_films();
	
	@GET("cdns.json")
	@Headers("Cache-Control:max-age=21600")
	Observable<Map<String, String>> cdns();

	@GET("film_fixes.json")
	@Headers("Cache-Control:max-age=21600")
	Observable<FilmsFixes> filmFixes();

	
	@GET
	Observable<JsonObject> alt_settings(@Url HttpUrl url);
	
	@GET("fsvideobox_settings.json")
	@Headers("Cache-Control:max-age=21600")
	Observable<Settings> settings();

	/**
	 * The type is inserted into the file name, so "beta" requests "app-newsbeta.json".
	 */
	@GET("app-news{type}.json")
	@Headers("Cache-Control:no-cache, no-store, must-revalidate")
	Observable<List<AppNews>> news(@Path("type") String type);
	
	@GET("{type}updates.json")
	@Headers("Cache-Control:no-cache, no-store, must-revalidate")
	Observable<AppUpdate> updates(@Path("type") String type);

	@GET("dns-query")
	@Headers("Accept:application/dns-json")
	Observable<Object> dnsQ(@Query("dns") String dns);

}
