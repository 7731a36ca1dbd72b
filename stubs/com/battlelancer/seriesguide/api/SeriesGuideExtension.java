package com.battlelancer.seriesguide.api;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for seriesguide-api's SeriesGuideExtension (not served). SeriesGuide sends an UPDATE
 * intent with the episode or movie it shows and the component to answer; the extension's
 * onRequest builds an Action and publishAction sends it back to that component.
 */
public abstract class SeriesGuideExtension extends IntentService {
    public static final String ACTION_UPDATE = "com.battlelancer.seriesguide.api.action.UPDATE";
    public static final String ACTION_PUBLISH_ACTION = "com.battlelancer.seriesguide.api.action.PUBLISH_ACTION";
    public static final String EXTRA_EPISODE = "com.battlelancer.seriesguide.api.extra.EPISODE";
    public static final String EXTRA_MOVIE = "com.battlelancer.seriesguide.api.extra.MOVIE";
    public static final String EXTRA_ENTITY_IDENTIFIER = "com.battlelancer.seriesguide.api.extra.ENTITY_IDENTIFIER";
    public static final String EXTRA_SUBSCRIBER_COMPONENT = "com.battlelancer.seriesguide.api.extra.SUBSCRIBER_COMPONENT";
    public static final String EXTRA_ACTION = "com.battlelancer.seriesguide.api.extra.ACTION";

    private ComponentName subscriber;

    public SeriesGuideExtension(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_UPDATE.equals(intent.getAction())) return;
        subscriber = intent.getParcelableExtra(EXTRA_SUBSCRIBER_COMPONENT);
        int id = intent.getIntExtra(EXTRA_ENTITY_IDENTIFIER, 0);
        Bundle episode = intent.getBundleExtra(EXTRA_EPISODE);
        Bundle movie = intent.getBundleExtra(EXTRA_MOVIE);
        if (episode != null)
            onRequest(id, Episode.fromBundle(episode));
        else if (movie != null)
            onRequest(id, Movie.fromBundle(movie));
    }

    protected void onRequest(int episodeIdentifier, Episode episode) {
    }

    protected void onRequest(int movieIdentifier, Movie movie) {
    }

    protected final void publishAction(Action action) {
        if (subscriber == null) return;
        Intent intent = new Intent(ACTION_PUBLISH_ACTION)
                .setComponent(subscriber)
                .putExtra(EXTRA_ACTION, action.toBundle());
        sendBroadcast(intent);
    }
}
