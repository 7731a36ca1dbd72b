/*
 * Fans a loaded master playlist out into one Video per media entry, each built by
 * PlaylistVideoMapper. A playlist with no media entries yields no Videos.
 */
package dkc.video.services.zombie;

import dkc.video.services.entities.Video;
import dkc.video.services.m3u8.HLSVideoStream;
import dkc.video.services.m3u8.M3U8Playlist;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

class PlaylistVideoResolver implements Function<M3U8Playlist, ObservableSource<Video>> {

    final SeasonStreamResolver seasonResolver;
    final HLSVideoStream stream;
    /**
     * Holds the ZombieVideoStreams built from the Vid's HLS pairs; stream is the HLS stream among
     * them whose master was loaded.
     */
    final List streams;

    PlaylistVideoResolver(final SeasonStreamResolver seasonResolver, final List streams, final HLSVideoStream stream) {
        this.seasonResolver = seasonResolver;
        this.streams = streams;
        this.stream = stream;
    }

    @Override
    public ObservableSource<Video> apply(M3U8Playlist playlist) throws Exception {
        return Observable.fromIterable(playlist.getMedia())
                .map(new PlaylistVideoMapper(this, playlist));
    }
}
