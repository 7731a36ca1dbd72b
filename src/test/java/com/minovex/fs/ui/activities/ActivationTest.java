package com.minovex.fs.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.minovex.fs.AppReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import activation.check.ResStrings;
import app.ui.FlagChecker;
import dkc.video.beta_vbox.R;

/**
 * The activation screen as the info menu's code entry opens it: the licence stand-in refuses every
 * code, so a wrong code ends in the refusal and nothing is activated.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    @After
    public void tearDown() throws Exception {
        AppReset.reset();
    }

    @Test
    public void wrongCodeIsRefusedAndContinuingOnlyCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
                .putExtra(ResStrings.get(RuntimeEnvironment.getApplication(), R.string.s2617cpinf), "WRONG-c0de 42");
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.plus_wrong), ((TextView) activity.findViewById(R.id.msg_text)).getText().toString());
        assertEquals(activity.getString(R.string.action_quit), ((Button) activity.findViewById(R.id.navbar_next)).getText().toString());
        // The code is shown as it was normalised: look-alike letters and separators dropped
        assertEquals("WRONGc0de42", activity.getSupportActionBar().getSubtitle());
        assertFalse(FlagChecker.isSet((byte) 4));

        activity.findViewById(R.id.navbar_next).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void accountCheckResultIsRefusedWithTheGetLink() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Info2Activity.class)
                .putExtra(ResStrings.get(RuntimeEnvironment.getApplication(), R.string.s2617cpinf), "someone@example.org");
        Info2Activity activity = Robolectric.buildActivity(Info2Activity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.plus_nactivated), ((TextView) activity.findViewById(R.id.msg_text)).getText().toString());
        assertFalse(FlagChecker.isSet((byte) 4));
    }
}
