/*
 * Stand-in for RxCache 2 (com.github.VictorAlbertos.RxCache), which no registry here serves:
 * the key that splits one provider's cache into separate records.
 */
package io.rx_cache2;

public class DynamicKey {
    private final Object dynamicKey;

    public DynamicKey(Object dynamicKey) {
        this.dynamicKey = dynamicKey;
    }

    public Object getDynamicKey() {
        return dynamicKey;
    }
}
