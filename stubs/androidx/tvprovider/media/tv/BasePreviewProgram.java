package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Stand-in for androidx.tvprovider's BasePreviewProgram (androidx.tvprovider is not served): the
 * program columns preview and Watch Next programs share, as the system TV provider names them.
 */
public abstract class BasePreviewProgram {
    final ContentValues values;

    BasePreviewProgram(ContentValues values) {
        this.values = values;
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {
        final ContentValues values = new ContentValues();

        public T setTitle(String title) {
            values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title);
            return (T) this;
        }

        public T setDescription(String description) {
            values.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return (T) this;
        }

        public T setPosterArtUri(Uri uri) {
            values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, uri == null ? null : uri.toString());
            return (T) this;
        }

        public T setSearchable(boolean searchable) {
            values.put(TvContract.PreviewPrograms.COLUMN_SEARCHABLE, searchable ? 1 : 0);
            return (T) this;
        }

        public T setType(int type) {
            values.put(TvContract.PreviewPrograms.COLUMN_TYPE, type);
            return (T) this;
        }

        public T setAvailability(int availability) {
            values.put(TvContract.PreviewPrograms.COLUMN_AVAILABILITY, availability);
            return (T) this;
        }

        public T setInternalProviderId(String id) {
            values.put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, id);
            return (T) this;
        }

        public T setContentId(String id) {
            values.put(TvContract.PreviewPrograms.COLUMN_CONTENT_ID, id);
            return (T) this;
        }

        public T setPosterArtAspectRatio(int ratio) {
            values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, ratio);
            return (T) this;
        }

        public T setIntentUri(Uri uri) {
            values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, uri == null ? null : uri.toString());
            return (T) this;
        }

        public T setReleaseDate(String releaseDate) {
            values.put(TvContract.PreviewPrograms.COLUMN_RELEASE_DATE, releaseDate);
            return (T) this;
        }

        public T setGenre(String genre) {
            values.put("genre", genre);
            return (T) this;
        }
    }
}
