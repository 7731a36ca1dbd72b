/*
 * Normalizes and orders video streams. HLS and MP4 entries are split apart, and for modes above 0
 * the quality and file-name numbers may be reconciled and an auto HLS stream derived. When one
 * kind is missing, it is filled in from the other. The result lists HLS streams, then one auto
 * stream, then MP4 streams, with each URL appearing once. Input stream objects are changed in
 * place, and the original list is returned when nothing survives.
 */
package dkc.video.services.streams;

import android.text.TextUtils;

import app.cache.StreamComparator;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.m3u8.HLSVideoStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StreamSelector {

    /**
     * Captures a lowercase alphanumeric file name right before ".mp4:hls:manifest.m3u8" at the
     * end, so "/v/720.mp4:hls:manifest.m3u8" captures "720".
     */
    private static Pattern HLS_MP4_PATTERN = Pattern.compile("\\/([a-z\\d]+)\\.mp4:hls:manifest.m3u8$", Pattern.DOTALL);
    /**
     * The same capture for a plain ".mp4" ending, so "/v/720.mp4" captures "720".
     */
    private static Pattern MP4_PATTERN = Pattern.compile("\\/([a-z\\d]+)\\.mp4$", Pattern.DOTALL);
    public static int MODE_DEFAULT = 0;
    public static int MODE_SET_QUALITY = 10;
    public static int MODE_SET_QUALITY_UQ = 12;
    public static int MODE_REWRITE_URL = 11;

    /**
     * streams must be non-null. When mode is above 0, or when one kind is missing, every URL that
     * gets checked must be non-null.
     */
    public static List<VideoStream> selectStreams(List<VideoStream> streams, int mode) {
        List<VideoStream> result = new ArrayList<>();
        List<VideoStream> mp4 = new ArrayList<>(), hls = new ArrayList<>();

        // An auto stream from the input always takes this slot, and the last one wins. A derived
        // auto stream is used only if none is set yet.
        HLSVideoStream auto = null;

        for (VideoStream s : streams) {
            if (s instanceof HLSVideoStream) {
                HLSVideoStream hlsStream = ((HLSVideoStream) s);
                // Auto streams skip the hls list, so they appear in the result only once, in the
                // auto slot.
                if (hlsStream.isAuto()) {
                    auto = hlsStream;
                    continue;
                }
                // Reconciliation runs only for a positive mode and a positive quality. Other
                // positive modes only derive the auto stream.
                if (mode > 0 && s.getQuality() > 0) {
                    Matcher m = HLS_MP4_PATTERN.matcher(s.getUrl());
                    if (m.find()) { // HLS
                        if (auto == null) {
                            // The matched suffix becomes "/hls.m3u8", so
                            // "/v/720.mp4:hls:manifest.m3u8" gives "/v/hls.m3u8".
                            auto = HLSVideoStream.newAutoStream(s.getUrl().replace(m.group(), "/hls.m3u8"));
                        }
                        // Align quality and file name number
                        String digit = m.group(1);
                        if (!TextUtils.isEmpty(digit)) {
                            if (TextUtils.isDigitsOnly(digit)) {
                                int quality = Integer.parseInt(digit);
                                // For example, with quality 1080 and file "720", MODE_REWRITE_URL
                                // changes the URL to "1080.mp4", while the two set-quality modes
                                // change the quality to 720. The replace call changes every
                                // "720.mp4" in the URL.
                                if (quality > 0 && quality != s.getQuality()) {
                                    if (mode == MODE_REWRITE_URL) {
                                        s.setUrl(s.getUrl().replace(digit + ".mp4", Integer.toString(s.getQuality()) + ".mp4"));
                                    } else if (mode == MODE_SET_QUALITY || mode == MODE_SET_QUALITY_UQ) {
                                        s.setQuality(quality);
                                    }
                                }
                            } else if (mode == MODE_SET_QUALITY_UQ) {
                                // For non-numeric names in UQ mode, quality steps down one level
                                // and is marked uq, so 1080 becomes 720, 720 becomes 480 and 480
                                // becomes 360. Streams already marked uq are left alone, so a
                                // second pass does not lower them again.
                                if (!s.isUq()) {
                                    if (s.getQuality() == 1080) {
                                        s.setQuality(720);
                                        s.setUq(true);
                                    } else if (s.getQuality() == 720) {
                                        s.setQuality(480);
                                        s.setUq(true);
                                    } else if (s.getQuality() == 480) {
                                        s.setQuality(360);
                                        s.setUq(true);
                                    }
                                }
                            }
                        }
                    }
                }
                // Every non-auto HLS stream is kept, whether or not it matched.
                hls.add(s);
            } else {
                // Mirrors the HLS branch, but uses MP4_PATTERN.
                if (mode > 0 && s.getQuality() > 0) {
                    Matcher m = MP4_PATTERN.matcher(s.getUrl());
                    if (m.find()) { // MP4
                        if (auto == null) {
                            auto = HLSVideoStream.newAutoStream(s.getUrl().replace(m.group(), "/hls.m3u8"));
                        }
                        // Align quality and file name number
                        String digit = m.group(1);
                        if (!TextUtils.isEmpty(digit)) {
                            if (TextUtils.isDigitsOnly(digit)) {
                                int quality = Integer.parseInt(digit);
                                if (quality > 0 && quality != s.getQuality()) {
                                    if (mode == MODE_REWRITE_URL) {
                                        s.setUrl(s.getUrl().replace(digit + ".mp4", Integer.toString(s.getQuality()) + ".mp4"));
                                    } else if (mode == MODE_SET_QUALITY || mode == MODE_SET_QUALITY_UQ) {
                                        s.setQuality(quality);
                                    }
                                }
                            } else if (mode == MODE_SET_QUALITY_UQ) {
                                if (!s.isUq()) {
                                    if (s.getQuality() == 1080) {
                                        s.setQuality(720);
                                        s.setUq(true);
                                    } else if (s.getQuality() == 720) {
                                        s.setQuality(480);
                                        s.setUq(true);
                                    } else if (s.getQuality() == 480) {
                                        s.setQuality(360);
                                        s.setUq(true);
                                    }
                                }
                            }
                        }
                    }
                }
                mp4.add(s);
            }
        }

        // Only HLS streams: derive MP4 streams from them
        if (hls.size() > 0 && mp4.size() == 0) {
            for (VideoStream v : hls) {
                if (v.getUrl().endsWith(".mp4:hls:manifest.m3u8")) {
                    VideoStream v2 = new VideoStream();
                    v2.setQualityLabel(v.getQualityLabel());
                    v2.setFileId(v.getFileId());
                    v2.setQuality(v.getQuality());
                    v2.setUrl(v.getUrl().replace(".mp4:hls:manifest.m3u8", ".mp4"));
                    mp4.add(v2);
                }
            }
        }

        // Only MP4 streams: derive HLS streams from them
        if (mp4.size() > 0 && hls.size() == 0) {
            // The reverse step: "/v/720.mp4" becomes the HLS stream
            // "/v/720.mp4:hls:manifest.m3u8".
            for (VideoStream v : mp4) {
                if (v.getUrl().endsWith(".mp4")) {
                    VideoStream v2 = new HLSVideoStream();
                    v2.setQualityLabel(v.getQualityLabel());
                    v2.setFileId(v.getFileId());
                    v2.setQuality(v.getQuality());
                    v2.setUrl(v.getUrl() + ":hls:manifest.m3u8");
                    hls.add(v2);
                }
            }
        }

        // HLS streams are sorted with StreamComparator(true) here, and MP4 streams with
        // StreamComparator(false) below.
        Collections.sort(hls, new StreamComparator(true));

        // Streams with empty URLs are skipped. After sorting, the first stream per
        // case-insensitive URL is kept.
        for (VideoStream v : hls) {
            if (!TextUtils.isEmpty(v.getUrl())) {
                boolean exists = false;
                for (VideoStream v2 : result) {
                    if (v.getUrl().equalsIgnoreCase(v2.getUrl())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    result.add(v);
                }
            }
        }

        // The auto stream sits between the HLS and MP4 groups and is added without a duplicate
        // check.
        if (auto != null) {
            result.add(auto);
        }

        Collections.sort(mp4, new StreamComparator(false));
        // MP4 URLs are checked against everything already in the result, including the HLS and
        // auto URLs.
        for (VideoStream v : mp4) {
            if (!TextUtils.isEmpty(v.getUrl())) {
                boolean exists = false;
                for (VideoStream v2 : result) {
                    if (v.getUrl().equalsIgnoreCase(v2.getUrl())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    result.add(v);
                }
            }
        }
        // The result is empty only when every URL was empty and there was no auto stream.
        if (result.size() == 0) {
            return streams;
        } else {
            return result;
        }
    }
}
