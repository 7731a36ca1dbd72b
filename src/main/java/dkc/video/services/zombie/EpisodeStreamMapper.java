/*
 * Picks the audio track for an episode from a loaded master playlist and rewrites the episode's
 * own stream URLs to play that track. The media entry whose title equals the translation title,
 * ignoring case, gives the audio index; otherwise the translation's stored default audio id is
 * used. The episode's stream list is changed in place and the same Episode is returned.
 */
package dkc.video.services.zombie;

import dkc.video.services.entities.Episode;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.entities.extensions.HlsStreamsKt;
import dkc.video.services.m3u8.HLSVideoStream;
import dkc.video.services.m3u8.M3U8Api;
import dkc.video.services.m3u8.M3U8Entry;
import dkc.video.services.m3u8.M3U8Playlist;
import dkc.video.services.zombie.model.ZombieSeasonTranslation;

import io.reactivex.functions.Function;

import java.util.List;

class EpisodeStreamMapper implements Function<M3U8Playlist, Episode> {

    final EpisodeResolver resolver;
    final HLSVideoStream stream;
    final Episode episode;

    EpisodeStreamMapper(EpisodeResolver resolver, HLSVideoStream stream, Episode episode) {
        this.resolver = resolver;
        this.stream = stream;
        this.episode = episode;
    }

    @Override
    public Episode apply(M3U8Playlist m3U8Playlist) throws Exception {
        // The value stays -1 only when no media title matches; a matching entry whose URL has no
        // audio index gives 0.
        int audioId = -1;
        for (M3U8Entry entry : m3U8Playlist.getMedia()) {
            if (resolver.translation.getTitle().equalsIgnoreCase(entry.getTitle())) {
                audioId = ZombieService.parseAudioIndex(entry.getUrl());
                break;
            }
        }
        if (audioId < 0 && resolver.translation instanceof ZombieSeasonTranslation) {
            audioId = ((ZombieSeasonTranslation) resolver.translation).getDefAudioId();
        }
        // Nothing is rewritten unless a positive audio index was found.
        if (audioId > 0) {
            // A lone auto stream is replaced by per-variant streams built from the master and
            // placed first, so each can be rewritten. Auto streams themselves are skipped in the
            // loop below.
            if (stream.isAuto() && HlsStreamsKt.getHLSStreams(episode.getStreams()).size() == 1) {
                List<VideoStream> streams = M3U8Api.buildStreams(m3U8Playlist, true);
                episode.getStreams().remove(stream);
                episode.getStreams().addAll(0, streams);
            }
            for (VideoStream videoStream : episode.getStreams()) {
                if (videoStream instanceof HLSVideoStream && ((HLSVideoStream) videoStream).isAuto()) {
                    continue;
                }
                int videoIndex = ZombieService.parseVideoIndex(videoStream.getUrl());
                videoStream.setUrl(ZombieService.rewriteStreamUrl(videoStream.getUrl(), videoIndex, audioId));
            }
            if (resolver.addHigherQuality) {
                resolver.service.addHigherQualityStream(episode.getStreams());
            }
        }
        return episode;
    }
}
