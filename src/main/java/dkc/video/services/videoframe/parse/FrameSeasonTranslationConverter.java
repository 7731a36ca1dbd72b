/*
 * Parses a season page of an embedded player into a FrameSeasonTranslation. Regular expressions
 * pull the page token and season number from inline script text, and Jsoup then reads the season
 * label, title, episode links and translation links from the button bar. Each episode link becomes
 * a FrameEpisode carrying one VideoFrameEmbed for its URL. Each translation link either sets the
 * current URL or is added as an alternative. The static extractSlug is shared with
 * MovieTranslationsConverter so that translation ids are derived the same way in both.
 */
package dkc.video.services.videoframe.parse;

import android.text.TextUtils;

import dkc.video.services.VideoUtils;
import dkc.video.services.videoframe.FrameEpisode;
import dkc.video.services.videoframe.FrameSeasonTranslation;
import dkc.video.services.videoframe.MovieTranslations;
import dkc.video.services.videoframe.VideoFrameApi;
import dkc.video.services.videoframe.VideoFrameEmbed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Converter;

public class FrameSeasonTranslationConverter implements Converter<ResponseBody, FrameSeasonTranslation> {
    /**
     * Captures the quoted value of a script assignment, with an optional space on either side of
     * the equals sign, so both token='abc' and token = 'abc' give "abc".
     */
    private static Pattern tokenPattern = Pattern.compile("token\\s?=\\s?'([^']+)'", Pattern.DOTALL);
    private static Pattern episodePattern = Pattern.compile("episode=(\\d+)", Pattern.DOTALL);
    /**
     * Captures the path segment just before /iframe, e.g. "x7Qa-1" from
     * ".../x7Qa-1/iframe?episode=2".
     */
    private static Pattern iframePattern = Pattern.compile("\\/([a-z0-9A-Z-_]+)\\/iframe", Pattern.DOTALL);
    private static Pattern seasonPattern = Pattern.compile("season\\s?=\\s?'(\\d+)'", Pattern.DOTALL);
    final static Pattern seasonNamePattern = Pattern.compile("\u0441\u0435\u0437\u043e\u043d\\s+([\\d]+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Returns the first such segment anywhere in the text, or null for null, empty or non-matching
     * input.
     */
    public static String extractSlug(String url) {
        if (!TextUtils.isEmpty(url)) {
            Matcher m = iframePattern.matcher(url);
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    @Override
    public FrameSeasonTranslation convert(ResponseBody value) throws IOException {
        FrameSeasonTranslation result = new FrameSeasonTranslation();
        // The body can be read only once, so it is kept as a string and scanned by every pattern
        // and by Jsoup below.
        String body = value.string();
        Matcher m = tokenPattern.matcher(body);
        String token = "";
        if (m.find()) {
            // When no assignment is found, token stays empty and the id is left unset, so the
            // token check in the translation loop never matches.
            token = m.group(1);
            result.setId(String.format("framevideo%s", token));
        }
        m = seasonPattern.matcher(body);
        // The season from the script is provisional; the bar label below replaces it when the
        // label holds a number.
        if (m.find()) {
            result.setSeason(Integer.parseInt(m.group(1)));
        }
        // The base URL lets relative links be resolved consistently with the resolveUrl calls
        // below.
        Element doc = Jsoup.parse(body, VideoFrameApi.baseUrl());
        if (doc != null) {
            Element el = doc.selectFirst("#bar .bar-button > span");
            if (el != null) {
                String season = el.text().trim();
                m = seasonNamePattern.matcher(season);
                if (m.find()) {
                    result.setSeason(Integer.parseInt(m.group(1)));
                }
            }
            // The title first takes this element's whole text and is then replaced by a nested
            // span's text when there is one.
            el = doc.selectFirst(".pull-right.bar-button span span");
            if (el != null) result.setTitle(el.text());
            if (el != null) {
                if (el.hasAttr("href")) result.setUrl(VideoUtils.resolveUrl(el.attr("href"), VideoFrameApi.baseUrl()));
                Element span = el.selectFirst("span");
                if (span != null) result.setTitle(span.text());
            }
            ArrayList<Element> links = doc.select(".bar-button a[href*=episode]");
            for (Element link : links) {
                String name = link.text();
                String url = link.attr("href");

                url = VideoUtils.resolveUrl(url, VideoFrameApi.baseUrl());
                if (!TextUtils.isEmpty(url)) {
                    // Only links whose resolved URL carries episode=N yield an episode, e.g.
                    // ...?episode=7 gives episode 7.
                    m = episodePattern.matcher(url);
                    if (m.find()) {
                        FrameEpisode ep = new FrameEpisode();
                        // Reads the season after both sources above have been applied, so the
                        // label value wins when present.
                        ep.setSeason(result.getSeason());
                        ep.setEpisode(Integer.parseInt(m.group(1)));
                        // Combines the first slug in the whole page body with season and episode,
                        // e.g. "x7Qa_2_7"; when the body has no slug the first part is formatted
                        // as "null".
                        ep.setId(String.format("%s_%d_%d",
                                extractSlug(body),
                                ep.getSeason(),
                                ep.getEpisode()));
                        ep.setTranslationId(result.getId());
                        ep.setTitle(name);
                        ep.setPath(url);
                        if (!TextUtils.isEmpty(ep.getPath())) {
                            // Each episode gets exactly one embed stream for its own URL, with
                            // season and episode passed as strings.
                            VideoFrameEmbed embed = new VideoFrameEmbed(ep.getPath());
                            embed.setSeason(Integer.toString(result.getSeason()));
                            embed.setEpisode(Integer.toString(ep.getEpisode()));
                            ep.getStreams().add(embed);
                            result.getEpisodes().add(ep);
                        }
                    }
                }
            }
            links = doc.select("#bar .pull-right a");
            for (Element link : links) {
                MovieTranslations.MovieTranslation trans = new MovieTranslations.MovieTranslation();
                trans.setUrl(VideoUtils.resolveUrl(link.attr("href"), VideoFrameApi.baseUrl()));
                trans.setTranslationName(link.text());
                // The slug of the translation URL is its id; when there is none the id stays unset
                // and cannot match the token.
                String id = extractSlug(trans.getUrl());
                if (!TextUtils.isEmpty(id)) trans.setId(id);
                // The translation matching the page token is the current one, not an alternative
                if (!TextUtils.isEmpty(token) && token.equalsIgnoreCase(trans.getId())) {
                    result.setUrl(trans.getUrl());
                } else {
                    result.getAltTranslations().add(trans);
                }
            }
        }
        // Counts only the episodes actually added, that is, links with an episode number and a
        // non-empty path.
        result.setTotalEpisodes(result.getEpisodes().size());
        return result;
    }

}
