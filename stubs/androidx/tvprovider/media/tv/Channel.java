package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Stand-in for androidx.tvprovider's Channel (androidx.tvprovider is not served): a row of the
 * system TV provider's channels table, read from a cursor or built for an insert.
 */
public final class Channel {
    private final ContentValues values;

    private Channel(ContentValues values) {
        this.values = values;
    }

    /** Reads the row id, internal provider id and browsable flag the cursor has. */
    public static Channel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        int i;
        if ((i = cursor.getColumnIndex(TvContract.Channels._ID)) >= 0 && !cursor.isNull(i))
            values.put(TvContract.Channels._ID, cursor.getLong(i));
        if ((i = cursor.getColumnIndex(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID)) >= 0 && !cursor.isNull(i))
            values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, cursor.getString(i));
        if ((i = cursor.getColumnIndex(TvContract.Channels.COLUMN_BROWSABLE)) >= 0 && !cursor.isNull(i))
            values.put(TvContract.Channels.COLUMN_BROWSABLE, cursor.getInt(i));
        return new Channel(values);
    }

    /** -1 when the channel has no row id. */
    public long getId() {
        Long id = values.getAsLong(TvContract.Channels._ID);
        return id == null ? -1 : id;
    }

    public String getInternalProviderId() {
        return values.getAsString(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID);
    }

    public boolean isBrowsable() {
        Integer browsable = values.getAsInteger(TvContract.Channels.COLUMN_BROWSABLE);
        return browsable != null && browsable == 1;
    }

    /** The values for an insert or update. */
    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setType(String type) {
            values.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setInternalProviderId(String internalProviderId) {
            values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId);
            return this;
        }

        public Builder setDescription(String description) {
            values.put(TvContract.Channels.COLUMN_DESCRIPTION, description);
            return this;
        }

        public Builder setAppLinkIntentUri(Uri uri) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(values));
        }
    }
}
