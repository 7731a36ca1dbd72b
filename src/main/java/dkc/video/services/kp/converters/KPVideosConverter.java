/*
 * Turns an HTML page, decoded as windows-1251, into a KPVideos. convert reads it line by line,
 * copying head lines into one buffer and the lines after a video marker comment into another, and
 * then parses each buffer with jsoup. The head yields the default trailer from the video_src meta
 * tag. The video block yields one KPTrailer per element whose id starts with tr_link_d_t, with
 * name, language, stats and player link read from the surrounding nodes. Two flags choose which
 * parts are parsed; both start true and nothing here changes them.
 */
package dkc.video.services.kp.converters;

import android.text.TextUtils;

import dkc.video.services.kp.model.KPTrailer;
import dkc.video.services.kp.model.KPVideos;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;
import okhttp3.HttpUrl;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Converter;

public class KPVideosConverter implements Converter<ResponseBody, KPVideos> {

    private boolean loadDefaultTrailer = true;
    /**
     * When false, the line scan stops at the first script line, so the video block after it is
     * never read.
     */
    private boolean loadTrailers = true;

    /**
     * Unlike the schedule converter, this also replaces the literal "&nbsp;" text.
     */
    private static String cleanText(String text) {
        if (!TextUtils.isEmpty(text))
            return text.replace('\u00A0', ' ').replace("&nbsp;", " ").trim();
        return text;
    }

    /**
     * Adds trailers to the given object and returns that same object. Each trailer id is its
     * node's id without the prefix, e.g. "tr_link_d_t123" gives "123".
     */
    private KPVideos parseTrailers(KPVideos videos, String content) {
        Elements trailersNodes = org.jsoup.Jsoup.parse(content, "windows-1251")
                .select("div[id^=tr_link_d_t]");
        for (Element trailersNode : trailersNodes) {
            KPTrailer trailer = new KPTrailer();
            trailer.setId(trailersNode.attr("id")
                    .replace("tr_link_d_t", ""));
            // Fields come from the siblings of the id node's parent: an anchor gives the name, a
            // flag class sets the language, and a table gives length, views and date. When several
            // siblings match, the later one overwrites the earlier.
            Elements infos = trailersNode.parent().siblingElements();
            for (Element info : infos) {
                if ("a".equalsIgnoreCase(info.tagName())) {
                    trailer.setName(info.text());
                } else if (info.className().contains("flag1")) {
                    trailer.setLanguage("en");
                } else if (info.className().contains("flag2")) {
                    trailer.setLanguage("ru");
                } else if (info.className().contains("flag3")) {
                    trailer.setLanguage("de");
                } else if (info.className().contains("flag62")) {
                    trailer.setLanguage("uk");
                } else if ("table".equalsIgnoreCase(info.tagName())) {
                    //length, views, date
                    parseTrailerInfo(info, trailer);
                }
            }

            //найти ссылку на плеер
            Element tr = trailersNode.parent();
            // Walks up to the nearest tr ancestor. If body is reached first, tr ends as body and
            // the trailer is skipped below.
            while (tr != null && !"body".equalsIgnoreCase(tr.tagName())) {
                tr = tr.parent();
                if ("tr".equalsIgnoreCase(tr.tagName()))
                    break;
            }
            if (tr != null && "tr".equalsIgnoreCase(tr.tagName())) {
                // The link is searched two previous-sibling steps away. Either step may be null, and then the
                // trailer is dropped.
                Element prev = tr.previousElementSibling();
                if (prev != null) {
                    prev = prev.previousElementSibling();
                    if (prev != null) {
                        // Uses the last anchor in that row whose href matches "trailer".
                        Element link = prev.select("a[href~=trailer]").last();
                        String url = link != null ? link.attr("href") : null;
                        if (!TextUtils.isEmpty(url)) {
                            String playerUrl = null;
                            if (url.startsWith("//")) {
                                playerUrl = "http:" + url;
                            } else if (url.startsWith("/")) {
                                playerUrl = "http://www.kinopoisk.ru" + url;
                            }
                            if (playerUrl != null)
                                trailer.setUrl(playerUrl);
                            // A trailer is added only when a non-empty href was found.
                            videos.add(trailer);
                        }
                    }
                }
            }
        }
        return videos;
    }

    private void parseDefaultTrailer(KPVideos result, String content) {
        // the default trailer is the "file" query parameter of the video_src meta url
        String url = org.jsoup.Jsoup.parse(content, "windows-1251")
                .select("meta[name=video_src]")
                .attr("content");
        if (!TextUtils.isEmpty(url)) {
            // HttpUrl.parse returns null for a string it cannot read as an http or https url, and
            // then no default trailer is set. queryParameter gives null when "file" is absent.
            HttpUrl video = HttpUrl.parse(url);
            if (video != null) {
                result.setDefaultTrailer(video.queryParameter("file"));
            }
        }
    }

    /**
     * Length and views are the text of the cell right after the cell holding a clock or view icon.
     * The date is taken from the last cell only when it contains an em dash, which is stripped.
     */
    private void parseTrailerInfo(Element info, KPTrailer trailer) {
        String length = cleanText(info.select("td:has(img[src~=/clock]) + td")
                .text());
        String views = cleanText(info.select("td:has(img[src~=/view]) + td")
                .text());
        Element txt = info.select("td").last();
        if (txt != null) {
            String date = txt.text();
            if (date.contains("&mdash;") || date.contains("—")) {
                date = date.replace("&mdash;", "")
                        .replace("—", "").trim();
                trailer.setDate(cleanText(date));
            }
        }
        if (!TextUtils.isEmpty(views)) {
            try {
                // A count that is not a plain long, such as "1 234" after no-break spaces become
                // spaces, leaves views unset.
                trailer.setViews(Long.parseLong(views));
            } catch (Exception ignored) {
            }
        }
        if (!TextUtils.isEmpty(length)) {
            trailer.setLength(length);
        }
    }

    @Override
    public KPVideos convert(ResponseBody value) throws IOException {
        KPVideos result = null;
        try {
            InputStream stream = value.byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "windows-1251"));
            try {
                // collect the head content and the trailer blocks
                boolean video = false, head = false;
                StringBuilder videoContent = new StringBuilder();
                StringBuilder headContent = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line != null) {
                        // The "<head" line starts collection and the first script line ends it.
                        // Neither line is appended, and lines are joined without newlines.
                        if (line.contains("<head"))
                            head = true;
                        else if (line.contains("<script")) {
                            //stop loading head
                            if (loadTrailers)
                                head = false;
                            else break;
                        } else if (head)
                            headContent.append(line);

                        // The head and video checks are independent, so one line can feed both
                        // buffers. The marker line and the terminating border-tb or navigation
                        // line are not kept.
                        if (line.contains("<!-- ролик -->"))
                            video = true;
                        else if (video) {
                            if (line.contains("border-tb")
                                    || line.contains("Навигация"))
                                video = false;
                            else
                                videoContent.append(line);
                        }
                    } else break;
                }
                // ---------------------- Parse videos ----------------------
                result = new KPVideos();
                // Empty buffers skip parsing, so a page without these parts gives an empty
                // KPVideos rather than null.
                if (loadDefaultTrailer && headContent.length() > 0) {
                    parseDefaultTrailer(result, headContent.toString());
                }
                if (loadTrailers && videoContent.length() > 0) {
                    parseTrailers(result, videoContent.toString());
                }
            } finally {
                reader.close();
                stream.close();
            }
        } catch (IOException e) {
            // Read failures propagate to Retrofit after the closes run. On a normal return the
            // result is never null.
            throw e;
        } finally {
            value.close();
        }
        return result;
    }
}
