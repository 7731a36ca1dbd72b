/*
 * Chooses video streams for playback and builds the names and labels shown for them.
 * pickPlaybackStream picks an initial stream from user preferences through findBestStream, and
 * pickStream finds the closest equivalent in another video when playback moves on, using
 * findClosestHlsStream for HLS. buildFileName, buildDisplayName, getStreamTitle and getQualityName
 * turn a film, video and stream into file names and menu text. getSortedStreams sorts a video's
 * stream list in place, so getPlayableStreams, findBestStream and any later caller all see that
 * reordered list.
 */
package com.minovex.fs.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import app.cache.StreamComparator;
import com.peldavel.conf.AppConfig;
import dkc.video.beta_vbox.R;
import dkc.video.services.VideoUtils;
import dkc.video.services.ServiceUtils;
import dkc.video.services.entities.DashVideoStream;
import dkc.video.services.entities.EmbedVideoStream;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.OriginalVideoStream;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.m3u8.HLSVideoStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class StreamUtils {
    /**
     * Case-insensitive patterns that capture the digits on either side of the word "сезон", one
     * for each word order.
     */
    private static Pattern PATTERN_SEASON1 = Pattern.compile("(\\d+)\\s+сезон", Pattern.CASE_INSENSITIVE);
    private static Pattern PATTERN_SEASON2 = Pattern.compile("сезон\\s+(\\d+)", Pattern.CASE_INSENSITIVE);

    // Picks the HLS stream of the video closest to the current one:
    // not higher quality first, then not higher bandwidth, then the nearest higher ones.
    private static VideoStream findClosestHlsStream(Video video, HLSVideoStream current) {
        // With zero or one stream the ranked search is skipped, and the method goes straight to
        // the first HLS stream, if any.
        if (video.getStreams().size() > 1) {
            // When the current stream is the adaptive auto variant, any auto HLS stream wins
            // before quality is compared at all.
            if (current.isAuto()) {
                for (VideoStream candidate : video.getStreams()) {
                    if (candidate instanceof HLSVideoStream && ((HLSVideoStream) candidate).isAuto()) {
                        return candidate;
                    }
                }
            }
            VideoStream best = null;
            for (VideoStream candidate : video.getStreams()) {
                // Takes the highest HLS quality not above the current one. On equal quality a
                // later candidate replaces the best when the quality is positive, or, when it is
                // 0, when its label matches the current label. Example: current 720 with HLS 1080,
                // 720 and 480 yields 720.
                if (candidate instanceof HLSVideoStream && current.getQuality() >= candidate.getQuality() && (best == null
                        || best.getQuality() < candidate.getQuality() || best.getQuality() == candidate.getQuality()
                        && (best.getQuality() > 0
                        || candidate.getQualityLabel().equalsIgnoreCase(current.getQualityLabel())))) {
                    best = candidate;
                }
            }
            if (best != null) {
                return best;
            }
            // Reached only when no HLS stream is at or below the current quality, so best is still
            // null. It falls back to the largest bandwidth not above the current one.
            for (VideoStream candidate : video.getStreams()) {
                if (candidate instanceof HLSVideoStream) {
                    int bandwidth = current.getBandtwith();
                    HLSVideoStream hlsCandidate = (HLSVideoStream) candidate;
                    if (bandwidth >= hlsCandidate.getBandtwith()
                            && (best == null || ((HLSVideoStream) best).getBandtwith() < hlsCandidate.getBandtwith())) {
                        best = candidate;
                    }
                }
            }
            if (best != null) {
                return best;
            }
            // Next, the lowest HLS quality above the current one. Example: current 360 with HLS
            // 1080 and 720 yields 720.
            for (VideoStream candidate : video.getStreams()) {
                if (candidate instanceof HLSVideoStream && current.getQuality() < candidate.getQuality() && (best == null
                        || best.getQuality() > candidate.getQuality() || best.getQuality() == candidate.getQuality()
                        && (best.getQuality() > 0
                        || candidate.getQualityLabel().equalsIgnoreCase(best.getQualityLabel())))) {
                    best = candidate;
                }
            }
            if (best != null) {
                return best;
            }
            // Last ranked fallback: the smallest bandwidth that is above the current one.
            for (VideoStream candidate : video.getStreams()) {
                if (candidate instanceof HLSVideoStream) {
                    int bandwidth = current.getBandtwith();
                    HLSVideoStream hlsCandidate = (HLSVideoStream) candidate;
                    if (bandwidth < hlsCandidate.getBandtwith()
                            && (best == null || ((HLSVideoStream) best).getBandtwith() > hlsCandidate.getBandtwith())) {
                        best = candidate;
                    }
                }
            }
            if (best != null) {
                return best;
            }
        }
        // Nothing ranked matched, so the first HLS stream in list order is returned; without any
        // HLS stream the result is null.
        for (VideoStream candidate : video.getStreams()) {
            if (candidate instanceof HLSVideoStream) {
                return candidate;
            }
        }
        return null;
    }

    // Finds the stream of the video that best matches the currently played one.
    public static VideoStream pickStream(Video video, VideoStream current) {
        // HLS goes through findClosestHlsStream. For DASH, the first DASH stream in the list is
        // taken. Other types start with no choice.
        boolean isHls = current instanceof HLSVideoStream;
        VideoStream best;
        if (isHls) {
            best = findClosestHlsStream(video, (HLSVideoStream) current);
        } else {
            best = null;
        }
        if (current instanceof DashVideoStream) {
            for (VideoStream candidate : video.getStreams()) {
                if (candidate instanceof DashVideoStream) {
                    best = candidate;
                    break;
                }
            }
        }
        if (best != null) {
            return best;
        }
        // A single stream is returned whatever its type or quality.
        if (video.getStreams().size() == 1) {
            return video.getStreams().get(0);
        }
        // From here on current must be non-null, since its quality is read. This pass takes the
        // highest quality not above the current one among streams of the same HLS/non-HLS kind.
        // Ties use the same rule as findClosestHlsStream.
        if (video.getStreams().size() > 1) {
            for (VideoStream candidate : video.getStreams()) {
                if (isHls == candidate instanceof HLSVideoStream && current.getQuality() >= candidate.getQuality() && (best
                        == null || best.getQuality() < candidate.getQuality() || best.getQuality()
                        == candidate.getQuality() && (best.getQuality() > 0
                        || candidate.getQualityLabel().equalsIgnoreCase(current.getQualityLabel())))) {
                    best = candidate;
                }
            }
            if (best != null) {
                return best;
            }
            // This pass ignores the stream kind and takes the lowest quality above the current
            // one. If it also finds nothing, the first stream is used, and null only when the
            // video has no streams.
            for (VideoStream candidate : video.getStreams()) {
                if (current.getQuality() < candidate.getQuality() && (best == null
                        || best.getQuality() > candidate.getQuality() || best.getQuality() == candidate.getQuality()
                        && (best.getQuality() > 0
                        || candidate.getQualityLabel().equalsIgnoreCase(best.getQualityLabel())))) {
                    best = candidate;
                }
            }
            if (best != null) {
                return best;
            }
        }
        if (video.getStreams().size() > 0) {
            return video.getStreams().get(0);
        }
        return null;
    }

    public static String buildFileName(Film film, Video video, VideoStream stream) {
        // The extension comes from the stream name, or, when the name is empty, from the file name
        // in the URL. When neither gives one, it defaults by stream type.
        String name = stream.getName();
        String extension = UrlUtils.getFileExtension(TextUtils.isEmpty(name) && !TextUtils.isEmpty(stream.getUrl())
                ? UrlUtils.getFileName(stream.getUrl()) : name);
        if (TextUtils.isEmpty(extension)) {
            if (stream instanceof HLSVideoStream) {
                extension = ".m3u8";
            } else if (stream instanceof DashVideoStream) {
                extension = ".mpd";
            } else {
                extension = ".mp4";
            }
        }
        String originalName = ServiceUtils.normalizeTitle(film.getOriginalName());
        // Prefers the normalized original title and falls back to the normalized local title when
        // that is empty. It strips the characters | ? * < " : > [ ] / ' and appends the first
        // year. Example: "Heat" from 1995 gives "Heat (1995)".
        String fileName = String.format("%s (%d)",
                (TextUtils.isEmpty(originalName) ? ServiceUtils.normalizeTitle(film.getName()) : originalName)
                        .replaceAll("[|\\?*<\\\":>\\[\\]/']+", ""), film.getFirstYear());
        // Episodes get zero-padded season and episode numbers. Season 1, episode 2 turns "Heat
        // (1995)" into "Heat (1995)_s01e02".
        if (video instanceof Episode) {
            Episode episode = (Episode) video;
            fileName = String.format("%s_s%02de%02d", fileName, episode.getSeason(), episode.getEpisode());
        }
        String qualityLabel = stream.getQualityLabel();
        // The quality label, when present, goes before the extension. Example: label "1080p" with
        // the .mp4 default gives "Heat (1995)_1080p.mp4".
        return (!TextUtils.isEmpty(qualityLabel) ? fileName + "_" + qualityLabel : fileName) + extension;
    }

    // Chooses the stream to play according to the user's quality and format preferences.
    public static VideoStream pickPlaybackStream(Context context, ArrayList<Video> videos) {
        // Only the first video's streams are considered. A null or empty list gives null.
        if (videos != null && videos.size() > 0) {
            String format = AppConfig.getString(context, "play_format_video_pref", "1080");
            // With the HLS-auto preference on, an auto HLS stream wins outright when one exists;
            // otherwise the format preference decides.
            if (AppConfig.getBoolean(context, "play_hlsauto_video_pref", Boolean.FALSE)) {
                for (VideoStream stream : videos.get(0).getStreams()) {
                    if (stream instanceof HLSVideoStream && ((HLSVideoStream) stream).isAuto()) {
                        return stream;
                    }
                }
            }
            // Format "2" means no automatic choice, so null is returned. A non-numeric format
            // becomes maxQuality 0, which leaves only the lowest-quality fallback in
            // findBestStream. Preferring MP4 turns preferHls off for the sort.
            if (!format.equals("2")) {
                int maxQuality = TextUtils.isDigitsOnly(format) ? Integer.parseInt(format) : 0;
                return findBestStream(videos.get(0),
                        !AppConfig.getBoolean(context, "prefer_mp4_videos", Boolean.FALSE), maxQuality);
            }
        }
        return null;
    }

    // Best stream not above maxQuality; falls back to the lowest quality one.
    private static VideoStream findBestStream(Video video, boolean preferHls, int maxQuality) {
        // A single stream is returned even when it is above maxQuality.
        if (video.getStreams().size() == 1) {
            return video.getStreams().get(0);
        }
        VideoStream best = null;
        List<VideoStream> streams = getSortedStreams(video, preferHls);
        for (VideoStream candidate : streams) {
            // Streams above maxQuality are skipped. A candidate replaces the best when the best is
            // unset or of lower quality, or when both are HLS and the candidate has more
            // bandwidth, or when both are DASH. Example: max 720 with 1080, 720 and 480 yields
            // 720.
            if (candidate.getQuality() > maxQuality || best != null && best.getQuality() >= candidate.getQuality()
                    && (best instanceof HLSVideoStream && candidate instanceof HLSVideoStream
                    ? ((HLSVideoStream) best).getBandtwith() >= ((HLSVideoStream) candidate).getBandtwith()
                    : !(best instanceof DashVideoStream) || !(candidate instanceof DashVideoStream))) {
                continue;
            }
            best = candidate;
        }
        // If every stream exceeded maxQuality, the lowest quality is taken, and the first one in
        // sorted order on ties. Example: max 360 with 1080 and 480 yields 480. No streams gives
        // null.
        if (best == null) {
            for (VideoStream candidate : streams) {
                if (best == null || best.getQuality() > candidate.getQuality()) {
                    best = candidate;
                }
            }
        }
        return best;
    }

    /**
     * Uses the same title choice and character stripping as buildFileName, but with spaces.
     * Episodes become "Title s01e02" without a year, and films become "Title 1995".
     */
    public static final String buildDisplayName(Film film, Video video, VideoStream stream) {
        String originalName = ServiceUtils.normalizeTitle(film.getOriginalName());
        String title = (TextUtils.isEmpty(originalName) ? ServiceUtils.normalizeTitle(film.getName()) : originalName)
                .replaceAll("[|\\?*<\\\":>\\[\\]/']+", "");
        String result;
        if (video instanceof Episode) {
            Episode episode = (Episode) video;
            result = String.format("%s s%02de%02d", title, episode.getSeason(), episode.getEpisode());
        } else {
            result = String.format("%s %d", title, film.getFirstYear());
        }
        return result;
    }

    /**
     * Thresholds are checked from the top down, so the first one met wins. 720 gives the
     * good-quality string, 1440 gives "4K", and anything under 200 gives an empty string.
     */
    public static String getQualityName(Context context, int quality) {
        Resources resources = context.getResources();
        if (quality >= 2160) {
            return "4K UHD";
        }
        if (quality >= 1440) {
            return "4K";
        }
        if (quality >= 1080) {
            return resources.getString(R.string.hq_qality_label);
        }
        if (quality >= 700) {
            return resources.getString(R.string.good_qality_label);
        }
        if (quality >= 478) {
            return resources.getString(R.string.mid_qality_label);
        }
        if (quality >= 200) {
            return resources.getString(R.string.low_qality_label);
        }
        return "";
    }

    public static List<VideoStream> getSortedStreams(Video video, boolean preferHls) {
        // Sorts the video's own list with StreamComparator and returns that same list, so the
        // order change is visible to every other holder of the video.
        Collections.sort(video.getStreams(), new StreamComparator(preferHls));
        return video.getStreams();
    }

    public static String getStreamTitle(VideoStream stream, Context context) {
        String extension;
        // The extension is taken from the URL's file name first, and from the stream name only
        // when that gives nothing.
        if (!TextUtils.isEmpty(stream.getUrl())) {
            extension = UrlUtils.getFileExtension(UrlUtils.getFileName(stream.getUrl()));
        } else {
            extension = "";
        }
        if (TextUtils.isEmpty(extension) && !TextUtils.isEmpty(stream.getName())) {
            extension = UrlUtils.getFileExtension(stream.getName());
        }
        String title = getQualityName(context, stream.getQuality());
        // A non-empty quality label replaces the generic quality name from getQualityName.
        if (!TextUtils.isEmpty(stream.getQualityLabel())) {
            title = stream.getQualityLabel();
        }
        // Original streams add the localized "original" text, plus the formatted file size when it
        // is positive, joined to the title with " / ".
        if (stream instanceof OriginalVideoStream) {
            String original = context.getString(R.string.file_menu_play_original);
            OriginalVideoStream originalStream = (OriginalVideoStream) stream;
            if (originalStream.getFileSize() > 0L) {
                original = original + " " + VideoUtils.formatFileSize(originalStream.getFileSize());
            }
            if (!TextUtils.isEmpty(title)) {
                title = String.format("%s / %s", title, original);
            } else {
                title = original;
            }
        }
        // The size string is appended the same way. Example: label "720p" with size "1.2 GB" gives
        // "720p / 1.2 GB".
        if (!TextUtils.isEmpty(stream.getSize())) {
            if (!TextUtils.isEmpty(title)) {
                title = String.format("%s / %s", title, stream.getSize());
            } else {
                title = stream.getSize();
            }
        }
        // HLS streams get "(HLS)". They can also get the extension suffix after it, because only
        // DASH excludes that suffix.
        if (stream instanceof HLSVideoStream) {
            title = String.format("%s (HLS)", title);
        }
        if (stream instanceof DashVideoStream) {
            title = String.format("%s (DASH)", title);
        } else if (!TextUtils.isEmpty(extension)) {
            title = String.format("%s (%s)", title, extension);
        }
        return title;
    }

    /**
     * Titles follow the video's current list order without sorting. They line up with
     * getPlayableStreams only after that method, or getSortedStreams, has already sorted the same
     * list.
     */
    public static ArrayList<String> getStreamTitles(Video video, boolean includeAdaptive, Context context) {
        ArrayList<String> titles = new ArrayList<>();
        for (VideoStream stream : video.getStreams()) {
            if (!includeAdaptive && stream instanceof HLSVideoStream || !includeAdaptive && stream instanceof DashVideoStream
                    || !includeAdaptive && stream instanceof EmbedVideoStream) {
                continue;
            }
            titles.add(getStreamTitle(stream, context));
        }
        return titles;
    }

    public static ArrayList<VideoStream> getPlayableStreams(Video video, boolean includeAdaptive, boolean preferHls) {
        ArrayList<VideoStream> streams = new ArrayList<>();
        for (VideoStream stream : getSortedStreams(video, preferHls)) {
            // When includeAdaptive is false, HLS, DASH and embedded streams are dropped. What
            // remains keeps the comparator order.
            if (!includeAdaptive && stream instanceof HLSVideoStream || !includeAdaptive && stream instanceof DashVideoStream
                    || !includeAdaptive && stream instanceof EmbedVideoStream) {
                continue;
            }
            streams.add(stream);
        }
        return streams;
    }
}
