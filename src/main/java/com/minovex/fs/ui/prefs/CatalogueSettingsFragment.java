/*
 * Catalogue settings screen whose list choices are built at runtime from CatalogHelper rather than
 * from fixed XML arrays. setupPreferences fills the default-catalog list, enables the
 * rating-related prefs only when the current catalog id is 2, and fills both the default-screen
 * list and the visible-categories list. The KP search option is removed when there is no KP
 * category. When visible categories or the default catalog change, a restart on back is requested;
 * a rating change resets the rating cache.
 */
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
     * Builds the entry and value arrays in one loop, so entry i always labels value i. Category
     * ids are stored as strings because list preferences persist strings.
     */
    private void populateVisibleCategories() {
        MultiSelectListPreference visibleCategs = (MultiSelectListPreference) getPreferenceScreen().findPreference("pref_visible_categories");
        if (visibleCategs != null) {
            ArrayList<CharSequence> entries = new ArrayList<>();
            ArrayList<CharSequence> entryValues = new ArrayList<>();
            // Special categories, as decided by CategoryUtils, are left out of the selectable set.
            for (Category category : CatalogHelper.getCategories(getActivity())) {
                if (!CategoryUtils.isSpecialCategory(category)) {
                    entries.add(category.getName());
                    entryValues.add(Integer.toString(category.getId()));
                }
            }
            visibleCategs.setEntries(entries.toArray(new CharSequence[entries.size()]));
            visibleCategs.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
            // The summary lists the labels of the selected categories, joined by commas.
            visibleCategs.setSummaryProvider(new MultiSelectSummaryProvider());
        }
    }

    @Override
    protected void setupPreferences() {
        // updateRatingPrefs reads the stored catalog, and setupDefaultScreen also fills the
        // visible-categories list. The order of these three calls does not matter for their
        // results.
        setupDefaultCatalog();
        updateRatingPrefs();
        setupDefaultScreen();

        if (!AppSettings.hasKpCategory(getActivity())) {
            removePreference("pref_use_kp_search");
        }
    }

    public void setupDefaultCatalog() {
        ListPreference pref = (ListPreference) getPreferenceScreen().findPreference("default_catalog");
        if (pref != null) {
            // The default is the catalog setting converted to a string, for example 2 becomes "2",
            // so that it matches one of the entry values built below.
            pref.setDefaultValue(Integer.toString(CatalogHelper.getDefaultCatalogSetting(getActivity())));

            ArrayList<CharSequence> entries = new ArrayList<>();
            ArrayList<CharSequence> entryValues = new ArrayList<>();

            // Each available catalog id becomes one label and value pair; for example, id 3 gets
            // CatalogHelper.getCatalogName(3) as its label and "3" as its value.
            for (int c : CatalogHelper.getAvailableCatalogs(getActivity())) {
                entries.add(CatalogHelper.getCatalogName(c));
                entryValues.add(Integer.toString(c));
            }
            pref.setEntries(entries.toArray(new CharSequence[entries.size()]));
            pref.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
        }
    }

    public void setupDefaultScreen() {
        // Filling the visible-categories list here means it is rebuilt whenever the default-screen
        // list is set up.
        populateVisibleCategories();
        ListPreference pref = (ListPreference) getPreferenceScreen().findPreference("default_screen");
        if (pref != null) {
            // Screen "1" is the fallback default, before the entries below are set.
            pref.setDefaultValue("1");
            ArrayList<CharSequence> entries = new ArrayList<>();
            ArrayList<CharSequence> entryValues = new ArrayList<>();
            for (Category category : CatalogHelper.getCategories(getActivity())) {
                // Only the category with id 911 is skipped. Unlike the visible-categories list,
                // special categories otherwise stay selectable as the default screen.
                if (category.getId() != 911) {
                    entries.add(category.getName());
                    entryValues.add(Integer.toString(category.getId()));
                }
            }
            pref.setEntries(entries.toArray(new CharSequence[entries.size()]));
            pref.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
        }
    }

    private void updateRatingPrefs() {
        // Reads the stored catalog on every call, so calling again after default_catalog changes
        // picks up the new value.
        int catalog = CatalogHelper.getCatalogId(getContext());
        Preference fxPref = findPreference("fx_cat_show_quality");
        if (fxPref != null) {
            // Both prefs are enabled only when the catalog id is exactly 2; every other catalog
            // disables them.
            fxPref.setEnabled(catalog == 2);
        }
        Preference rtPref = findPreference("preffered_rating");
        if (rtPref != null) {
            rtPref.setEnabled(catalog == 2);
        }
    }

    private void refreshCatalogueDependentPrefs() {
        updateRatingPrefs();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // startsWith matches any key that begins with these names, not only the exact keys.
        if (key.startsWith("pref_visible_categories")
                || key.startsWith("default_catalog")) {
            markReloadNeeded();
        }

        if (key.startsWith("preffered_rating")) {
            AppSettings.resetRatingCache(getContext());
        }

        // A catalog change also updates the enabled state of the rating prefs right away, so the
        // screen is correct before the restart on back.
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
