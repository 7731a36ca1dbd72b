/*
 * Settings screen that shows BlocksSettingsFragment through the multi-screen base.
 */
package com.minovex.fs.ui.prefs;

public class BlockActivity extends BaseMultiScreenSettingsActivity {
    @Override
    protected BaseSettingsFragment createFragment() {
        return new BlocksSettingsFragment();
    }
}
