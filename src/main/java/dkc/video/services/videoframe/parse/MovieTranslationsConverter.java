/*
 * Builds the list of translations for a movie page. Translations are read only when the page has a
 * main title. Each link in the bar becomes a MovieTranslation with the link text as name, the
 * resolved URL, the slug of that URL as id and the page title. When the bar has no links, a single
 * entry is read from the header instead. Pages without a main title give an empty list.
 */
package dkc.video.services.videoframe.parse;

import android.text.TextUtils;

import dkc.video.services.VideoUtils;
import dkc.video.services.videoframe.MovieTranslations;
import dkc.video.services.videoframe.VideoFrameApi;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Converter;

public class MovieTranslationsConverter implements Converter<ResponseBody, MovieTranslations> {
    @Override
    public MovieTranslations convert(ResponseBody value) throws IOException {
        MovieTranslations result = new MovieTranslations();
        Element doc = Jsoup.parse(value.string(), VideoFrameApi.baseUrl());
        if (doc != null) {
            Element elTitle = doc.selectFirst(".main-title");
            if (elTitle != null) {
                String title = elTitle.text();
                ArrayList<Element> links = doc.select("#bar a");
                for (Element li : links) {
                    MovieTranslations.MovieTranslation trans = new MovieTranslations.MovieTranslation();
                    trans.setUrl(VideoUtils.resolveUrl(li.attr("href"), VideoFrameApi.baseUrl()));
                    trans.setTranslationName(li.text());
                    // Uses the shared slug extraction, so these ids take the same form as those
                    // FrameSeasonTranslationConverter compares with its page token.
                    String id = FrameSeasonTranslationConverter.extractSlug(trans.getUrl());
                    if (!TextUtils.isEmpty(id)) trans.setId(id);
                    trans.setMovieTitle(title);
                    result.add(trans);
                }
                // Pages without a translation bar describe the single translation in the header
                if (result.size() == 0) {
                    // In the fallback the name comes from the span's title attribute and the id
                    // from the player's data-token. Jsoup returns an empty string when no
                    // #videoframe element has that attribute, and no URL is set.
                    Element span = doc.selectFirst(".pull-right.bar-button span span");
                    if (span != null) {
                        MovieTranslations.MovieTranslation trans = new MovieTranslations.MovieTranslation();
                        trans.setTranslationName(span.attr("title"));
                        trans.setMovieTitle(title);
                        trans.setId(doc.select("#videoframe").attr("data-token"));
                        result.add(trans);
                    }
                }
            }
        }
        return result;
    }
}
