/*
 * Stores and reads the chosen interface language under "pref_lang" in default shared preferences.
 * When nothing is stored, it falls back to the country-based default from LocaleHelper.
 */
package app.i18n

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import app.locale.LocaleAccess
import java.util.Locale

class PrefLocaleProvider(context: Context) : LocaleAccess {
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override fun setLocale(locale: Locale) {
        // Languages other than uk and ru are ignored, so the stored value stays as it was.
        if (LocaleHelper.isUkrainianOrRussian(locale.language)) prefs.edit()
            .putString("pref_lang", locale.language)
            .apply()
    }

    override fun getLocale(): Locale = Locale(prefLang)

    val languageCode: String get() = defLocale.language

    val defLocale: Locale get() = LocaleHelper.getLocaleFromPrefs(prefs)

    val prefLang: String get() = prefs.getString("pref_lang", languageCode) ?: "ru"
}
