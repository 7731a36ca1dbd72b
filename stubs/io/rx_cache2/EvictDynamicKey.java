/*
 * Stand-in for RxCache 2 (not served here): evicts the record of the call's DynamicKey.
 */
package io.rx_cache2;

public class EvictDynamicKey extends EvictProvider {
    public EvictDynamicKey(boolean evict) {
        super(evict);
    }
}
