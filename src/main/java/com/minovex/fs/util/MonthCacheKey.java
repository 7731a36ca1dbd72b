package com.minovex.fs.util;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Calendar;

/**
 * A {@link Key} implementation that allows the creation of
 * cache entries that change with the calendar month.
 */
public class MonthCacheKey implements Key {

    /**
     * Calendar.MONTH runs 0 to 11 with no year, so the same month in different years gives equal
     * keys and the same disk cache key.
     */
    private int month;

    /**
     * Creates a key for the given month.
     *
     * @see MonthCacheKey#createForCurrentMonth()
     */
    public MonthCacheKey(int month) {
        this.month = month;
    }

    /**
     * Creates a key for the current month.
     * <p>
     * Instances created for the same month are equal, so it is safe to
     * create multiple instances for the same month.
     * </p>
     *
     * @return a key that changes every month
     */
    public static MonthCacheKey createForCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        return new MonthCacheKey(calendar.get(Calendar.MONTH));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // putInt writes the month big-endian into the first four bytes, and the digest receives
        // all 32 bytes.
        messageDigest.update(ByteBuffer.allocate(32).putInt(month).array());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MonthCacheKey) {
            MonthCacheKey other = (MonthCacheKey) o;
            return month == other.month;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The month itself is the hash, which stays consistent with equals comparing only the
        // month.
        return month;
    }
}
