/*
 * Builds a preference summary that compares the user-entered mirror with the active one, which the
 * supplied function computes from the preference's context.
 */
package com.minovex.fs.ui.prefs

import android.content.Context
import android.text.TextUtils
import androidx.preference.EditTextPreference
import androidx.preference.Preference

class ActiveMirrorSummaryProvider(
    private val activeMirror: (Context) -> String
) : Preference.SummaryProvider<EditTextPreference> {
    override fun provideSummary(preference: EditTextPreference): CharSequence {
        val context = preference.context
        val am = activeMirror(context)
        var value: String? = if (TextUtils.isEmpty(preference.text)) "" else preference.text
        if (value.isNullOrBlank()) return "[$am]"
        // For example, text "a.org" with active mirror "b.org" gives "a.org => [b.org]", while an
        // empty or null text gives "[b.org]".
        return if (value.equals(am, ignoreCase = true)) value else "$value => [$am]"
    }
}
