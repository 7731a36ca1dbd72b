package com.battlelancer.seriesguide.api;

import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for seriesguide-api's Action (not served): what an extension offers for one episode or
 * movie, a title and the intent that opens it.
 */
public class Action {
    private final String title;
    private final int entityIdentifier;
    private final Intent viewIntent;

    private Action(Builder builder) {
        title = builder.title;
        entityIdentifier = builder.entityIdentifier;
        viewIntent = builder.viewIntent;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("entityIdentifier", entityIdentifier);
        if (viewIntent != null)
            bundle.putString("viewIntent", viewIntent.toUri(Intent.URI_INTENT_SCHEME));
        return bundle;
    }

    public static class Builder {
        private final String title;
        private final int entityIdentifier;
        private Intent viewIntent;

        public Builder(String title, int entityIdentifier) {
            this.title = title;
            this.entityIdentifier = entityIdentifier;
        }

        public Builder setViewIntent(Intent intent) {
            viewIntent = intent;
            return this;
        }

        public Action build() {
            return new Action(this);
        }
    }
}
