/*
 * Holds one cached value with the time it was stored and its lifetime in milliseconds; isValid
 * compares their sum with the current clock.
 */
package app.cache;

public class CacheEntry {
    private Object value;
    private long ttl;
    private long timestamp;

    public Object getValue() {
        return value;
    }

    public boolean isValid() {
        // The entry counts as valid up to and including the instant timestamp + ttl.
        return timestamp + ttl >= System.currentTimeMillis();
    }

    public void setTimestamp(long value) {
        timestamp = value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setTtl(long value) {
        ttl = value;
    }

}
