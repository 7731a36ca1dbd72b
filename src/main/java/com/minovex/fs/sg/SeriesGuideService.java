/*
 * Plugs the app into SeriesGuide as an extension that answers each episode or movie request by
 * publishing one action. An episode request gets an action that opens ExtItemsActivity with the
 * episode number, season number and show TVDB id. A movie request gets an action that opens
 * SearchActivity with a query made of the title and the release year. Each action is keyed by the
 * id that was passed to onRequest.
 */
package com.minovex.fs.sg;

import android.content.Intent;

import com.battlelancer.seriesguide.api.Action;
import com.battlelancer.seriesguide.api.Episode;
import com.battlelancer.seriesguide.api.Movie;
import com.battlelancer.seriesguide.api.SeriesGuideExtension;
import com.minovex.fs.ui.activities.ExtItemsActivity;
import com.minovex.fs.ui.activities.SearchActivity;

import dkc.video.beta_vbox.R;

import java.util.Calendar;
import timber.log.Timber;

public class SeriesGuideService extends com.battlelancer.seriesguide.api.SeriesGuideExtension {

    public SeriesGuideService() {
        super("HDVideoBox");
    }

    private void sendSearchResult(int queryId, String query) {
        Intent i = new Intent(getApplicationContext(), SearchActivity.class);
        i.putExtra("query", query);

        // The label is the search description string with the app name filled in, and the action
        // is keyed by the requested movie's TMDB id.
        Action.Builder builder = new Action.Builder(getString(R.string.seriesguide_search_description_apn, getString(R.string.app_name_mod)), queryId);
        builder.setViewIntent(i);
        publishAction(builder.build());
    }

    @Override
    protected void onRequest(int episodeTvdbId, Episode episode) {
        Timber.d("onRequest: episode %s", episode.toBundle().toString());
        // The activity receives the episode and season numbers and the show id, not the episode's
        // own TVDB id, which is used only as the action key.
        Intent i = new Intent(getApplicationContext(), ExtItemsActivity.class);
        i.putExtra("episodeNum", episode.getNumber());
        i.putExtra("seasonNum", episode.getSeason());
        i.putExtra("showTvdbId", episode.getShowTvdbId());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Action.Builder builder = new Action.Builder(getString(R.string.seriesguide_description_apn, getString(R.string.app_name_mod)), episodeTvdbId);
        builder.setViewIntent(i);
        publishAction(builder.build());
    }


    @Override
    protected void onRequest(final int movieTmdbId, Movie movie) {
        Timber.d("onRequest: movie %s", movie.toBundle().toString());
        String query = movie.getTitle();
        // For a movie titled "Heat" released in 1995 the query becomes "Heat 1995", and without a
        // release date the bare title is searched.
        if (movie.getReleaseDate() != null) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(movie.getReleaseDate());
            query += " " + Integer.toString(calendar.get(Calendar.YEAR));
        }
        sendSearchResult(movieTmdbId, query);
    }
}
