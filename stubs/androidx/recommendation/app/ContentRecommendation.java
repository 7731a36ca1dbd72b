package androidx.recommendation.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Stand-in for androidx.recommendation's ContentRecommendation (not served): the fields of a TV
 * recommendation and the notification the system shows for it.
 */
public final class ContentRecommendation {
    private final Builder b;

    private ContentRecommendation(Builder builder) {
        this.b = builder;
    }

    public Notification getNotificationObject(Context context) {
        Notification.Builder builder = new Notification.Builder(context)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setContentTitle(b.title)
                .setContentText(b.text)
                .setSmallIcon(b.badgeIconId)
                .setColor(b.color)
                .setAutoCancel(b.autoDismiss)
                .setLocalOnly(true)
                .setOngoing(true);
        if (b.contentImage != null)
            builder.setLargeIcon(b.contentImage);
        if (b.contentIntent != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            builder.setContentIntent(PendingIntent.getActivity(context, b.contentRequestCode, b.contentIntent, flags, b.contentOptions));
        }
        Bundle extras = new Bundle();
        if (b.idTag != null)
            extras.putString("android.idTag", b.idTag);
        if (b.contentTypes != null)
            extras.putStringArray("android.contentType", b.contentTypes);
        if (b.genres != null)
            extras.putStringArray("android.contentGenre", b.genres);
        if (b.backgroundImageUri != null)
            extras.putString("android.backgroundImageUri", b.backgroundImageUri);
        extras.putInt("android.contentStatus", b.status);
        builder.addExtras(extras);
        return builder.build();
    }

    public static final class Builder {
        private int badgeIconId;
        private String idTag;
        private String title;
        private String text;
        private int color;
        private String[] contentTypes;
        private String[] genres;
        private boolean autoDismiss;
        private int status;
        private String backgroundImageUri;
        private Bitmap contentImage;
        private Intent contentIntent;
        private int contentRequestCode;
        private Bundle contentOptions;

        public Builder setBadgeIcon(int iconResourceId) {
            badgeIconId = iconResourceId;
            return this;
        }

        public Builder setIdTag(String idTag) {
            this.idTag = idTag;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setContentTypes(String[] types) {
            contentTypes = types;
            return this;
        }

        public Builder setGenres(String[] genres) {
            this.genres = genres;
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder setBackgroundImageUri(String imageUri) {
            backgroundImageUri = imageUri;
            return this;
        }

        public Builder setContentImage(Bitmap image) {
            contentImage = image;
            return this;
        }

        public Builder setContentIntentData(int intentType, Intent intent, int requestCode, Bundle options) {
            contentIntent = intent;
            contentRequestCode = requestCode;
            contentOptions = options;
            return this;
        }

        public ContentRecommendation build() {
            return new ContentRecommendation(this);
        }
    }
}
