/*
 * Turns a URL-encoded video-info response into a YoutubeVideo. The converter reads the whole body
 * as one string and splits it with parseQuery into key/value pairs. buildVideo then gathers
 * candidate streams in a fixed order: a live HLS URL, adaptive format URLs, a DASH manifest, and
 * finally the entries of url_encoded_fmt_stream_map. StreamSpec parses each of those entries and
 * rebuilds a playable URL from its url and signature. Only streams whose quality passes
 * YoutubeVideoStream.QualityFilter are kept, next to the title, id and an upgraded thumbnail.
 */
package dkc.video.services.youtube;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class YoutubeVideoConverter implements Converter<ResponseBody, YoutubeVideo> {
    /**
     * Splits on '&' and then '=', URL-decoding each value. For example "a=1&b=x%20y&c" yields
     * {a=1, b=x y}: "c" has no '=' and is dropped. A later duplicate key overwrites an earlier
     * one, and text after a second '=' in one pair is lost. Decode failures skip only that pair,
     * and empty input gives an empty map.
     */
    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(query)) {
            String param[] = query.split("&");
            for (int i = 0; i < param.length; i++) {
                String values[] = param[i].split("=");
                try {
                    if (values.length >= 2)
                        params.put(values[0], URLDecoder.decode(values[1], "UTF-8"));
                } catch (Exception ignore) {
                }
            }
        }
        return params;
    }

    /**
     * The order of the blocks below sets the order of video.getStreams(), because filtering at the
     * end keeps the insertion order.
     */
    private YoutubeVideo buildVideo(String data) throws IOException {
        String url;
        List<YoutubeVideoStream> videoStreams = new ArrayList<>();
        Map<String, String> params = parseQuery(data);
        // A live HLS URL is used only when livestream is exactly "1". It is tagged with the fixed
        // value 570, as are the adaptive URLs.
        if (params.containsKey("hlsvp") && params.containsKey("livestream") && "1".equals(params.get("livestream"))) {
            url = params.get("hlsvp");
            if (!TextUtils.isEmpty(url))
                videoStreams.add(new YoutubeVideoStream(url, 570));
        }

        // The adaptive_fmts value is already decoded once by parseQuery, so each comma-separated
        // entry is itself a query string that is parsed again for its own url.
        if (params.containsKey("adaptive_fmts")) {
            String adaptive_fmts[] = params.get("adaptive_fmts").split(",");
            for (String f : adaptive_fmts) {
                Map<String, String> formatParams = parseQuery(f);
                if (formatParams.containsKey("url")) {
                    url = formatParams.get("url");
                    if (!TextUtils.isEmpty(url))
                        videoStreams.add(new YoutubeVideoStream(url, 570));
                }
            }
        }
        if (params.containsKey("dashmpd")) {
            url = params.get("dashmpd");
            if (!TextUtils.isEmpty(url))
                videoStreams.add(new YoutubeVideoStream(url, 580));
        }

        // Each fmt_list entry must begin with digits before any '/'. Otherwise FormatSpec throws
        // NumberFormatException, which escapes convert because only IOException is caught there.
        if (params.containsKey("fmt_list")) {
            String fmt_list = URLDecoder.decode(params.get("fmt_list"), "UTF-8");
            List<FormatSpec> fmtList = new ArrayList<>();
            if (fmt_list != null) {
                for (String i : fmt_list.split(",")) {
                    fmtList.add(new FormatSpec(i));
                }
            }
            String streamMap = params.get("url_encoded_fmt_stream_map");
            if (streamMap != null) {
                // Stream map entries are comma-separated query strings. An empty entry gives a
                // StreamSpec with no url, which the loop below skips.
                String streams[] = streamMap.split(",");
                List<StreamSpec> streamList = new ArrayList<>();
                for (String stream : streams) {
                    streamList.add(new StreamSpec(stream));
                }

                for (int idx = 0; idx < streamList.size(); idx++) {
                    StreamSpec stream = streamList.get(idx);
                    url = stream.getStreamUrl();
                    int itag = stream.itag;
                    // getStreamUrl returns null both for a missing url and for an entry carrying
                    // only an "s" parameter, so both cases are skipped here.
                    if (TextUtils.isEmpty(url)) {
                        // link gen failed
                        continue;
                    }

                    videoStreams.add(new YoutubeVideoStream(url, itag));
                }
            }
        }

        // The size suffix in the thumbnail path is swapped, so ".../default.jpg" becomes
        // ".../hqdefault.jpg". Any other thumbnail URL is left unchanged.
        String thumbnail = params.containsKey("thumbnail_url") ? params.get("thumbnail_url") : "";
        if (!TextUtils.isEmpty(thumbnail)) {
            thumbnail = thumbnail.replace("/default.jpg", "/hqdefault.jpg");
        }
        String title = params.containsKey("title") ? params.get("title") : "";

        YoutubeVideo video = new YoutubeVideo();
        video.setThumbnail(thumbnail);
        video.setTitle(title);
        if (params.containsKey("video_id")) {
            video.setId(params.get("video_id"));
        }

        // Streams whose quality the filter rejects are dropped silently, so a video can come back
        // with an empty stream list.
        for (YoutubeVideoStream stream : videoStreams) {
            if (YoutubeVideoStream.QualityFilter.isSupported(stream.getFmtQuality())) {
                video.getStreams().add(stream);
            }
        }

        return video;
    }

    @Override
    public YoutubeVideo convert(ResponseBody value) throws IOException {
        try {
            // Lines are appended without separators, so a body split over several lines is joined
            // into one query string.
            InputStream is = value.byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            try {
                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                // An empty body skips parsing and falls through to return null.
                if (builder.length() > 0)
                    return buildVideo(builder.toString());
            } finally {
                // The stream and body are closed even when parsing throws. The outer finally also
                // closes the ResponseBody on every path.
                reader.close();
                is.close();
            }
        } catch (IOException exc) {
            throw exc;

        } finally {
            value.close();
        }
        return null;
    }

    /**
     * Parses one fmt_list entry of the form "itag/WxH". For example "22/1280x720" gives itag 22
     * and resolution "1280x720".
     */
    private static class FormatSpec {
        protected int itag;
        protected String resolution = null;

        public FormatSpec(String fmt) {
            String values[] = fmt.split("/");
            if (values.length > 0) {
                itag = Integer.parseInt(values[0]);
            }
            if (values.length > 1) {
                resolution = values[1];
                String res[] = values[1].split("x");
                if (res.length == 2) {
                    int horizontal = 0;
                    int vertical = 0;
                    // Each dimension is parsed only when it is non-empty and all digits, so "x720"
                    // leaves the width at 0.
                    if (!TextUtils.isEmpty(res[0]) && TextUtils.isDigitsOnly(res[0])) {
                        horizontal = Integer.parseInt(res[0]);
                    }
                    if (!TextUtils.isEmpty(res[1]) && TextUtils.isDigitsOnly(res[1])) {
                        vertical = Integer.parseInt(res[1]);
                    }
                }
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof FormatSpec))
                return false;
            FormatSpec fs = (FormatSpec) obj;
            return fs.itag == itag;
        }
    }

    /**
     * Holds one stream-map entry. itag stays 0 when the parameter is missing or not all digits.
     */
    private static class StreamSpec {
        protected String url;
        protected String signature;
        protected int itag;

        public StreamSpec(String stream) {
            if (!TextUtils.isEmpty(stream)) {
                Map<String, String> params = parseQuery(stream);
                String type = "";
                String quality = "";
                if (params.containsKey("url")) {
                    url = params.get("url");
                }

                // The key "signature" takes precedence over "sig". An "s" key, checked only when
                // neither is present, clears the url.
                if (params.containsKey("signature")) {
                    signature = params.get("signature");
                } else if (params.containsKey("sig")) {
                    signature = params.get("sig");
                } else if (params.containsKey("s")) {
                    // encrypted signature cannot be used
                    url = null;
                }

                if (params.containsKey("type")) {
                    type = params.get("type");
                }

                if (params.containsKey("quality")) {
                    quality = params.get("quality");
                }

                if (params.containsKey("itag")) {
                    String it = params.get("itag");
                    if (!TextUtils.isEmpty(it) && TextUtils.isDigitsOnly(it)) {
                        itag = Integer.parseInt(it);
                    }
                }
            }
        }

        public String getStreamUrl() {
            if (TextUtils.isEmpty(url)) {
                return null;
            } else if (!TextUtils.isEmpty(signature) && !TextUtils.isEmpty(url))
                return url + "&signature=" + signature;
            else
                return url;
        }
    }
}
