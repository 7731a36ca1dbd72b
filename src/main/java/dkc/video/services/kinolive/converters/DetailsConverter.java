/*
 * Turns a detail page into a KinoLiveVideoInfo. convert decodes the body as Windows-1251 and keeps
 * only the lines from the content block marker up to the comments or footer marker. It hands that
 * joined text to parseDetails, which reads the id, titles and metadata from the info block, then
 * picks stream, playlist or player URLs from flashvars or iframes. Any failure on the way yields
 * an empty KinoLiveVideoInfo rather than an exception.
 */
package dkc.video.services.kinolive.converters;

import android.text.TextUtils;

import dkc.video.services.kinolive.KinoLiveService;
import dkc.video.services.kinolive.KinoLiveVideoInfo;
import dkc.video.services.kinolive.Urls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

import retrofit2.Converter;

import timber.log.Timber;

public class DetailsConverter implements Converter<ResponseBody, KinoLiveVideoInfo> {
    /**
     * Group 2 holds the text after the label, and DOTALL lets it run to the end of the text node.
     */
    private static Pattern translationPattern = Pattern.compile("(Перевод|Озвучивание):\\s+(.*)", Pattern.DOTALL);
    private static Pattern qualityPattern = Pattern.compile("Качество:\\s+(.*)", Pattern.DOTALL);
    private static Pattern tagYearPattern = Pattern.compile("\\/tags\\/(\\d{4})", Pattern.DOTALL);

    private KinoLiveVideoInfo parseDetails(String result) {
        KinoLiveVideoInfo videoInfo = new KinoLiveVideoInfo();
        Element doc = Jsoup.parse(result, KinoLiveService.getBaseUrl());
        // Only the first matching block is used, and the selector covers both the .tezt and the
        // .m-desc layout.
        Element info = doc.select(".tezt > div,.m-desc > div").first();
        Matcher m;

        if (info != null) {
            String id = info.attr("id");
            // An id such as news-id-123 gives 123 as the video id through group 1 of the pattern
            // shared with SearchResultsConverter.
            if (!TextUtils.isEmpty(id) && id.startsWith("news-id-")) {
                m = SearchResultsConverter.newsIdPattern.matcher(id);
                if (m.find()) {
                    videoInfo.setVideoId(m.group(1));
                }
            }

            Element img = info.select("img").first();
            if (img != null) {
                videoInfo.setTitle(img.attr("title"));
            }

            // Falls back to the page heading when there is no image or its title is empty.
            if (TextUtils.isEmpty(videoInfo.getTitle())) {
                videoInfo.setTitle(doc.select("h1").text());
            }

            // Every text node is tested against all four patterns, so a later node that matches
            // overwrites an earlier value. Group 2 of the translation match is stored as the local
            // title and group 1 of the quality match as the alternative title.
            for (TextNode item: info.textNodes()) {
                m = translationPattern.matcher(item.text());
                if (m.find()) {
                    videoInfo.setLocalTitle(m.group(2).trim());
                }

                m = qualityPattern.matcher(item.text());
                if (m.find()) {
                    videoInfo.setAlternativeTitle(m.group(1).trim());
                }

                m = SearchResultsConverter.originalNamePattern.matcher(item.text());
                if (m.find()) {
                    videoInfo.setOriginalName(m.group(2).trim());
                }

                m = SearchResultsConverter.yearPattern.matcher(item.text());
                if (m.find()) {
                    // A digit run too long for an int throws NumberFormatException here; convert
                    // catches it, so the whole result becomes empty.
                    videoInfo.setYear(Integer.parseInt(m.group(1).trim()));
                }
            }
        }

        // A year in a /tags/NNNN link, e.g. /tags/2015 giving 2015, replaces any year read from
        // the text nodes above.
        info = doc.select(".ah4 > a,h4 > a").first();
        if (info != null) {
            String url = info.attr("href");
            m = tagYearPattern.matcher(url);
            if (m.find()) {
                videoInfo.setYear(Integer.parseInt(m.group(1)));
            }
        }

        Element flashvars = doc.select("param[name=flashvars]").first();

        if (flashvars != null) {
            String value = flashvars.attr("value");
            if (!TextUtils.isEmpty(value)) {
                // Pairs are split on & and then on =, and a pair whose value itself contains =
                // splits into more than two parts and is skipped. For file=/v/1.mp4&pl=/p/1.txt
                // the stream URL comes from /v/1.mp4 and the playlist URL from /p/1.txt, each
                // resolved by resolveUrlDefault.
                String[] items = value.split("&");
                for (String item: items) {
                    String[] kv = item.split("=");
                    if (kv.length == 2) {
                        if ("file".equalsIgnoreCase(kv[0])) {
                            videoInfo.setStreamUrl(Urls.Companion.resolveUrlDefault(kv[1]));
                        } else if ("pl".equalsIgnoreCase(kv[0])) {
                            videoInfo.setPlaylistUrl(Urls.Companion.resolveUrlDefault(kv[1]));
                        }
                    }
                }
            }
        } else {
            // Without flashvars, an iframe in the player section is taken as the player URL and no
            // other source is searched.
            Element player = doc.select(".player-section iframe").first();
            if (player != null) {
                videoInfo.setPlayerUrl(Urls.Companion.resolveUrlDefault(player.attr("src")));
            } else {
                // Last fallback: a playerjs iframe whose file query parameter names the media.
                player = doc.select("iframe[src*=/playerjs.html]").first();
                if (player != null) {
                    HttpUrl url = HttpUrl.parse(Urls.Companion.resolveUrlDefault(player.attr("src")));
                    if (url != null) {
                        String file = url.queryParameter("file");
                        if (!TextUtils.isEmpty(file)) {
                            // A .txt file is a playlist, anything else a direct stream
                            if (file.endsWith("txt")) {
                                // The playlist path is first resolved against the iframe URL; if
                                // HttpUrl cannot resolve it, resolveUrlDefault is used instead.
                                HttpUrl fileUrl = url.resolve(file);
                                if (fileUrl != null) {
                                    videoInfo.setPlaylistUrl(fileUrl.toString());
                                } else {
                                    videoInfo.setPlaylistUrl(Urls.Companion.resolveUrlDefault(file));
                                }
                            } else {
                                videoInfo.setStreamUrl(Urls.Companion.resolveUrlDefault(file));
                            }
                        }
                    }
                }
            }
        }

        return videoInfo;
    }

    /**
     * Returns parseDetails' result, or a new empty KinoLiveVideoInfo when the marker never
     * appears, when reading fails or when parsing throws. The response body is closed in every
     * case.
     */
    @Override
    public KinoLiveVideoInfo convert(ResponseBody value) throws IOException {
        try {
            InputStream inputStream = value.byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "WINDOWS-1251"));
            try {
                // Only the content block from "dle-content" up to the comments or footer is parsed
                StringBuilder buffer = new StringBuilder();
                String line;
                boolean flag = false;
                // Lines are joined without separators. The line carrying the stop marker is
                // appended before the loop breaks, so it is part of the parsed text.
                while ((line = reader.readLine()) != null) {
                    if (!flag && (line.contains("id='dle-content") || line.contains("id=\"dle-content")))
                        flag = true;
                    if (flag)
                        buffer.append(line);
                    if (flag && (line.contains("class=\"full-comms") || line.contains("class=\"footer")
                            || line.contains("class=\"foot_bot") || line.contains("dle-ajax-comments")))
                        break;
                }
                if (buffer.length() > 0)
                    return parseDetails(buffer.toString());

            } catch (Exception e) {
                // Parse errors are logged and fall through to the empty result at the end.
                Timber.e(e);
            } finally {
                reader.close();
                inputStream.close();
            }
        } catch (IOException ignored) {
        } finally {
            value.close();
        }
        return new KinoLiveVideoInfo();
    }
}
