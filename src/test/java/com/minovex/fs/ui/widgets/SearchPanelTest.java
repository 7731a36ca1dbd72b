package com.minovex.fs.ui.widgets;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.fs.LocalOnlyNetwork;
import com.lapism.searchview.ISearchItem;
import com.lapism.searchview.SearchView;
import com.minovex.fs.AppReset;
import com.minovex.fs.data.app.Suggestion;
import com.minovex.fs.source.FilmsLoader;
import com.minovex.fs.ui.activities.SearchActivity;
import com.minovex.fs.ui.activities.SearchActivityTest;
import com.minovex.fs.ui.adapters.SearchSuggestAdapter;
import com.minovex.fs.ui.adapters.SuggestionAdapter;
import com.peldavel.conf.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.search.item.SearchHistoryHelper;
import app.ui.SearchSuggestionsKt;
import dkc.video.beta_vbox.R;
import dkc.video.services.hdrezka.HdrezkaApi;
import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search panels: the TV panel types with its on-screen keyboard and shows the site's
 * suggestions and the search history; the search view's list offers history while typing.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPanelTest {
    @Rule
    public final LocalOnlyNetwork network = new LocalOnlyNetwork();

    private final List<String> typed = new ArrayList<>();
    private final List<String> submitted = new ArrayList<>();
    private MockWebServer server;
    private Application app;
    private SearchActivity host;

    @Before
    public void setUp() throws Exception {
        AppReset.freshHistory();
        server = new MockWebServer();
        server.start();
        app = RuntimeEnvironment.getApplication();
        AppConfig.putString(app, "HDREZKA_WS", server.url("/").toString());
        AppConfig.putString(app, "default_catalog", "1");
        AppConfig.putString(app, "fs_app_cat", "h");
        HdrezkaApi.init(app);
        host = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        AppReset.reset();
    }

    private SearchFrame openPanel() {
        SearchFrame frame = new SearchFrame(host);
        host.addContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.setOnQueryChangeListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return typed.add(newText);
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return submitted.add(query);
            }
        });
        return frame;
    }

    private List<ISearchItem> history(String query) throws InterruptedException {
        List<ISearchItem> found = Collections.emptyList();
        for (int i = 0; i < 200 && found.isEmpty(); i++) {
            Thread.sleep(10);
            found = SearchHistoryHelper.search(app, query).subscribeOn(Schedulers.io()).blockingGet();
        }
        return found;
    }

    private static void idle(int rows, RecyclerView.Adapter<?> adapter) throws InterruptedException {
        for (int i = 0; i < 200 && adapter.getItemCount() != rows; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tvPanelTypesWithItsOnScreenKeyboard() {
        SearchFrame frame = openPanel();
        TVKeyboardView keyboard = frame.findViewById(R.id.keyboard);
        keyboard.findViewWithTag(-901).performClick();
        for (int code : new int[]{'h', 'i', ' ', -5, 'm'})
            keyboard.findViewWithTag(code).performClick();
        assertEquals(Arrays.asList("h", "hi", "hi ", "hi", "him"), typed);
        assertEquals("him", ((TextView) frame.findViewById(R.id.search_input)).getText().toString());

        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND));
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals(Collections.singletonList("hi"), submitted);
    }

    @Test
    public void tvPanelShowsSiteSuggestionsAndHistory() throws Exception {
        server.enqueue(new MockResponse().setBody(SearchActivityTest.RESULTS));
        SearchHistoryHelper.logSearchQuery(app, "heat wave", "search");
        SearchFrame frame = openPanel();
        List<Suggestion> selected = new ArrayList<>();
        frame.setOnSuggestionSelectedListener(selected::add);

        frame.setQuery("heat");
        frame.setSuggestions(new FilmsLoader(host).getSuggestions("heat").blockingFirst());
        SuggestionAdapter adapter = (SuggestionAdapter) frame.suggestionsList.getAdapter();
        idle(4, adapter);
        assertEquals(4, adapter.getItemCount());
        assertEquals(77, adapter.getItemViewType(2));
        assertEquals(SuggestionAdapter.TYPE_SUGGESTION, adapter.getItemViewType(3));
        frame.onItemAction(null, 1, false);
        assertEquals("Heat 2", selected.get(0).getName());
        frame.onItemAction(null, 2, false);
        assertEquals(Collections.singletonList("heat"), submitted);

        frame.setSuggestionHistory(history(""));
        LinearLayout buttons = frame.findViewById(R.id.suggestsHistory);
        assertEquals("heat wave", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        assertEquals("heat wave", frame.getQuery());
    }

    @Test
    public void searchViewListOffersHistoryAndMatchingSiteSuggestionsWhileTypingAndAllSiteSuggestionsWhenEmpty() throws Exception {
        server.enqueue(new MockResponse().setBody(SearchActivityTest.RESULTS));
        SearchHistoryHelper.logSearchQuery(app, "heat wave", "search");
        SearchSuggestAdapter adapter = new SearchSuggestAdapter(host, false);
        adapter.setDefaultItems(SearchSuggestionsKt.toSearchSuggestions(new FilmsLoader(host).getSuggestions("heat").blockingFirst()));
        adapter.setHistoryItems(history("heat"));

        adapter.getFilter().filter("Heat");
        idle(2, adapter);
        assertEquals("heat wave", adapter.getItem(0).getTitle());
        assertEquals("Heat / 1995", adapter.getItem(1).getTitle());
        assertEquals(app.getString(R.string.suggest_open_youtube, "heat"), adapter.getItem(3).getTitle());

        adapter.getFilter().filter("");
        idle(2, adapter);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Heat / 1995", adapter.getItem(0).getTitle());
        assertEquals(2, adapter.getItemCount());
    }
}
