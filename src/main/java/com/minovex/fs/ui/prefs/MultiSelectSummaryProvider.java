package com.minovex.fs.ui.prefs;

import android.text.TextUtils;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectSummaryProvider implements Preference.f<MultiSelectListPreference> {
    @Override
    public CharSequence a(MultiSelectListPreference pref) {
        List<String> items = new ArrayList<>();
        for(String value : pref.R0()) {
            CharSequence item = null;
            int index = pref.O0(value);
            if(index >= 0 && pref.P0() != null) {
                item = pref.P0()[index];
            }
            if(item != null) items.add(item.toString());
        }
        return TextUtils.join(", ", items);
    }
}
