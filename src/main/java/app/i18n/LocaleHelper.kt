/*
 * Derives locale choices from default shared preferences. The "country_code" preference picks the
 * default locale, while isUkrainian reads the separate "pref_lang" value through
 * PrefLocaleProvider.
 */
package app.i18n

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import java.util.Locale

object LocaleHelper {

    @JvmStatic
    fun getLanguageCode(context: Context): String = getDefLocale(context).language

    @JvmStatic
    fun getDefLocale(context: Context): Locale =
        PreferenceManager.getDefaultSharedPreferences(context).run { getLocaleFromPrefs(this) }

    /**
     * Only "ua", in any letter case, selects Ukrainian. A missing preference reads as empty and
     * gives the device default.
     */
    fun getLocaleFromPrefs(prefs: SharedPreferences): Locale = if (prefs.getString("country_code", "")
            .equals("ua", ignoreCase = true)
    ) Locale("uk") else Locale.getDefault()

    /**
     * 1 means Ukrainian, 2 anything else. A null context throws.
     */
    @JvmStatic
    fun getLangIndex(context: Context?): Int = if (isUkrainian(context!!)) 1 else 2

    @JvmStatic
    fun isUkrainian(context: Context): Boolean =
        "uk".equals(PrefLocaleProvider(context).getLocale().language, ignoreCase = true)

    @JvmStatic
    fun isUkrainianOrRussian(lang: String): Boolean {
        return "uk".equals(lang, ignoreCase = true)
                || "ru".equals(lang, ignoreCase = true)
    }
}
