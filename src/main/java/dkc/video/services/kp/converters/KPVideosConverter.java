package dkc.video.services.kp.converters;

import android.text.TextUtils;

import dkc.video.services.kp.model.KPTrailer;
import dkc.video.services.kp.model.KPVideos;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;
import okhttp3.t;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Converter;

/**
 * Scrapes a trailer page. The default trailer comes from a meta tag in the head, and the trailer
 * list comes from the block after the marker comment. Both flags are always true here.
 */
public class KPVideosConverter implements Converter<ResponseBody, KPVideos> {

    private boolean loadDefaultTrailer = true;
    private boolean loadTrailers = true;

    /**
     * Unlike the schedule converter, this also replaces the literal "&nbsp;" text.
     */
    private static String cleanText(String text) {
        if (!TextUtils.isEmpty(text))
            return text.replace('\u00A0', ' ').replace("&nbsp;", " ").trim();
        return text;
    }

    private KPVideos parseTrailers(KPVideos videos, String content) {
        Elements trailersNodes = org.jsoup.a.d(content, "windows-1251")
                .N0("div[id^=tr_link_d_t]");
        for (Element trailersNode : trailersNodes) {
            KPTrailer trailer = new KPTrailer();
            // The id prefix is stripped, so "tr_link_d_t42" gives id "42".
            trailer.setId(trailersNode.f("id")
                    .replace("tr_link_d_t", ""));
            Elements infos = trailersNode.K().P0();
            for (Element info : infos) {
                // The tag check runs first, so a link never sets the language. An element that
                // matches no flag class is ignored unless it is a table.
                if ("a".equalsIgnoreCase(info.R0())) {
                    trailer.setName(info.S0());
                } else if (info.m0().contains("flag1")) {
                    trailer.setLanguage("en");
                } else if (info.m0().contains("flag2")) {
                    trailer.setLanguage("ru");
                } else if (info.m0().contains("flag3")) {
                    trailer.setLanguage("de");
                } else if (info.m0().contains("flag62")) {
                    trailer.setLanguage("uk");
                } else if ("table".equalsIgnoreCase(info.R0())) {
                    //length, views, date
                    parseTrailerInfo(info, trailer);
                }
            }

            //найти ссылку на плеер
            Element tr = trailersNode.K();
            // The loop ends on the first element tagged tr or body. A link is looked up only when
            // it ended on tr.
            while (tr != null && !"body".equalsIgnoreCase(tr.R0())) {
                tr = tr.K();
                if ("tr".equalsIgnoreCase(tr.R0()))
                    break;
            }
            if (tr != null && "tr".equalsIgnoreCase(tr.R0())) {
                // The link is searched two D0() steps away. Either step may be null, and then the
                // trailer is dropped.
                Element prev = tr.D0();
                if (prev != null) {
                    prev = prev.D0();
                    if (prev != null) {
                        Element link = prev.N0("a[href~=trailer").x();
                        String url = link.f("href");
                        if (!TextUtils.isEmpty(url)) {
                            String playerUrl = null;
                            // Protocol-relative urls get "http:" and site-relative ones get the
                            // site host. Any other form leaves the url unset, but the trailer is
                            // still added.
                            if (url.startsWith("//")) {
                                playerUrl = "http:" + url;
                            } else if (url.startsWith("/")) {
                                playerUrl = "http://www.kinopoisk.ru" + url;
                            }
                            if (playerUrl != null)
                                trailer.setUrl(playerUrl);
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
        String url = org.jsoup.a.d(content, "windows-1251")
                .N0("meta[name=video_src]")
                .a("content");
        if (!TextUtils.isEmpty(url)) {
            // A url that can't be parsed gives null and leaves the default trailer unset.
            t video = t.r(url);
            if (video != null) {
                result.setDefaultTrailer(video.B("file"));
            }
        }
    }

    private void parseTrailerInfo(Element info, KPTrailer trailer) {
        // Length and views are read from the cell just after the clock and view icons.
        String length = cleanText(info.N0("td:has(img[src~=/clock]) + td")
                .z());
        String views = cleanText(info.N0("td:has(img[src~=/view]) + td")
                .z());
        Element txt = info.N0("td").x();
        if (txt != null) {
            String date = txt.S0();
            // The first cell counts as a date only if it holds an em dash, either literal or as an
            // entity. The dash is then removed.
            if (date.contains("&mdash;") || date.contains("—")) {
                date = date.replace("&mdash;", "")
                        .replace("—", "").trim();
                trailer.setDate(cleanText(date));
            }
        }
        if (!TextUtils.isEmpty(views)) {
            // Views must be plain digits. Any separator makes parsing fail, and views stay unset.
            try {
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
            // The page is read as windows-1251, and the same charset is given when the fragments
            // are parsed.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "windows-1251"));
            try {
                // collect the head content and the trailer blocks
                boolean video = false, head = false;
                StringBuilder videoContent = new StringBuilder();
                StringBuilder headContent = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line != null) {
                        // Head capture starts after the <head line, which is not stored, and stops
                        // at the first <script. With trailers off, reading ends there.
                        if (line.contains("<head"))
                            head = true;
                        else if (line.contains("<script")) {
                            //stop loading head
                            if (loadTrailers)
                                head = false;
                            else break;
                        } else if (head)
                            headContent.append(line);

                        // Video capture starts after the marker line and ends before a line with
                        // border-tb or "Навигация".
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
            result = null;
        } finally {
            value.close();
        }
        return result;
    }
}
