/*
 * Caches torrent lists with RxCache under the "get-torrents" provider, keyed per dynamic key;
 * entries live thirty minutes, and EvictDynamicKey can force a reload of that key.
 */
package app.cache.torrent

import dkc.video.services.entities.TorrentVideo
import io.reactivex.Observable
import io.rx_cache2.DynamicKey
import io.rx_cache2.EvictDynamicKey
import io.rx_cache2.LifeCache
import io.rx_cache2.ProviderKey
import java.util.concurrent.TimeUnit

interface TorrentCache {
    @LifeCache(duration = 30, timeUnit = TimeUnit.MINUTES)
    @ProviderKey("get-torrents")
    fun getTorrents(torrents: Observable<List<TorrentVideo>>,
                    ixKey: DynamicKey,
                    evict: EvictDynamicKey): Observable<List<TorrentVideo>>
}
