package dkc.video.services.kinobig.converter;

import android.text.TextUtils;

import com.google.gson.Gson;

import app.video.network.StringResponseConverterFactory;
import dkc.video.services.VideoUtils;
import dkc.video.services.entities.FLFileItem;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.SearchResults;
import dkc.video.services.kinobig.FilmInfo;
import dkc.video.services.kinobig.FilmVideoResponse;
import dkc.video.services.kinobig.FolderResponse;
import dkc.video.services.kinobig.KinoBigService;
import dkc.video.services.kinobig.VidFolder;
import dkc.video.services.kinokong.KinoKongUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The site's DLE pages: search results and film pages are read from their html, the ajax
 * answers (a JSON array of folders or files) through Gson.
 */
public class KinoBigConverterFactory extends StringResponseConverterFactory {
    private static final Pattern yearPattern = Pattern.compile("\\((\\d{4})\\)");
    private static final Pattern seasonPattern = Pattern.compile("(\\d+)\\s+сезон", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == SearchResults.class)
            return (Converter<ResponseBody, SearchResults>) body -> parseSearch(body.string());
        if (type == FilmInfo.class)
            return (Converter<ResponseBody, FilmInfo>) body -> parseFilm(body.string());
        if (type == FolderResponse.class)
            return (Converter<ResponseBody, FolderResponse>) body -> {
                FolderResponse r = new FolderResponse();
                VidFolder[] folders = new Gson().fromJson(body.string(), VidFolder[].class);
                if (folders != null) r.getFolders().addAll(Arrays.asList(folders));
                return r;
            };
        if (type == FilmVideoResponse.class)
            return (Converter<ResponseBody, FilmVideoResponse>) body -> {
                FilmVideoResponse r = new FilmVideoResponse();
                FLFileItem[] items = new Gson().fromJson(body.string(), FLFileItem[].class);
                if (items != null) r.getItems().addAll(Arrays.asList(items));
                return r;
            };
        return super.responseBodyConverter(type, annotations, retrofit);
    }

    /**
     * Every link to a film page becomes one Film (source 12), once per id; a "(year)" in the
     * link's block gives its year.
     */
    static SearchResults parseSearch(String html) {
        SearchResults results = new SearchResults();
        Document doc = Jsoup.parse(html, KinoBigService.baseUrl());
        for (Element a : doc.select("a[href]")) {
            String url = VideoUtils.resolveUrl(a.attr("href"), KinoBigService.baseUrl());
            String id = KinoBigService.extractFilmId(url);
            String name = a.text().trim();
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) continue;
            boolean found = false;
            for (Film f : results) {
                if (id.equals(f.getId())) {
                    found = true;
                    break;
                }
            }
            if (found) continue;
            Film film = new Film();
            film.setSourceId(12);
            film.setId(id);
            film.setUrl(url);
            Matcher m = yearPattern.matcher(name);
            if (m.find()) name = name.substring(0, m.start()).trim();
            film.setName(name);
            Element block = a.parent() != null ? a.parent() : a;
            m = yearPattern.matcher(block.text());
            if (m.find()) film.setYear(m.group(1));
            results.add(film);
        }
        return results;
    }

    /**
     * The title is the page's h1, the subtitle its original title line; the season comes from
     * "N сезон" in the title.
     */
    static FilmInfo parseFilm(String html) {
        FilmInfo info = new FilmInfo();
        Document doc = Jsoup.parse(html, KinoBigService.baseUrl());
        Element h1 = doc.selectFirst("h1");
        if (h1 != null) info.setTitle(h1.text().trim());
        Element orig = doc.selectFirst("[itemprop=alternativeHeadline]");
        if (orig != null && !TextUtils.isEmpty(orig.text())) info.setSubtitle(orig.text().trim());
        if (!TextUtils.isEmpty(info.getTitle())) {
            Matcher m = seasonPattern.matcher(info.getTitle());
            if (m.find()) info.setSeason(KinoKongUtils.parseNumber(m.group(1)));
        }
        return info;
    }
}
