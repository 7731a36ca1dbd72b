/*
 * Builds a multi-select summary by mapping each selected value to its entry label and joining the
 * labels with ", ". A value that is not among the entry values, or whose entries array is null, is
 * skipped. An empty selection gives an empty string. For example, selected values "3" and "7"
 * whose entries are "Films" and "Series" give "Films, Series", in the order the value set
 * iterates.
 */
package com.minovex.fs.ui.prefs;

import android.text.TextUtils;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectSummaryProvider implements Preference.SummaryProvider<MultiSelectListPreference> {
    @Override
    public CharSequence provideSummary(MultiSelectListPreference pref) {
        List<String> items = new ArrayList<>();
        for(String value : pref.getValues()) {
            CharSequence item = null;
            int index = pref.findIndexOfValue(value);
            if(index >= 0 && pref.getEntries() != null) {
                item = pref.getEntries()[index];
            }
            if(item != null) items.add(item.toString());
        }
        return TextUtils.join(", ", items);
    }
}
