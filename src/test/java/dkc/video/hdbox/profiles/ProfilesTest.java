package dkc.video.hdbox.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.preference.PreferenceFragmentCompat;

import com.minovex.fs.AppReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import dkc.video.beta_vbox.R;
import dkc.video.hdbox.profiles.ui.LoginActivity;
import dkc.video.hdbox.profiles.ui.ProfilesActivity;

/**
 * Adding a site profile from the profiles screen: the login screen stores it and the list then
 * shows the account.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    @After
    public void tearDown() throws Exception {
        AppReset.reset();
    }

    private static PreferenceFragmentCompat screen(ProfilesActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void addedProfileIsStoredAndShown() {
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
        ((EditText) form.getChildAt(1)).setText("secret");
        form.getChildAt(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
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
