/*
 * Builds a sorted VideoStream list from a player response's single link and its quality-keyed
 * links map. Each usable link becomes an HLS or plain stream carrying its quality, StreamSelector
 * may narrow the list, and StreamComparator orders the result.
 */
package dkc.video.services.kodik.model;

import android.text.TextUtils;

import dkc.video.services.VideoUtils;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.m3u8.HLSVideoStream;
import dkc.video.services.streams.StreamSelector;

import app.cache.StreamComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

public class Vid implements Serializable {
    public Map<String, Link[]> links;
    public String link;

    public List<VideoStream> getStreams() {
        List<VideoStream> streams = new ArrayList<>();

        // The single link is kept only when its URL contains m3u8 or manifest, and then as an
        // auto-quality HLS stream.
        if (!TextUtils.isEmpty(link))
            if (link.contains("m3u8") || link.contains("manifest"))
                streams.add(HLSVideoStream.newAutoStream(VideoUtils.normalizeUrl(link)));

        if (links != null && links.size() > 0) {
            for (String q : links.keySet()) {
                for (Link link : links.get(q)) {
                    // Empty sources and any source ending in Sintel.mp4 are skipped.
                    if (TextUtils.isEmpty(link.src) || link.src.endsWith("Sintel.mp4")) continue;
                    boolean isXHR = link.src.contains("m3u8");
                    // HLS is chosen either by m3u8 in the URL or by a type containing mpegurl in
                    // any letter case.
                    if (!TextUtils.isEmpty(link.type) && link.type.toLowerCase().contains("mpegurl"))
                        isXHR = true;
                    VideoStream stream = isXHR ? new HLSVideoStream() : new VideoStream();
                    // A numeric key such as "720" sets quality 720; any other key, such as "hd",
                    // is kept as a label.
                    if (TextUtils.isDigitsOnly(q))
                        stream.setQuality(Integer.parseInt(q));
                    else
                        stream.setQualityLabel(q);
                    // Sources that don't parse as an HttpUrl after normalization are dropped; the
                    // rest get their scheme set to http.
                    HttpUrl url = HttpUrl.parse(VideoUtils.normalizeUrl(link.src));
                    if (url != null) {
                        HttpUrl.Builder b = url.newBuilder();
                        b.scheme("http");
                        stream.setUrl(b.build().toString());
                        streams.add(stream);
                    }
                }
            }

            // Runs only when the links map has entries, and also covers the stream added from the
            // single link. The selector's output replaces the list only when non-empty, so this
            // step alone never empties it.
            List<VideoStream> filtered = StreamSelector.selectStreams(streams, StreamSelector.MODE_REWRITE_URL);
            if (filtered.size() > 0) {
                streams.clear();
                streams.addAll(filtered);
            }
        }
        Collections.sort(streams, new StreamComparator(true));
        return streams;
    }

    public static class Link implements Serializable {
        public String src;
        public String type;
    }
}
