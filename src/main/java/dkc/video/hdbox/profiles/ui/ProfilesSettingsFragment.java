/*
 * Shows the account profiles screen for four sources and lets the user add, inspect or delete each
 * account. For each source, an update method looks up the stored profile by its type number. If a
 * profile exists, it hides the add entry and fills the account entry's title and summary;
 * otherwise it hides that source's whole section. Click listeners on the add entries open
 * LoginActivity with the type number and a shared request code. A successful login, or a delete
 * switch turned on in shared preferences, finishes the host and reopens ProfilesActivity. The
 * refresh runs during setup and again on each resume when targetKey is empty.
 */
package dkc.video.hdbox.profiles.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;

import com.minovex.fs.film.FilmixSource;
import com.minovex.fs.ui.prefs.BaseSettingsFragment;

import app.links.billing.filmix.proplus.ProPlusPurchaser;
import dkc.video.beta_vbox.R;
import dkc.video.hdbox.profiles.AppProfile;
import dkc.video.hdbox.profiles.ProfileManager;
import dkc.video.hdbox.profiles.ProfileNames;

public class ProfilesSettingsFragment extends BaseSettingsFragment {

    /**
     * Does nothing when the key has no preference. This is the case for an add entry that was
     * already removed because its profile exists, so only sources without a profile get a login
     * listener.
     */
    private void bindClick(String key, Preference.OnPreferenceClickListener listener) {
        Preference pref = findPreference(key);
        if (pref != null && listener != null)
            pref.setOnPreferenceClickListener(listener);

    }

    private void setupPreferences2() {
        // Profiles are refreshed before listeners are bound, so bindClick skips the add entries
        // removed here.
        updateAllProfiles();
        bindClickListeners();
    }

    private void bindClickListeners() {
        // Each listener returns true to mark the click as handled.
        bindClick("pref_filmix_profile_add", new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                startFilmixLogin();
                return true;
            }
        });
        bindClick("pref_toloka_profile_add", new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                startTolokaLogin();
                return true;
            }
        });
        bindClick("pref_seasonvar_profile_add", new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                startSeasonvarLogin();
                return true;
            }
        });
        bindClick("pref_rezka_profile_add", new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                startRezkaLogin();
                return true;
            }
        });
        bindClick("pref_filmix_proplus", new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                launchProPlus();
                return true;
            }
        });
    }

    private void launchProPlus() {
        ProPlusPurchaser.purchase(getActivity());
    }

    /**
     * Finishes the host and starts ProfilesActivity with FLAG_ACTIVITY_CLEAR_TOP. An existing
     * ProfilesActivity in the task is brought forward with the activities above it removed, and it
     * shows the changed profile list.
     */
    private void returnToProfiles() {
        getActivity().finish();
        Intent intent = new Intent(getActivity(), ProfilesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Passes an empty argument bundle; nothing shown here reads arguments.
     */
    public static ProfilesSettingsFragment newInstance() {
        Bundle args = new Bundle();
        ProfilesSettingsFragment fragment = new ProfilesSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Type 4 is the same number that updateFilmixPreferences and the Filmix delete handler use.
     * Request code 7234 is shared by all four logins, and it is the only code onActivityResult
     * acts on.
     */
    private void startFilmixLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("extra_profile_type", 4);
        startActivityForResult(intent, 7234);
    }

    /**
     * Unlike the Filmix and Toloka logins, this one also passes mode "email" to LoginActivity.
     */
    private void startRezkaLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("mode", "email");
        intent.putExtra("extra_profile_type", 40);
        startActivityForResult(intent, 7234);
    }

    private void startSeasonvarLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("mode", "email");
        intent.putExtra("extra_profile_type", 17);
        startActivityForResult(intent, 7234);
    }

    private void startTolokaLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("extra_profile_type", 33);
        startActivityForResult(intent, 7234);
    }

    /**
     * The title falls back from user name to email. The summary is set only when a user name
     * exists, taking the email and then the uid. An invalid profile then overwrites whatever
     * summary was set with the error text.
     */
    private void updateFilmixPreferences() {
        AppProfile profile = ProfileManager.getProfile(getActivity(), 4);
        if (profile != null) {
            removePreference("pref_filmix_profile_add"); // Remove "add" button
            Preference pref = findPreference("pref_filmix_profile_un");
            if (pref != null) {
                if (!TextUtils.isEmpty(profile.getUserName())) {
                    pref.setTitle(profile.getUserName());
                    if (!TextUtils.isEmpty(profile.getEmail()))
                        pref.setSummary(profile.getEmail());
                    else if (!TextUtils.isEmpty(profile.getUid()))
                        pref.setSummary(profile.getUid());
                } else if (!TextUtils.isEmpty(profile.getEmail())) {
                    pref.setTitle(profile.getEmail());
                }
                if (!ProfileManager.isProfileValid(getActivity(), 4))
                    pref.setSummary(R.string.profile_status_error);


                // The Pro+ entry is updated only while a Filmix profile exists; without one, the
                // whole Filmix section is removed instead.
                Preference prefPro = findPreference("pref_filmix_proplus");
                if (prefPro != null) {
                    if (FilmixSource.isPremiumOrPlus(getContext())) {
                        String info = profile.getProfileInfo();
                        String stat = "";
                        String title = "Filmix Pro+";
                        if (!TextUtils.isEmpty(info)) {
                            // Profile info format: "<type>|<expiry date>"
                            String[] splitted = info.split("\\|");
                            // The prefix test runs on the whole string. So "1|abc" gives the title
                            // Filmix Pro and the summary "До abc", while "2|abc" keeps Filmix
                            // Pro+. Info with no second part leaves the summary empty.
                            if (info.startsWith("1"))
                                title = "Filmix Pro";

                            if (splitted.length > 1 && !TextUtils.isEmpty(splitted[1]))
                                stat = "До " + splitted[1];
                        }
                        prefPro.setSummary(stat);
                        prefPro.setTitle(title);
                    } else {
                        prefPro.setSummary(R.string.pref_filmix_proplus_summary);
                        prefPro.setTitle(R.string.pref_filmix_proplus);
                    }
                }
            }
        } else {
            removePreference("pref_filmix_profile_title");
        }
    }

    private void updateAllProfiles() {
        updateFilmixPreferences();
        updateTolokaPreferences();
        updateSeasonvarPreferences();
        updateRezkaPreferences();
    }

    private void updateRezkaPreferences() {
        // Follows the Filmix pattern with type 40, but there is no uid fallback. The summary goes
        // from email, to profile info, to the error text, each overwriting the one before when
        // present.
        AppProfile profile = ProfileManager.getProfile(getActivity(), 40);
        if (profile != null) {
            removePreference("pref_rezka_profile_add"); // Remove "add" button
            Preference pref = findPreference("pref_rezka_profile_un");
            if (pref != null) {
                if (!TextUtils.isEmpty(profile.getUserName())) {
                    pref.setTitle(profile.getUserName());
                    if (!TextUtils.isEmpty(profile.getEmail()))
                        pref.setSummary(profile.getEmail());
                } else if (!TextUtils.isEmpty(profile.getEmail())) {
                    pref.setTitle(profile.getEmail());
                }
                if (!TextUtils.isEmpty(profile.getProfileInfo())) {
                    pref.setSummary(profile.getProfileInfo());
                }
                if (!ProfileManager.isProfileValid(getActivity(), 40))
                    pref.setSummary(R.string.profile_status_error);
            }
        } else {
            removePreference("pref_rezka_profile_title");
        }
    }

    private void updateSeasonvarPreferences() {
        // Same logic as the Rezka update, with type 17 and the seasonvar keys.
        AppProfile profile = ProfileManager.getProfile(getActivity(), 17);
        if (profile != null) {
            removePreference("pref_seasonvar_profile_add"); // Remove "add" button
            Preference pref = findPreference("pref_seasonvar_profile_un");
            if (pref != null) {
                if (!TextUtils.isEmpty(profile.getUserName())) {
                    pref.setTitle(profile.getUserName());
                    if (!TextUtils.isEmpty(profile.getEmail()))
                        pref.setSummary(profile.getEmail());
                } else if (!TextUtils.isEmpty(profile.getEmail())) {
                    pref.setTitle(profile.getEmail());
                }
                if (!TextUtils.isEmpty(profile.getProfileInfo())) {
                    pref.setSummary(profile.getProfileInfo());
                }
                if (!ProfileManager.isProfileValid(getActivity(), 17))
                    pref.setSummary(R.string.profile_status_error);
            }
        } else {
            removePreference("pref_seasonvar_profile_title");
        }
    }

    private void updateTolokaPreferences() {
        // Toloka shows no profile info. The summary is the email when a user name exists, and it
        // is replaced by the error text for an invalid profile.
        AppProfile profile = ProfileManager.getProfile(getActivity(), 33);

        if (profile != null) {
            removePreference("pref_toloka_profile_add"); // Remove "add" button
            Preference pref = findPreference("pref_toloka_profile_un");
            if (pref != null) {
                if (!TextUtils.isEmpty(profile.getUserName())) {
                    pref.setTitle(profile.getUserName());
                    if (!TextUtils.isEmpty(profile.getEmail()))
                        pref.setSummary(profile.getEmail());
                } else if (!TextUtils.isEmpty(profile.getEmail())) {
                    pref.setTitle(profile.getEmail());
                }
                if (!ProfileManager.isProfileValid(getActivity(), 33))
                    pref.setSummary(R.string.profile_status_error);
            }

        } else {
            removePreference("pref_toloka_profile_title");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed logins, and any other request code, leave this screen open.
        if (requestCode == 7234 && resultCode == Activity.RESULT_OK)
            returnToProfiles();
    }

    @Override
    protected int getPreferenceXmlResId() {
        return R.xml.profiles_settings;
    }

    @Override
    protected void setupPreferences() {
        setupPreferences2();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the entries after returning from login or purchase; this is skipped when
        // targetKey is set.
        if (TextUtils.isEmpty(targetKey))
            setupPreferences2();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A delete entry acts only when its stored boolean becomes true, so turning it off does
        // nothing. ProfileNames.remove takes the same type number as the matching login, and
        // returnToProfiles then reopens the list.
        if (key.equals("pref_filmix_profile_del") && sharedPreferences.getBoolean(key, false)) {
            ProfileNames.remove(getActivity(), 4);
            returnToProfiles();
        }
        if (key.equals("pref_toloka_profile_del") && sharedPreferences.getBoolean(key, false)) {
            ProfileNames.remove(getActivity(), 33);
            returnToProfiles();
        }
        if (key.equals("pref_seasonvar_profile_del") && sharedPreferences.getBoolean(key, false)) {
            ProfileNames.remove(getActivity(), 17);
            returnToProfiles();
        }
        if (key.equals("pref_rezka_profile_del") && sharedPreferences.getBoolean(key, false)) {
            ProfileNames.remove(getActivity(), 40);
            returnToProfiles();
        }
        // The superclass handler runs for every key, including a delete key after its profile was
        // removed.
        super.onSharedPreferenceChanged(sharedPreferences, key);
    }
}
