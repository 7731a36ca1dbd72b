package com.minovex.fs.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.viewpager.widget.ViewPager;

import com.minovex.fs.AppReset;
import com.minovex.fs.FSApp;
import com.minovex.fs.LocalOnlyNetwork;
import com.minovex.fs.database.FavoritesDao;
import com.minovex.fs.ui.activities.BookmarksActivity;
import com.minovex.fs.ui.activities.FilmActivity;
import com.minovex.fs.ui.activities.ImagePagerActivity;
import com.minovex.fs.ui.activities.SearchActivity;
import com.minovex.fs.ui.activities.SplashActivity;
import com.minovex.fs.ui.prefs.AboutActivity;
import com.minovex.fs.ui.prefs.SettingsActivity;
import com.peldavel.conf.AppConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ways in from the start screen on a phone of 360 by 740 dp, drawn with native graphics and
 * followed by touches: each touched control has a size, lies on the screen and is the one that a
 * touch at its centre reaches, above every other window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneWalkTest {
    @Rule
    public final LocalOnlyNetwork network = new LocalOnlyNetwork();

    @After
    public void tearDown() throws Exception {
        AppReset.reset();
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
    }

    /** Runs the main looper frame by frame, drawing, so that animations such as the drawer's end. */
    private static void settle(View root) throws InterruptedException {
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    private static boolean contains(View v, float x, float y) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return x >= at[0] && x < at[0] + v.getWidth() && y >= at[1] && y < at[1] + v.getHeight();
    }

    /** The view that a touch at x, y reaches first: the topmost shown child containing it, all the way down. */
    private static boolean reaches(View from, View target, float x, float y) {
        while (from != target) {
            if (!(from instanceof ViewGroup)) return false;
            View next = null;
            for (int i = ((ViewGroup) from).getChildCount() - 1; i >= 0 && next == null; i--) {
                View child = ((ViewGroup) from).getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && contains(child, x, y)) next = child;
            }
            if (next == null) return false;
            from = next;
        }
        return true;
    }

    private static void tap(View v) throws Exception {
        String name = v.getClass().getSimpleName() + (v.getId() == View.NO_ID ? "" : " " + v.getResources().getResourceEntryName(v.getId()));
        assertTrue(name + " is hidden", v.isShown());
        assertTrue(name + " has no size", v.getWidth() > 0 && v.getHeight() > 0);
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        DisplayMetrics screen = v.getResources().getDisplayMetrics();
        assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= screen.widthPixels && at[1] + v.getHeight() <= screen.heightPixels);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        Activity owner = owner(root);
        List<View> windows = windows();
        // an activity's own window lies under its dialogs and menus; those lie in the order shown
        View main = owner.getWindow().getDecorView();
        for (View above : windows)
            if (above != root && above != main && owner(above) == owner && (root == main || windows.indexOf(above) > windows.indexOf(root)))
                assertFalse(name + " is under another window", above.isShown() && contains(above, x, y));
        assertTrue(name + " is covered", reaches(root, v, x, y));
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - origin[0], y - origin[1], 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - origin[0], y - origin[1], 0));
        settle(root);
    }

    /** The shown view with the text on the screen, once it is there. */
    private static View text(View root, String text) throws Exception {
        for (int i = 0; i < 20; i++) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                int[] at = new int[2];
                v.getLocationOnScreen(at);
                // a pager keeps its other pages beside the screen
                if (v.isShown() && at[0] >= 0 && at[0] < v.getResources().getDisplayMetrics().widthPixels) return v;
            }
            settle(root.getRootView());
        }
        throw new AssertionError("no '" + text + "' on screen");
    }

    private static Activity owner(View window) throws Exception {
        Context context = window.getContext();
        if (window.getClass().getSimpleName().equals("DecorView")) {
            Field phoneWindow = window.getClass().getDeclaredField("mWindow");
            phoneWindow.setAccessible(true);
            context = ((Window) phoneWindow.get(window)).getContext();
        }
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The window shown last over the activity, a dialog or a menu, once it is there. */
    private static View dialog(Activity activity) throws Exception {
        for (int i = 0; i < 20; i++) {
            View last = null;
            for (View window : windows())
                if (owner(window) == activity && window != activity.getWindow().getDecorView() && window.isShown()) last = window;
            if (last != null) return last;
            settle(activity.getWindow().getDecorView());
        }
        throw new AssertionError("no dialog over " + activity);
    }

    private static <T extends Activity> T opened(Activity from, Class<T> expected) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, started).setup().visible().get();
        settle(screen.getWindow().getDecorView());
        return screen;
    }

    @Test
    public void waysInFromTheStartScreenAreReachedByTouch() throws Exception {
        Film heat = new Film();
        heat.setId("http://127.0.0.1/films/10-heat.html");
        heat.setUrl(heat.getId());
        heat.setName("Heat");
        heat.setYear("1995");
        heat.setPoster("http://127.0.0.1/p/10.jpg");
        heat.setSourceId(6);
        new FavoritesDao(RuntimeEnvironment.getApplication()).addFavorite(heat, "favorites", "films");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        FSApp.openHome(splash, 10, false, true);
        BookmarksActivity home = opened(splash, BookmarksActivity.class);

        // first start: the terms of use, then the drawer is open
        tap(text(dialog(home), "OK"));
        tap(text(home.findViewById(R.id.drawer_list), "Favorites"));
        ViewPager pages = home.findViewById(R.id.awesomepager);
        tap(text(home.findViewById(R.id.tabs), "Films"));
        assertEquals(1, pages.getCurrentItem());
        tap(text(pages, "Heat"));
        FilmActivity film = opened(home, FilmActivity.class);
        tap(text(dialog(film), "Cancel"));
        tap(film.findViewById(R.id.poster));
        opened(film, ImagePagerActivity.class);
        tap(text(film.findViewById(R.id.tabs), "Videos"));
        assertEquals(1, ((ViewPager) film.findViewById(R.id.awesomepager)).getCurrentItem());

        ArrayList<View> more = new ArrayList<>();
        home.findViewById(R.id.toolbar).findViewsWithText(more, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tap(more.get(0));
        tap(text(dialog(home), "Sort"));
        tap(text(dialog(home), "Year"));
        assertEquals("3", AppConfig.getString(home, "fsfavs_sort_order", ""));
        tap(home.findViewById(R.id.menu_search));
        opened(home, SearchActivity.class);
        View drawerButton = ((ViewGroup) home.findViewById(R.id.toolbar)).getChildAt(1);
        tap(drawerButton);
        tap(text(home.findViewById(R.id.drawer_list), "Settings"));
        SettingsActivity settings = opened(home, SettingsActivity.class);
        tap(text(settings.getWindow().getDecorView(), "Video"));
        text(settings.getWindow().getDecorView(), "Video search");
        tap(drawerButton);
        tap(text(home.findViewById(R.id.drawer_list), "About"));
        opened(home, AboutActivity.class);
    }
}
