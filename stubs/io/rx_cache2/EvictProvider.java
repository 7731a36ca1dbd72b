/*
 * Stand-in for RxCache 2 (not served here): when evict() is true, the provider's record is dropped
 * and the loader runs again.
 */
package io.rx_cache2;

public class EvictProvider {
    private final boolean evict;

    public EvictProvider(boolean evict) {
        this.evict = evict;
    }

    public boolean evict() {
        return evict;
    }
}
