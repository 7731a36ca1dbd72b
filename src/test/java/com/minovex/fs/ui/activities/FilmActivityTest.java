package com.minovex.fs.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.minovex.fs.LocalOnlyNetwork;
import com.minovex.fs.AppReset;
import com.minovex.fs.FSApp;
import com.peldavel.conf.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.AppSettings;
import app.ui.FlagChecker;
import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;
import dkc.video.services.hdrezka.HdrezkaApi;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tapped film opens FilmActivity, which loads the film's page from its catalogue (hdrezka, served
 * locally) and shows it in the details tab; the trailer button plays the site's trailer.
 */
@RunWith(RobolectricTestRunner.class)
public class FilmActivityTest {
    @Rule
    public final LocalOnlyNetwork network = new LocalOnlyNetwork();

    static final String PAGE = "<html><head><meta property=\"og:url\" content=\"%s\"></head><body>"
            + "<div class=\"b-post__title\"><h1>Тестовый фильм</h1></div><div class=\"b-post__origtitle\">Test Film</div>"
            + "<input id=\"post_id\" value=\"77\"/><div class=\"b-post__infotable_left\"><a data-imagelightbox=\"cover\" href=\"/i/77.jpg\">p</a></div>"
            + "<div class=\"b-post__info\"><table class=\"b-post__infotable_right\"><tr><td><span class=\"b-post__info_rates imdb\"><span>7.5</span> <i>(1200)</i></span>"
            + "<span class=\"b-post__info_rates kp\"><a href=\"/help/aHR0cHMlM0ElMkYlMkZ3d3cua2lub3BvaXNrLnJ1JTJGZmlsbSUyRjMyNiUyRg==/\">КП</a></span></td></tr>"
            + "<tr><td><a href=\"/year/1999/\">1999</a></td></tr><tr><td><a href=\"/films/drama/\"><span itemprop=\"genre\">Драмы</span></a></td></tr>"
            + "<tr><td><span class=\"person-name-item\" itemprop=\"actor\"><a href=\"/person/5-ivan/\">Иван Петров</a></span></td></tr></table></div>"
            + "<div class=\"b-post__description_text\">Описание фильма.</div>"
            + "<ul id=\"translators-list\"><li class=\"b-translator__item active\" title=\"Дубляж\" data-id=\"77\" data-translator_id=\"56\" data-cdn_url=\"[720p]http://cdn.test/m720.mp4\">Дубляж</li></ul></body></html>";

    private MockWebServer server;

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    @Before
    public void setUp() throws Exception {
        AppReset.dropHttpCache();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/films/drama/77-film.html"))
                    return new MockResponse().setBody(String.format(PAGE, url("/films/drama/77-film.html")));
                if (request.getPath().startsWith("/engine/ajax/gettrailervideo.php"))
                    return new MockResponse().setBody("{\"success\":true,\"code\":\"<iframe src=\\\"https://www.youtube.com/embed/abcDEF12345\\\"></iframe>\"}");
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        androidx.work.testing.WorkManagerTestInitHelper.initializeTestWorkManager(app);
        AppConfig.putString(app, "HDREZKA_WS", url("/"));
        AppConfig.putString(app, "default_catalog", "1");
        HdrezkaApi.init(app);
        AppConfig.putBoolean(app, "pref_dnsoverhttps", false);
        AppSettings.configureDns(app, true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        AppReset.reset();
    }

    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FilmActivity open() throws InterruptedException {
        Film film = new Film();
        film.setSourceId(40);
        film.setName("Тестовый фильм");
        film.setUrl(url("/films/drama/77-film.html"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        FSApp.openFilm(home, null, film);
        Intent started = shadowOf(home).getNextStartedActivity();
        FilmActivity activity = Robolectric.buildActivity(FilmActivity.class, started).setup().get();
        waitFor(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void filmPageShowsInDetailsTab() throws Exception {
        FilmActivity activity = open();

        assertEquals("Test Film", activity.getFilm().getOriginalName());
        assertEquals("Тестовый фильм", ((TextView) activity.findViewById(R.id.details_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.details_year)).getText().toString().contains("1999"));
        assertTrue(((TextView) activity.findViewById(R.id.details_starring)).getText().toString().contains("Иван Петров"));
        assertTrue(((TextView) activity.findViewById(R.id.details_imdb)).getText().toString().contains("7"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
    }

    /** A link asking for the videos opens the movie on its videos tab; a tapped video plays in the chosen player. */
    @Test
    public void videoLinkListsTheMovieVideosAndATappedOnePlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.putBoolean(app, "asked_enable_video_sear\u0441h", true);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen"));
        AppConfig.putString(app, "default_player", "222");
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url("/films/drama/77-film.html?tab=video")));
        ExtItemsActivity ext = Robolectric.buildActivity(ExtItemsActivity.class, link).setup().get();
        FilmActivity activity = Robolectric.buildActivity(FilmActivity.class, shadowOf(ext).getNextStartedActivity()).setup().get();
        waitFor(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);

        assertEquals(1, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.awesomepager)).getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        com.minovex.fs.ui.fragments.VideosFragment videos = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof com.minovex.fs.ui.fragments.VideosFragment) videos = (com.minovex.fs.ui.fragments.VideosFragment) f;
        androidx.recyclerview.widget.RecyclerView list = videos.getView().findViewById(R.id.videos_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Дубляж", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals("com.mxtech.videoplayer.ad", started[0].getComponent().getPackageName());
        assertTrue(started[0].getDataString().startsWith("http://cdn.test/m720.mp4"));
    }

    /** With torrents allowed by the activation, the torrents tab shows when the "enable_torrents" setting is on. */
    @Test
    public void torrentsTabFollowsTheSetting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlagChecker.setActivated(app);
        androidx.viewpager.widget.ViewPager pager = open().findViewById(R.id.awesomepager);
        assertEquals(2, pager.getAdapter().getCount());

        AppConfig.putBoolean(app, "enable_torrents", true);
        pager = open().findViewById(R.id.awesomepager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.tab_torrents), pager.getAdapter().getPageTitle(2).toString());
    }

    @Test
    public void trailerButtonPlaysTheSiteTrailer() throws Exception {
        FilmActivity activity = open();

        // the videos tab may have asked first whether to search for videos
        int shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.play_trailer).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().size() > shown);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView list = com.afollestad.materialdialogs.list.DialogListExtKt.getRecyclerView((com.afollestad.materialdialogs.MaterialDialog) dialog);
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals("com.peldavel.embedviewer.WebViewerActivity", started[0].getComponent().getClassName());
        assertTrue(started[0].getDataString().startsWith("https://www.youtube.com/watch?v=abcDEF12345"));
    }

    @Test
    public void galleryPagesAndDownloadsTheCurrentImage() {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        Film film = new Film();
        film.setName("Тестовый фильм");
        film.setPoster(url("/i/cover.jpg"));
        FSApp.openImagePager(home, film, 0, java.util.Arrays.asList(url("/i/s1.jpg"), url("/i/s2.jpg")));
        Intent intent = shadowOf(home).getNextStartedActivity();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImagePagerActivity gallery = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();

        assertEquals("1/3", gallery.getSupportActionBar().getSubtitle());
        // the slideshow starts shortly after opening: full screen, system bars hidden
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
        assertTrue((gallery.pager.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        gallery.pager.setCurrentItem(2);
        assertEquals("3/3", gallery.getSupportActionBar().getSubtitle());
        shadowOf(gallery).clickMenuItem(R.id.file_menu_download);
        android.app.DownloadManager dm = (android.app.DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals(url("/i/s2.jpg"), request.getUri().toString());
    }

    @Test
    public void relatedFilmsShowTheGivenFilms() {
        Film film = new Film();
        film.setName("Тестовый фильм");
        java.util.ArrayList<Film> films = new java.util.ArrayList<>();
        for (String name : new String[]{"Первый", "Второй"}) {
            Film f = new Film();
            f.setName(name);
            f.setUrl(url("/films/" + name + ".html"));
            films.add(f);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelatedFilms.class);
        intent.putExtra("films", films);
        intent.putExtra("title", "Похожие");
        intent.putExtra("item", film);
        RelatedFilms related = Robolectric.buildActivity(RelatedFilms.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Похожие", related.getSupportActionBar().getSubtitle());
        android.widget.AbsListView list = related.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent open = shadowOf(related).getNextStartedActivity();
        assertEquals(FilmActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Второй", ((Film) open.getSerializableExtra("item")).getName());
    }

    @Test
    public void kinopoiskLinkOpensTheFilmItNames() throws Exception {
        FilmActivity loaded = open();
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.kinopoisk.ru/film/326/"));

        ExtItemsActivity ext = Robolectric.buildActivity(ExtItemsActivity.class, link).setup().get();

        Intent open = shadowOf(ext).getNextStartedActivity();
        assertEquals(FilmActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(loaded.getFilm().getUrl(), open.getStringExtra("itemUrl"));
        assertTrue(ext.isFinishing());
    }

    @Test
    public void menuAddsToFavoritesAndSharesTheLink() throws Exception {
        FilmActivity activity = open();

        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        assertTrue(new com.minovex.fs.database.FavoritesDao(activity).getSections(activity.getFilm()).contains("favorites"));

        // the system's share sheet
        android.content.ComponentName chooser = new android.content.ComponentName("android", "com.android.internal.app.ChooserActivity");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getFilm().getUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
