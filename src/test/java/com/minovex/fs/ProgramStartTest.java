package com.minovex.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start, as the system does it: the application class from the manifest is created,
 * then the launcher activity. Also the README's start command: it prints what ends up on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {

    @org.junit.After
    public void tearDown() throws Exception {
        AppReset.reset();
    }

    @Test
    public void launcherStartsAndLicenceRefusalEndsTheStart() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FSApp);
        // FSApp.onCreate ran: the playback tracker the screens share exists
        assertNotNull(((FSApp) RuntimeEnvironment.getApplication()).getPrefsHelper());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch);
        Throwable end = null;
        try {
            controller.setup();
        } catch (Throwable t) {
            end = t;
        }
        Activity front = controller.get();
        System.out.println("Activity in front: " + front.getClass().getName());
        System.out.println("Visible texts: " + visibleTexts(front.getWindow().getDecorView()));
        System.out.println(end == null ? "The start went on." : "The start ended with: " + end);

        // The licence checker refuses, so SplashActivity stops the start before it records the start
        // time, runs the init requests or opens the home screen
        assertTrue(end instanceof ArithmeticException);
        assertFalse(front.getSharedPreferences("ad_config", 0).contains("last_started"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
