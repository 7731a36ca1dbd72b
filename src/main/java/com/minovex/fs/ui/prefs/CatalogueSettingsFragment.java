package com.minovex.fs.ui.prefs;

import android.content.SharedPreferences;

import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;

import com.minovex.fs.entities.Category;
import com.minovex.fs.source.CatalogHelper;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.CategoryUtils;

import dkc.video.beta_vbox.R;

import java.util.ArrayList;

public class CatalogueSettingsFragment extends BaseSettingsFragment {
    /**
     * Special categories are left out here. The default-screen list filters by id 911 instead, so
     * the two lists can differ.
     */
    private void populateVisibleCategories() {
        MultiSelectListPreference visibleCategs = (MultiSelectListPreference) x2().K0("pref_visible_categories");
        if (visibleCategs != null) {
            ArrayList<CharSequence> entries = new ArrayList<>();
            ArrayList<CharSequence> entryValues = new ArrayList<>();
            for (Category category : CatalogHelper.getCategories(F())) {
                if (!CategoryUtils.isSpecialCategory(category)) {
                    entries.add(category.getName());
                    entryValues.add(Integer.toString(category.getId()));
                }
            }
            visibleCategs.S0(entries.toArray(new CharSequence[entries.size()]));
            visibleCategs.T0(entryValues.toArray(new CharSequence[entryValues.size()]));
            visibleCategs.A0(new MultiSelectSummaryProvider());
        }
    }

    @Override
    protected void setupPreferences() {
        setupDefaultCatalog();
        updateRatingPrefs();
        setupDefaultScreen();

        // The KP search option only stays when the app has a KP category.
        if (!AppSettings.hasKpCategory(F())) {
            removePreference("pref_use_kp_search");
        }
    }

    public void setupDefaultCatalog() {
        ListPreference pref = (ListPreference) x2().K0("default_catalog");
        if (pref != null) {
            // The value is the stored default catalog turned into its string form, to match the
            // ids listed below.
            pref.o0(Integer.toString(CatalogHelper.getDefaultCatalogSetting(F())));

            ArrayList<CharSequence> entries = new ArrayList<>();
            ArrayList<CharSequence> entryValues = new ArrayList<>();

            for (int c : CatalogHelper.getAvailableCatalogs(F())) {
                entries.add(CatalogHelper.getCatalogName(c));
                entryValues.add(Integer.toString(c));
            }
            pref.U0(entries.toArray(new CharSequence[entries.size()]));
            pref.V0(entryValues.toArray(new CharSequence[entryValues.size()]));
        }
    }

    public void setupDefaultScreen() {
        // Fills the visible-categories list first, because both lists are built from the same
        // CatalogHelper categories.
        populateVisibleCategories();
        ListPreference pref = (ListPreference) x2().K0("default_screen");
        if (pref != null) {
            // "1" must match an id in the list built below for it to be selectable.
            pref.o0("1");
            ArrayList<CharSequence> entries = new ArrayList<>();
            ArrayList<CharSequence> entryValues = new ArrayList<>();
            for (Category category : CatalogHelper.getCategories(F())) {
                // Category id 911 is never offered as a start screen.
                if (category.getId() != 911) {
                    entries.add(category.getName());
                    entryValues.add(Integer.toString(category.getId()));
                }
            }
            pref.U0(entries.toArray(new CharSequence[entries.size()]));
            pref.V0(entryValues.toArray(new CharSequence[entryValues.size()]));
        }
    }

    /**
     * Both rating options depend only on whether the current catalog id is 2, and are re-evaluated
     * when default_catalog changes.
     */
    private void updateRatingPrefs() {
        int catalog = CatalogHelper.getCatalogId(M());
        Preference fxPref = b("fx_cat_show_quality");
        if (fxPref != null) {
            fxPref.p0(catalog == 2);
        }
        Preference rtPref = b("preffered_rating");
        if (rtPref != null) {
            rtPref.p0(catalog == 2);
        }
    }

    private void refreshCatalogueDependentPrefs() {
        updateRatingPrefs();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // startsWith also matches longer keys that begin with these names. Changing visible
        // categories or the catalog requires an app reload when leaving.
        if (key.startsWith("pref_visible_categories")
                || key.startsWith("default_catalog")) {
            markReloadNeeded();
        }

        // A changed rating source invalidates cached ratings.
        if (key.startsWith("preffered_rating")) {
            AppSettings.resetRatingCache(M());
        }

        if (key.startsWith("default_catalog")) {
            refreshCatalogueDependentPrefs();
        }
        super.onSharedPreferenceChanged(sharedPreferences, key);
    }

    @Override
    protected int getPreferenceXmlResId() {
        return R.xml.catalogue_settings;
    }
}
