package app.search.item;

import android.app.Application;

import com.minovex.fs.AppReset;
import com.lapism.searchview.ISearchItem;
import com.peldavel.conf.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dkc.video.hdbox.data.local.AppInfoDatabase;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;

/**
 * What the search history offers for a typed text: prefix matches first, then other matches, each
 * text once and at most five, the rest filled from the default suggestions; an empty text offers
 * the newest queries, a repeated query counting as new.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchHistoryTest {
    private Application app;
    private SearchQueryDao dao;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppReset.freshHistory();
        dao = AppInfoDatabase.getInstance(app).searchQueryDao();
    }

    private void log(String... queries) throws InterruptedException {
        for (String q : queries) {
            dao.insertAll(new SearchQuery(q)).subscribeOn(Schedulers.io()).blockingAwait();
            Thread.sleep(2);
        }
    }

    private List<String> offered(String text) {
        List<String> titles = new ArrayList<>();
        for (ISearchItem item : SearchHistoryHelper.search(app, text).subscribeOn(Schedulers.io()).blockingGet())
            titles.add(item.getTitle());
        return titles;
    }

    @Test
    public void prefixMatchesComeFirstOnceEachThenDefaultSuggestionsFillToFive() throws Exception {
        AdConfig.setDefaultSuggestions(app, "Dune, ");
        log("cab", "abd", "xab", "ABC ", "zzz");
        assertEquals(Arrays.asList("abc", "abd", "xab", "cab", "Dune"), offered("ab"));
    }

    @Test
    public void emptyTextOffersFiveNewestAndRepeatCountsAsNew() throws Exception {
        log("a1", "a2", "a3", "a4", "a5", "a6", "A2");
        assertEquals(Arrays.asList("a2", "a6", "a5", "a4", "a3"), offered(""));
        dao.trimTo(3).subscribeOn(Schedulers.io()).blockingAwait();
        assertEquals(Arrays.asList("a2", "a6", "a5"), offered(""));
    }
}
