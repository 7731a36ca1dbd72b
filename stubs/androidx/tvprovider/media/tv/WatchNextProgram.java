package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;

/**
 * Stand-in for androidx.tvprovider's WatchNextProgram (androidx.tvprovider is not served): a row
 * of the system TV provider's Watch Next table.
 */
public final class WatchNextProgram extends BasePreviewProgram {

    private WatchNextProgram(ContentValues values) {
        super(values);
    }

    public static final class Builder extends BasePreviewProgram.Builder<Builder> {

        public Builder setWatchNextType(int type) {
            values.put(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, type);
            return this;
        }

        public Builder setLastEngagementTimeUtcMillis(long time) {
            values.put(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, time);
            return this;
        }

        public WatchNextProgram build() {
            return new WatchNextProgram(new ContentValues(values));
        }
    }
}
