package com.minovex.fs.ui.activities;

import android.app.Application;
import android.app.SearchManager;
import android.app.Activity;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;

import com.minovex.fs.LocalOnlyNetwork;
import com.minovex.fs.AppReset;
import com.minovex.fs.FSApp;
import com.minovex.fs.ui.fragments.SearchFragment;
import com.peldavel.conf.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dkc.video.beta_vbox.R;
import app.search.item.SearchHistoryHelper;
import com.lapism.searchview.ISearchItem;
import dkc.video.services.hdrezka.HdrezkaApi;
import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen: a query from the search extras lists the catalogue's matching films (hdrezka,
 * served locally) and a tapped film opens the film screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchActivityTest.ManifestSearchables.class)
public class SearchActivityTest {
    @Rule
    public final LocalOnlyNetwork network = new LocalOnlyNetwork();

    public static final String RESULTS = "<div class=\"b-content__inline_items\">\n"
            + "<div class=\"b-content__inline_item\" data-id=\"77\"><div class=\"b-content__inline_item-link\">"
            + "<a href=\"/films/drama/77-heat.html\">Heat</a><div>1995, USA, Drama</div></div></div>"
            + "<div class=\"b-content__inline_item\" data-id=\"78\"><div class=\"b-content__inline_item-link\">"
            + "<a href=\"/films/drama/78-heat-2.html\">Heat 2</a><div>2026, USA, Drama</div></div></div>\n"
            + "<div class=\"b-navigation\"></div>\n";

    /**
     * The system's search service reads an activity's searchable xml from the manifest (through
     * its android.app.searchable meta-data), as SearchManagerService does.
     */
    @Implements(SearchManager.class)
    public static class ManifestSearchables {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            ActivityInfo info = app.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA);
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ReflectionHelpers.ClassParameter.from(Context.class, app),
                    ReflectionHelpers.ClassParameter.from(ActivityInfo.class, info),
                    ReflectionHelpers.ClassParameter.from(int.class, 0));
        }
    }

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        AppReset.freshHistory();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/search/"))
                    return new MockResponse().setBody(RESULTS);
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.putString(app, "HDREZKA_WS", server.url("/").toString());
        AppConfig.putString(app, "default_catalog", "1");
        AppConfig.putString(app, "fs_app_cat", "h");
        HdrezkaApi.init(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        AppReset.reset();
    }

    static AbsListView waitForList(SearchActivity activity) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment fragment = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.detailsContainer);
        for (int i = 0; i < 200 && (fragment.getListView() == null || fragment.getListView().getCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment.getListView();
    }

    @Test
    public void typedQueryListsFilmsAndTappedFilmOpens() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        FSApp.openSearch(home);
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // the search UI sends the typed query to the searchable activity
        screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "heat"));
        SearchActivity activity = screen.get();
        AbsListView list = waitForList(activity);

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("heat", request.getRequestUrl().queryParameter("q"));
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilmActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/films/drama/78-heat-2.html", started.getStringExtra("itemUrl"));
    }

    @Test
    public void voiceModeStartsRecogniserAndSearchesWhatWasSaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName recogniser = new ComponentName("com.example.voice", "com.example.voice.Recogniser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(recogniser);
        IntentFilter filter = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(recogniser, filter);

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra("mode", "voice")).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        assertEquals(4000, asked.requestCode);
        assertEquals(app.getString(R.string.search_hint), asked.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));

        ArrayList<String> said = new ArrayList<>(Collections.singletonList("heat"));
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
        assertEquals(2, waitForList(activity).getCount());
        assertEquals("heat", server.takeRequest(1, TimeUnit.SECONDS).getRequestUrl().queryParameter("q"));
    }

    @Test
    public void hdvbLinkSearchesItsQueryAndEmptyQuerySearchesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("hdvb://search?q=heat"))).setup().get();
        assertEquals(2, waitForList(activity).getCount());

        activity = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra(SearchManager.QUERY, "")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.detailsContainer));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void systemSearchAsksSuggestionsProviderAndPickedRowOpensFilm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SearchManager manager = (SearchManager) app.getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchable = manager.getSearchableInfo(new ComponentName(app, SearchActivity.class));
        Cursor rows = ReflectionHelpers.callInstanceMethod(manager, "getSuggestions",
                ReflectionHelpers.ClassParameter.from(SearchableInfo.class, searchable),
                ReflectionHelpers.ClassParameter.from(String.class, "heat"),
                ReflectionHelpers.ClassParameter.from(int.class, 10));
        assertEquals(2, rows.getCount());
        // an outside caller (the TV's global search) gets the matched title's year and the download-source tag
        rows.moveToPosition(0);
        assertEquals("1995 / Drama", rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)));
        assertEquals("LSRC_DL", rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
        rows.moveToPosition(1);
        assertEquals("LSRC_SRCH", rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
        assertEquals("Heat 2", rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        String data = rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
        assertEquals("/films/drama/78-heat-2.html", Uri.parse(data).getPath());

        // the search UI sends a picked row's action to the searchable activity
        Intent picked = new Intent(rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)), Uri.parse(data))
                .setComponent(searchable.getSearchActivity())
                .putExtra(SearchManager.EXTRA_DATA_KEY, rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
        rows.close();
        assertNull(app.getContentResolver().query(Uri.parse("content://" + searchable.getSuggestAuthority() + "/search_suggest_query"),
                null, searchable.getSuggestSelection(), new String[]{""}, null));
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, picked).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilmActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(data, started.getStringExtra("itemUrl"));
        assertEquals(picked.getStringExtra(SearchManager.EXTRA_DATA_KEY), started.getStringExtra(SearchManager.EXTRA_DATA_KEY));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchedQueryIsKeptInHistoryAndOfferedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)
                .putExtra(SearchManager.QUERY, " Heat Wave")).setup();
        List<ISearchItem> offered = Collections.emptyList();
        for (int i = 0; i < 200 && offered.isEmpty(); i++) {
            Thread.sleep(10);
            offered = SearchHistoryHelper.search(app, "wave").subscribeOn(Schedulers.io()).blockingGet();
        }
        assertEquals("heat wave", offered.get(0).getTitle());
        assertEquals("heat wave", SearchHistoryHelper.search(app, "").subscribeOn(Schedulers.io()).blockingGet().get(0).getTitle());
    }
}
