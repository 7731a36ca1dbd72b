package com.minovex.fs.sg;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.battlelancer.seriesguide.api.SeriesGuideExtension;
import com.minovex.fs.ui.activities.ExtItemsActivity;
import com.minovex.fs.ui.activities.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * SeriesGuide asks the extension about the episode or movie it shows and gets back an action that
 * opens it in this app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SeriesGuideServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName subscriber = new ComponentName("com.battlelancer.seriesguide", "sg.Receiver");

    private Intent ask(String extra, Bundle entity, int id) throws Exception {
        Intent request = new Intent(SeriesGuideExtension.ACTION_UPDATE)
                .putExtra(SeriesGuideExtension.EXTRA_SUBSCRIBER_COMPONENT, subscriber)
                .putExtra(SeriesGuideExtension.EXTRA_ENTITY_IDENTIFIER, id)
                .putExtra(extra, entity);
        Robolectric.buildIntentService(SeriesGuideService.class, request).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent reply = sent.get(sent.size() - 1);
        assertEquals(subscriber, reply.getComponent());
        Bundle action = reply.getBundleExtra(SeriesGuideExtension.EXTRA_ACTION);
        assertEquals(id, action.getInt("entityIdentifier"));
        return Intent.parseUri(action.getString("viewIntent"), Intent.URI_INTENT_SCHEME);
    }

    @Test
    public void episodeActionOpensTheEpisodeHere() throws Exception {
        Bundle episode = new Bundle();
        episode.putInt("number", 4);
        episode.putInt("season", 2);
        episode.putInt("showTvdbId", 81189);
        Intent open = ask(SeriesGuideExtension.EXTRA_EPISODE, episode, 555);
        assertEquals(ExtItemsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getIntExtra("episodeNum", 0));
        assertEquals(2, open.getIntExtra("seasonNum", 0));
        assertEquals(81189, open.getIntExtra("showTvdbId", 0));
    }

    @Test
    public void movieActionSearchesTitleAndYear() throws Exception {
        Calendar released = Calendar.getInstance();
        released.set(1995, Calendar.JUNE, 15);
        Bundle movie = new Bundle();
        movie.putString("title", "Heat");
        movie.putLong("releaseDate", released.getTimeInMillis());
        Intent open = ask(SeriesGuideExtension.EXTRA_MOVIE, movie, 949);
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Heat 1995", open.getStringExtra("query"));

        movie.remove("releaseDate");
        assertEquals("Heat", ask(SeriesGuideExtension.EXTRA_MOVIE, movie, 949).getStringExtra("query"));
    }
}
