/*
 * Process-wide singleton mapping string keys to CacheEntry objects. put stamps each entry with the
 * current time and its TTL, and get returns the value only while that entry is still valid. All
 * map access goes through methods synchronized on the one instance.
 */
package app.cache;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache {
    private static MemoryCache instance = new MemoryCache();
    private Map<String, CacheEntry> entries = new HashMap<>();

    private MemoryCache() {
    }

    public static void clear() {
        if (instance != null)
            instance.clearEntries();
    }

    public static MemoryCache getInstance() {
        return instance;
    }

    synchronized protected void clearEntries() {
        entries.clear();
    }

    synchronized public Object get(String key) {
        if (entries.containsKey(key)) {
            CacheEntry ce = entries.get(key);
            // An expired entry stays in the map until overwritten or cleared, but get answers null
            // as if it were absent.
            if (ce.isValid())
                return ce.getValue();
        }
        return null;
    }

    synchronized public void put(String key, Object o, long ttl) {
        // An empty key, a null value or a non-positive TTL is ignored, leaving any existing entry
        // under that key in place.
        if (!TextUtils.isEmpty(key) && o != null && ttl > 0) {
            CacheEntry ce = new CacheEntry();
            ce.setTimestamp(System.currentTimeMillis());
            ce.setTtl(ttl);
            ce.setValue(o);
            entries.put(key, ce);
        }
    }

}
