package com.minovex.fs.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.minovex.fs.FSApp;
import com.minovex.fs.LocalOnlyNetwork;
import com.minovex.fs.AppReset;
import com.minovex.fs.source.CatalogHelper;
import com.minovex.fs.source.DataSourceFactory;
import com.minovex.fs.source.KinopoiskSource;
import com.minovex.fs.ui.fragments.BaseCatalogFragment;
import com.minovex.fs.ui.fragments.FilmFilterFragment;
import com.minovex.fs.ui.fragments.FxFilmsFragment;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.PosterManager;
import com.peldavel.conf.AppConfig;
import com.peldavel.load.AdSlotProvider;
import com.my.target.ads.MyTargetView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import androidx.appcompat.app.AlertDialog;

import com.minovex.fs.util.YearUtils;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.cache.MemoryCache;
import dkc.video.beta_vbox.R;
import dkc.video.services.entities.FilmRef;
import dkc.video.services.filmix.model.vidapi.FXVidLogin;
import dkc.video.services.hdrezka.HdrezkaApi;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static app.settings.AppSettings.configureDns;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The catalogue screen: a category of the chosen catalogue lists its films page by page from the
 * site (served locally), the chosen sort and filters decide what the site is asked for, and a
 * tapped film opens the film screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogScreenTest {
    @Rule
    public final LocalOnlyNetwork network = new LocalOnlyNetwork();

    static String rezkaPage(int first, boolean more) {
        StringBuilder sb = new StringBuilder("<div class=\"b-content__inline_items\">\n");
        for (int i = first; i < first + 30; i++)
            sb.append("<div class=\"b-content__inline_item\" data-id=\"").append(i).append("\"><div class=\"b-content__inline_item-cover\"><img src=\"/p/").append(i).append(".jpg\"></div>")
                    .append("<div class=\"b-content__inline_item-link\">")
                    .append("<a href=\"/films/drama/").append(i).append("-film.html\">Film ").append(i).append("</a><div>2001, USA, Drama</div></div></div>");
        sb.append("</div>\n<div class=\"b-navigation\">");
        if (more) sb.append("<a href=\"/films/page/2/\"><span class=\"b-navigation__next\"></span></a>");
        return sb.append("</div>\n").toString();
    }

    private MockWebServer server;
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private final List<okhttp3.Headers> posterHeaders = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/p/")) {
                    posterHeaders.add(request.getHeaders());
                    return new MockResponse().setResponseCode(404);
                }
                paths.add(request.getPath());
                if (request.getPath().startsWith("/partner_api/request_token"))
                    return new MockResponse().setBody("{\"token\":\"t2\"}");
                if (request.getPath().startsWith("/partner_api/list"))
                    return new MockResponse().setBody("{\"has_next_page\":false,\"items\":[{\"id\":\"501\",\"title\":\"Fx Film\","
                            + "\"year\":\"2020\",\"category\":\"s0\",\"poster\":\"/p/501.jpg\"},{\"id\":\"502\",\"title\":\"No year\"}]}");
                if (request.getPath().startsWith("/films/") || request.getPath().startsWith("/country/"))
                    return new MockResponse().setBody(rezkaPage(request.getPath().contains("/page/2/") ? 31 : 1,
                            !request.getPath().contains("/page/2/")));
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        AppConfig.putString(app, "HDREZKA_WS", server.url("/").toString());
        AppConfig.putString(app, "default_catalog", "1");
        AppConfig.putString(app, "fs_app_cat", "h");
        HdrezkaApi.init(app);
        AppSettings.setItemsSort(app, "new");
        // posters and names stay local: no image proxy, no DNS over HTTPS
        AppConfig.putBoolean(app, "APP_FX_IMG_PXY", false);
        PosterManager.Companion.getInstance(app).loadSettings(app);
        AppConfig.putBoolean(app, "pref_dnsoverhttps", false);
        configureDns(app, false);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        FXVidLogin.Companion.setAuthToken("");
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        AppReset.reset();
    }

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static AbsListView waitForList(BaseCatalogFragment fragment, int count) throws InterruptedException {
        waitUntil(() -> fragment.getListView() != null && fragment.getListView().getCount() >= count);
        return fragment.getListView();
    }

    private static void scrollToEnd(AbsListView list) {
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void waitForRequests(int count) throws InterruptedException {
        waitUntil(() -> paths.size() >= count);
    }

    private FilteredFilmsActivity open(int category, ArrayList<FilmRef> filters) {
        Intent intent = new Intent(app, FilteredFilmsActivity.class).putExtra("category", category).putExtra("filters", filters);
        return Robolectric.buildActivity(FilteredFilmsActivity.class, intent).setup().get();
    }

    @Test
    public void rezkaCategoryListsFilmsPageByPageAndTappedFilmOpens() throws Exception {
        FilteredFilmsActivity activity = open(1, new ArrayList<>());
        BaseCatalogFragment fragment = (BaseCatalogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.detailsContainer);
        assertTrue(fragment instanceof FilmFilterFragment);
        AbsListView list = waitForList(fragment, 30);
        assertEquals(30, list.getCount());
        assertEquals("/films/page/1/?filter=last", paths.get(0));
        // posters come through Glide's client with the app's headers
        waitUntil(() -> !posterHeaders.isEmpty());
        assertEquals("*/*", posterHeaders.get(0).get("Accept"));

        // page 2 is asked for once the list is scrolled to its end, and page 2 links to no further page
        assertEquals(1, paths.size());
        scrollToEnd(list);
        waitForList(fragment, 60);
        assertEquals(60, list.getCount());
        assertEquals("/films/page/2/?filter=last", paths.get(1));
        scrollToEnd(list);
        assertEquals(2, paths.size());

        list.performItemClick(null, 59, 59);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilmActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("itemUrl").endsWith("/films/drama/60-film.html"));
    }

    @Test
    public void sortMenuChangesTheOrderAskedForAndAFilterOpensTheFilteredScreen() throws Exception {
        FilteredFilmsActivity activity = open(1, new ArrayList<>());
        BaseCatalogFragment fragment = (BaseCatalogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.detailsContainer);
        waitForList(fragment, 2);

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_sort_popular));
        waitForRequests(2);
        assertEquals("/films/page/1/?filter=popular", paths.get(paths.size() - 1));
        assertEquals("popularity", AppSettings.getItemsSort(app));

        Intent next = pick(activity, R.id.menu_filter_years, 1);
        assertEquals(FilteredFilmsActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<FilmRef> filters = (ArrayList<FilmRef>) next.getSerializableExtra("filters");
        String year = Integer.toString(YearUtils.getCurrentYear() - 1);
        assertEquals(year, filters.get(0).getKey());

        FilteredFilmsActivity filtered = Robolectric.buildActivity(FilteredFilmsActivity.class, next).setup().get();
        waitForList((BaseCatalogFragment) filtered.getSupportFragmentManager().findFragmentById(R.id.detailsContainer), 2);
        assertEquals("/films/best/" + year + "/page/1/", paths.get(2));
    }

    @Test
    public void bannerSlotAsksTheAdStandInAndTheScreenGoesOnWithoutAnAd() throws Exception {
        AdSlotProvider.setActive(app, 1, "target", true);
        AdSlotProvider.setUnitId(app, 2, "target", "1234");
        ActivityController<FilteredFilmsActivity> controller = Robolectric.buildActivity(FilteredFilmsActivity.class,
                new Intent(app, FilteredFilmsActivity.class).putExtra("category", 1).putExtra("filters", new ArrayList<FilmRef>())).create().start();
        RelativeLayout slot = controller.get().findViewById(R.id.adview);
        List<View> added = new ArrayList<>();
        slot.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        controller.resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(added.get(0) instanceof MyTargetView);
        // no ad came: the network's view is gone and the films still list
        for (int i = 0; i < slot.getChildCount(); i++)
            assertFalse(slot.getChildAt(i) instanceof MyTargetView);
        assertEquals(30, waitForList((BaseCatalogFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.detailsContainer), 30).getCount());
    }

    /** Waits for the snackbar to tell the given text and returns its action button. */
    private View snackbar(FilteredFilmsActivity activity, int text) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        waitUntil(() -> decor.findViewById(R.id.snackbar_text) != null
                && app.getString(text).equals(((TextView) decor.findViewById(R.id.snackbar_text)).getText().toString()));
        assertEquals(app.getString(text), ((TextView) decor.findViewById(R.id.snackbar_text)).getText().toString());
        return decor.findViewById(R.id.snackbar_action);
    }

    @Test
    public void emptyCategoryRetriesThenSwitchesToTheOtherCatalogue() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        AppConfig.putString(app, "fs_app_cat", "fh");
        FilteredFilmsActivity activity = open(2, new ArrayList<>());
        View retry = snackbar(activity, R.string.catalog_empty_warning);
        assertEquals("/series/page/1/?filter=last", paths.get(0));
        // the first empty result also starts a check of the site
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("SiteAvailabilityTestWorker").get().size());
        retry.performClick();
        snackbar(activity, R.string.catalog_access_warning).performClick();
        assertEquals(2, CatalogHelper.getCatalogId(app));
    }

    @Test
    public void filmixCategoryAsksThePartnerListWithSortAndFilters() throws Exception {
        AppConfig.putString(app, "default_catalog", "2");
        AppConfig.putString(app, "fs_app_cat", "f");
        AppConfig.putString(app, "FILMIX_WS", server.url("/").toString());
        AppConfig.putString(app, "app_url_fxpapi", server.url("/").toString());
        AppSettings.setItemsSort(app, "rating");
        MemoryCache.getInstance().put("list", "of the account before", 60000);
        ArrayList<FilmRef> filters = new ArrayList<>();
        filters.add(ref("year", "2020"));
        filters.add(ref("quality", "qh"));
        FilteredFilmsActivity activity = open(1, filters);
        BaseCatalogFragment fragment = (BaseCatalogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.detailsContainer);
        assertTrue(fragment instanceof FxFilmsFragment);
        AbsListView list = waitForList(fragment, 1);
        assertTrue(paths.toString(), paths.contains("/partner_api/list?year=2020&category=s0&sort=rating&quality=1080&page=0"));
        // the sign-in brought a new token, so what was cached for the one before is gone
        assertEquals("t2", FXVidLogin.Companion.getInstance().getAuthToken());
        assertNull(MemoryCache.getInstance().get("list"));
        // an entry without a year is dropped
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilmActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("itemUrl").endsWith("/filmy/501-film.html"));
    }

    private static FilmRef ref(String type, String key) {
        FilmRef ref = new FilmRef(key, key);
        ref.setType(type);
        return ref;
    }

    private Intent pick(FilteredFilmsActivity activity, int menuId, int row) {
        assertTrue(shadowOf(activity).clickMenuItem(menuId));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rezkaCountryFilterReplacesTheOthersAndAsksTheCountryList() throws Exception {
        ArrayList<FilmRef> filters = new ArrayList<>();
        filters.add(ref("year", "2010"));
        filters.add(ref("genre", "drama"));
        FilteredFilmsActivity activity = open(1, filters);
        waitForRequests(1);
        assertEquals("/films/best/drama/2010/page/1/", paths.get(0));

        Intent next = pick(activity, R.id.menu_filter_made, 0);
        // the list is titled with what it filters
        android.widget.TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(app.getString(R.string.menu_filter_made), title.getText().toString());
        ArrayList<FilmRef> picked = (ArrayList<FilmRef>) next.getSerializableExtra("filters");
        assertEquals(1, picked.size());
        assertEquals("country", picked.get(0).getType());
        Robolectric.buildActivity(FilteredFilmsActivity.class, next).setup();
        waitForRequests(2);
        assertTrue(paths.get(1), server.url(paths.get(1)).encodedPath().startsWith("/country/"));
        assertEquals(picked.get(0).getKey(), server.url(paths.get(1)).pathSegments().get(1));
    }

    @Test
    public void rezkaGenreFilterListsTheGenresAndAPickedGenreIsAskedFor() throws Exception {
        FilteredFilmsActivity activity = open(1, new ArrayList<>());
        waitForRequests(1);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_filter_genres));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Drama", dialog.getListView().getAdapter().getItem(6).toString());
        dialog.getListView().performItemClick(null, 6, 6);
        Robolectric.buildActivity(FilteredFilmsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        waitForRequests(2);
        assertEquals("/films/drama/page/1/?filter=last", paths.get(1));
    }

    @Test
    public void filmixAnyQualityDropsOnlyTheQualityFilter() throws Exception {
        AppConfig.putString(app, "default_catalog", "2");
        AppConfig.putString(app, "fs_app_cat", "f");
        AppConfig.putString(app, "app_url_fxpapi", server.url("/").toString());
        ArrayList<FilmRef> filters = new ArrayList<>();
        filters.add(ref("year", "2020"));
        filters.add(ref("quality", "qh"));
        FilteredFilmsActivity activity = open(1, filters);
        waitForRequests(1);

        ArrayList<FilmRef> picked = (ArrayList<FilmRef>) pick(activity, R.id.menu_filter_fx_quality, 0).getSerializableExtra("filters");
        assertEquals(1, picked.size());
        assertEquals("2020", picked.get(0).getKey());
    }

    @Test
    public void catalogueFallsBackToTheOneTheSettingsOffer() {
        AppConfig.putString(app, "fs_app_cat", "f");
        assertEquals(2, CatalogHelper.getCatalogId(app));
        assertTrue(CatalogHelper.getCatalogProvider(app) instanceof FxFilmsFragment);
        AppConfig.putString(app, "fs_app_cat", "fh");
        AppConfig.putString(app, "default_catalog", "");
        AppConfig.putString(app, "app_def_cat", "h");
        assertEquals(1, CatalogHelper.getCatalogId(app));
        // catalogue 3 has films from kinopoisk but no catalogue screen
        AppConfig.putString(app, "fs_app_cat", "k");
        AppConfig.putString(app, "app_def_cat", "t");
        assertTrue(DataSourceFactory.getSource(app) instanceof KinopoiskSource);
        assertEquals(null, CatalogHelper.getCatalogProvider(app));
    }

    @Test
    public void homeDrawerListsTheCatalogueCategoriesAndTheLicenceCheckStopsTheScreen() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class));
        try {
            controller.create();
            fail("the licence checker refuses, so the home screen must not come up");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        // what ran before the check: the drawer holds the hdrezka catalogue's categories
        ListView drawer = controller.get().findViewById(R.id.drawer_list);
        BaseNavDrawerActivity.DrawerItem item = (BaseNavDrawerActivity.DrawerItem) drawer.getAdapter().getItem(4);
        assertEquals("ACTION_CATEGORIES_3", item.getAction());

        drawer.performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.detailsContainer);
        assertTrue(shown instanceof FilmFilterFragment);
        assertEquals(3, shown.getArguments().getInt("categoryId"));
        assertEquals(3, AppConfig.getInt(app, "last_home_cat", -1));
    }

    /** Bookmarks as the start screen: the first back only says to press again, the second leaves. */
    @Test
    public void homeScreenLeavesOnlyOnTheSecondBack() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        FSApp.openHome(splash, 10, false, true);
        BookmarksActivity home = Robolectric.buildActivity(BookmarksActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        home.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(app.getString(R.string.press_back), ShadowToast.getTextOfLatestToast());
        home.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(home.isFinishing());
    }
}
