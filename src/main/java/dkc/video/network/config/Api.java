package dkc.video.network.config;

import com.google.gson.m_2;

import dkc.video.network.config.model.AppNews;
import dkc.video.network.config.model.AppUpdate;
import dkc.video.network.config.model.FilmsFixes;
import dkc.video.network.config.model.FilmsList;
import dkc.video.network.config.model.Settings;

import io.reactivex.k_2;

import java.util.List;
import java.util.Map;

import okhttp3.t;

import retrofit2.w.f;
import retrofit2.w.s;
import retrofit2.w.y;

public interface Api {

	/**
	 * max-age=21600 lets a response be reused for 6 hours (21600 s). The films, CDN, fixes and
	 * settings files all use it.
	 */
	@f("b_films.json")
	@retrofit2.w.k_2("Cache-Control:max-age=21600")
	k_2<FilmsList> b_films();
	
	@f("cdns.json")
	@retrofit2.w.k_2("Cache-Control:max-age=21600")
	k_2<Map<String, String>> cdns();

	@f("film_fixes.json")
	@retrofit2.w.k_2("Cache-Control:max-age=21600")
	k_2<FilmsFixes> filmFixes();

	
	@f
	k_2<m_2> alt_settings(@y t url);
	
	@f("fsvideobox_settings.json")
	@retrofit2.w.k_2("Cache-Control:max-age=21600")
	k_2<Settings> settings();

	/**
	 * News and update checks send no-cache, no-store, must-revalidate, so every call goes back to
	 * the server.
	 */
	@f("app-news{type}.json")
	@retrofit2.w.k_2("Cache-Control:no-cache, no-store, must-revalidate")
	k_2<List<AppNews>> news(@s("type") String type);
	
	@f("{type}updates.json")
	@retrofit2.w.k_2("Cache-Control:no-cache, no-store, must-revalidate")
	k_2<AppUpdate> updates(@s("type") String type);

	@f("dns-query")
	@retrofit2.w.k_2("Accept:application/dns-json")
	k_2<Object> dnsQ(@retrofit2.w.t("dns") String dns);

}
