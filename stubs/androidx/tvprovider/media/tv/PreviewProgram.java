package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;

/**
 * Stand-in for androidx.tvprovider's PreviewProgram (androidx.tvprovider is not served): a program
 * row of a preview channel in the system TV provider.
 */
public final class PreviewProgram extends BasePreviewProgram {

    private PreviewProgram(ContentValues values) {
        super(values);
    }

    public static final class Builder extends BasePreviewProgram.Builder<Builder> {

        public Builder setChannelId(long channelId) {
            values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(new ContentValues(values));
        }
    }
}
