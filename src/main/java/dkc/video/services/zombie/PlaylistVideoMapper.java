/*
 * Builds one Video for one audio entry of a master playlist. It copies the resolver's streams,
 * names and tags the Video from the entry's language and audio index, and rewrites each non-auto
 * stream's URL to that audio track. It can then add a higher-quality stream, and finally sorts the
 * streams. Its state comes from the resolver chain: PlaylistVideoResolver supplies the streams and
 * the chosen HLS stream, and SeasonStreamResolver supplies the show, the Vid and the flags.
 */
package dkc.video.services.zombie;

import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.entities.extensions.HlsStreamsKt;
import dkc.video.services.m3u8.HLSVideoStream;
import dkc.video.services.m3u8.M3U8Api;
import dkc.video.services.m3u8.M3U8Entry;
import dkc.video.services.m3u8.M3U8Playlist;
import dkc.video.services.zombie.model.ZombieVideoStream;

import app.cache.StreamComparator;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PlaylistVideoMapper implements Function<M3U8Entry, Video> {

    final M3U8Playlist playlist;
    final PlaylistVideoResolver resolver;

    PlaylistVideoMapper(PlaylistVideoResolver resolver, M3U8Playlist playlist) {
        this.resolver = resolver;
        this.playlist = playlist;
    }

    @Override
    public Video apply(M3U8Entry entry) throws Exception {
        // The list is copied because the auto expansion below removes and inserts items, and this
        // mapper runs once per media entry over the same source list.
        List<VideoStream> hlsStreams = new ArrayList<>(resolver.streams);

        Video video = new Video();
        video.setSourceId(21);
        video.setSubtitle(resolver.seasonResolver.show.name);
        video.setTitle(entry.getTitle());
        // For example, show id 55 and entry title A give the id 21_55_A.
        video.setId(Integer.toString(21) + "_" + resolver.seasonResolver.show.id + "_" + entry.getTitle());
        if ("uk".equalsIgnoreCase(entry.getLanguage())) {
            video.setLanguageId(1);
        } else if ("ru".equalsIgnoreCase(entry.getLanguage())) {
            video.setLanguageId(2);
        } else if ("en".equalsIgnoreCase(entry.getLanguage())) {
            // Only English entries get subtitle names, taken in order from the Vid's CC list.
            if (resolver.seasonResolver.vid.getCC() != null && resolver.seasonResolver.vid.getCC().size() > 0) {
                String[] subs = new String[resolver.seasonResolver.vid.getCC().size()];
                for (int i = 0; i < resolver.seasonResolver.vid.getCC().size(); i++) {
                    subs[i] = resolver.seasonResolver.vid.getCC().get(i).name;
                }
                video.setSubStreams(subs);
            }
            video.setLanguageId(3);
        }
        int audioId = ZombieService.parseAudioIndex(entry.getUrl());
        // Audio indices are 1-based positions in the Vid's names. Index 2 with names [X, Y]
        // retitles the Video as Y; an index past the end of the list keeps the entry title.
        if (audioId > 0 && resolver.seasonResolver.vid.getNames() != null
                && resolver.seasonResolver.vid.getNames().size() >= audioId) {
            video.setTitle(resolver.seasonResolver.vid.getNames().get(audioId - 1));
        }
        if (resolver.stream.isAuto() && HlsStreamsKt.getHLSStreams(hlsStreams).size() == 1) {
            List<VideoStream> streams = M3U8Api.buildStreams(playlist, true);
            hlsStreams.remove(resolver.stream);
            hlsStreams.addAll(0, streams);
        }
        for (VideoStream videoStream : hlsStreams) {
            if (videoStream instanceof HLSVideoStream && ((HLSVideoStream) videoStream).isAuto()) {
                // Auto streams are added as the same objects, without URL rewriting, so every
                // Video from this playlist shares them.
                video.getStreams().add(videoStream);
                continue;
            }
            int videoIndex = ZombieService.parseVideoIndex(videoStream.getUrl());
            // When audioId is 0, rewriteStreamUrl returns the URL unchanged.
            ZombieVideoStream stream = new ZombieVideoStream(ZombieService.rewriteStreamUrl(videoStream.getUrl(), videoIndex, audioId));
            stream.setQuality(videoStream.getQuality());
            video.getStreams().add(stream);
        }
        if (resolver.seasonResolver.addHigherQuality) {
            resolver.seasonResolver.service.addHigherQualityStream(video.getStreams());
        }
        Collections.sort(video.getStreams(), new StreamComparator(true));
        return video;
    }
}
