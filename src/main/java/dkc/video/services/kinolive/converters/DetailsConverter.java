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

/**
 * Always returns a KinoLiveVideoInfo, never null. It is empty when reading fails, parsing throws,
 * or the content marker is missing.
 */
public class DetailsConverter implements Converter<ResponseBody, KinoLiveVideoInfo> {
    private static Pattern translationPattern = Pattern.compile("(Перевод|Озвучивание):\\s+(.*)", Pattern.DOTALL);
    private static Pattern qualityPattern = Pattern.compile("Качество:\\s+(.*)", Pattern.DOTALL);
    /**
     * For example, "/tags/2015" gives the year 2015.
     */
    private static Pattern tagYearPattern = Pattern.compile("\\/tags\\/(\\d{4})", Pattern.DOTALL);

    private KinoLiveVideoInfo parseDetails(String result) {
        KinoLiveVideoInfo videoInfo = new KinoLiveVideoInfo();
        Element doc = Jsoup.d(result, KinoLiveService.getBaseUrl());
        Element info = doc.N0(".tezt > div,.m-desc > div").w();
        Matcher m;

        if (info != null) {
            String id = info.f("id");
            if (!TextUtils.isEmpty(id) && id.startsWith("news-id-")) {
                m = SearchResultsConverter.newsIdPattern.matcher(id);
                if (m.find()) {
                    videoInfo.setVideoId(m.group(1));
                }
            }

            Element img = info.N0("img").w();
            if (img != null) {
                videoInfo.setTitle(img.f("title"));
            }

            // Falls back to the h1 heading when the poster gives no title.
            if (TextUtils.isEmpty(videoInfo.getTitle())) {
                videoInfo.setTitle(doc.N0("h1").z());
            }

            // Translation text is stored as the local title and quality as the alternative title.
            // Later text nodes overwrite earlier ones.
            for (TextNode item: info.T0()) {
                m = translationPattern.matcher(item.g0());
                if (m.find()) {
                    videoInfo.setLocalTitle(m.group(2).trim());
                }

                m = qualityPattern.matcher(item.g0());
                if (m.find()) {
                    videoInfo.setAlternativeTitle(m.group(1).trim());
                }

                m = SearchResultsConverter.originalNamePattern.matcher(item.g0());
                if (m.find()) {
                    videoInfo.setOriginalName(m.group(2).trim());
                }

                m = SearchResultsConverter.yearPattern.matcher(item.g0());
                if (m.find()) {
                    videoInfo.setYear(Integer.parseInt(m.group(1).trim()));
                }
            }
        }

        // A year from a tags link overrides any year read from the text.
        info = doc.N0(".ah4 > a,h4 > a").w();
        if (info != null) {
            String url = info.f("href");
            m = tagYearPattern.matcher(url);
            if (m.find()) {
                videoInfo.setYear(Integer.parseInt(m.group(1)));
            }
        }

        // Flashvars take priority. The iframe players are looked at only when no flashvars param
        // exists.
        Element flashvars = doc.N0("param[name=flashvars]").w();

        if (flashvars != null) {
            String value = flashvars.f("value");
            if (!TextUtils.isEmpty(value)) {
                // Values are not URL-decoded. A pair whose value contains '=' splits into more
                // than two parts and is ignored, e.g. "file=a?b=c".
                String[] items = value.split("&");
                for (String item: items) {
                    String[] kv = item.split("=");
                    if (kv.length == 2) {
                        if ("file".equalsIgnoreCase(kv[0])) {
                            videoInfo.setStreamUrl(Urls.companion.resolveUrlDefault(kv[1]));
                        } else if ("pl".equalsIgnoreCase(kv[0])) {
                            videoInfo.setPlaylistUrl(Urls.companion.resolveUrlDefault(kv[1]));
                        }
                    }
                }
            }
        } else {
            // Tried in order: an iframe in the player section, then a playerjs.html iframe whose
            // "file" query parameter names the media.
            Element player = doc.N0(".player-section iframe").w();
            if (player != null) {
                videoInfo.setPlayerUrl(Urls.companion.resolveUrlDefault(player.f("src")));
            } else {
                player = doc.N0("iframe[src*=/playerjs.html]").w();
                if (player != null) {
                    HttpUrl url = HttpUrl.r(Urls.companion.resolveUrlDefault(player.f("src")));
                    if (url != null) {
                        String file = url.queryParameter("file");
                        if (!TextUtils.isEmpty(file)) {
                            // A .txt file is a playlist, anything else a direct stream
                            if (file.endsWith("txt")) {
                                // A relative file name is resolved against the iframe URL. If that
                                // gives null, the default resolver is used instead.
                                HttpUrl fileUrl = url.resolve(file);
                                if (fileUrl != null) {
                                    videoInfo.setPlaylistUrl(fileUrl.toString());
                                } else {
                                    videoInfo.setPlaylistUrl(Urls.companion.resolveUrlDefault(file));
                                }
                            } else {
                                videoInfo.setStreamUrl(Urls.companion.resolveUrlDefault(file));
                            }
                        }
                    }
                }
            }
        }

        return videoInfo;
    }

    @Override
    public KinoLiveVideoInfo convert(ResponseBody value) throws IOException {
        try {
            InputStream inputStream = value.byteStream();
            // Decoded as Windows-1251 for the same reason as in the search converter.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "WINDOWS-1251"));
            try {
                // Only the content block from "dle-content" up to the comments or footer is parsed
                StringBuilder buffer = new StringBuilder();
                String line;
                boolean flag = false;
                // Stops at the comments section or footer, so comment HTML never reaches the
                // parser. The stop line itself is included.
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
                // Any parse error, such as a year too long for an int, is logged, and an empty
                // info is returned.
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
