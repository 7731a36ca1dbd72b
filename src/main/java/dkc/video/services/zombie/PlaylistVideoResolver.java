package dkc.video.services.zombie;

import dkc.video.services.entities.Video;
import dkc.video.services.m3u8.HLSVideoStream;
import dkc.video.services.m3u8.M3U8Playlist;

import io.reactivex.k_2;
import io.reactivex.n_2;
import io.reactivex.y.g_2;

import java.util.List;

/**
 * Produces one Video per media entry, that is per audio track, in the master playlist.
 */
class PlaylistVideoResolver implements g_2<M3U8Playlist, n_2<Video>> {

    final SeasonStreamResolver seasonResolver;
    final HLSVideoStream stream;
    final List streams;

    PlaylistVideoResolver(final SeasonStreamResolver seasonResolver, final List streams, final HLSVideoStream stream) {
        this.seasonResolver = seasonResolver;
        this.streams = streams;
        this.stream = stream;
    }

    @Override
    public n_2<Video> apply(M3U8Playlist playlist) throws Exception {
        return k_2.R(playlist.getMedia())
                .V(new PlaylistVideoMapper(this, playlist));
    }
}
