package dkc.video.hdbox.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.preference.PreferenceFragmentCompat;

import com.minovex.fs.LocalOnlyNetwork;
import com.minovex.fs.AppReset;
import com.minovex.fs.ui.activities.CatalogScreenTest;
import com.peldavel.conf.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import dkc.video.beta_vbox.R;
import dkc.video.hdbox.profiles.ui.LoginActivity;
import dkc.video.hdbox.profiles.ui.ProfilesActivity;
import dkc.video.services.hdrezka.HdrezkaApi;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Adding a site profile from the profiles screen: the login screen signs in to the site (HDrezka,
 * served locally), stores the account only when the site accepts it, and the list then shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    @Rule
    public final LocalOnlyNetwork network = new LocalOnlyNetwork();

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        AppConfig.putString(RuntimeEnvironment.getApplication(), "HDREZKA_WS", server.url("/").toString());
        HdrezkaApi.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        AppReset.reset();
    }

    private static PreferenceFragmentCompat screen(ProfilesActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void addedProfileIsStoredAndShown() throws Exception {
        ProfilesActivity profiles = Robolectric.buildActivity(ProfilesActivity.class).setup().get();
        // No profile yet: only the "add" entries
        assertNull(screen(profiles).findPreference("pref_rezka_profile_title"));
        screen(profiles).findPreference("pref_rezka_profile_add").performClick();
        ShadowActivity.IntentForResult login = shadowOf(profiles).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("viewer@example.org");
        // Without a password nothing is stored
        form.getChildAt(2).performClick();
        assertNull(ProfileManager.getProfile(activity, 40));
        EditText password = (EditText) form.getChildAt(1);
        password.setText("wrong");
        // The site refuses: its message is shown and nothing is stored
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"message\":\"<b>Wrong password</b>\"}"));
        form.getChildAt(2).performClick();
        CatalogScreenTest.waitUntil(form.getChildAt(2)::isEnabled);
        assertEquals("Wrong password", password.getError().toString());
        assertNull(ProfileManager.getProfile(activity, 40));
        assertFalse(activity.isFinishing());

        password.setText("secret");
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"message\":\"\"}"));
        server.enqueue(new MockResponse().setBody("<meta property=\"og:title\" content=\"viewer\">"
                + "<input id=\"member_user_id\" value=\"1234\"><input id=\"email\" value=\"viewer@example.org\">"));
        form.getChildAt(2).performClick();
        CatalogScreenTest.waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1234", ProfileManager.getProfile(activity, 40).getUid());
        assertEquals(40, shadowOf(activity).getResultIntent().getIntExtra("extra_profile_type", -1));

        shadowOf(profiles).receiveResult(login.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        Intent back = shadowOf(profiles).getNextStartedActivity();
        ProfilesActivity reopened = Robolectric.buildActivity(ProfilesActivity.class, back).setup().get();
        assertEquals("viewer@example.org", screen(reopened).findPreference("pref_rezka_profile_un").getTitle().toString());
        assertNull(screen(reopened).findPreference("pref_rezka_profile_add"));

        // Removing it from the list forgets it
        screen(reopened).findPreference("pref_rezka_profile_del").performClick();
        assertNull(ProfileManager.getProfile(reopened, 40));
    }
}
