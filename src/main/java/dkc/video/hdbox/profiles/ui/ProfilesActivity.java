package dkc.video.hdbox.profiles.ui;

import com.minovex.fs.ui.prefs.BaseMultiScreenSettingsActivity;
import com.minovex.fs.ui.prefs.BaseSettingsFragment;

/**
 * Settings screen showing ProfilesSettingsFragment inside the multi-screen base.
 */
public class ProfilesActivity extends BaseMultiScreenSettingsActivity {
    @Override
    protected BaseSettingsFragment createFragment() {
        return ProfilesSettingsFragment.newInstance();
    }
}
