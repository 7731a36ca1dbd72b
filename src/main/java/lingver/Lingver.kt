/*
 * Holds the app's chosen locale in a LocaleAccess store and forces it onto Locale.getDefault and
 * Context resources. init must run once to create the single instance: it registers activity and
 * configuration callbacks and applies the stored locale to the application. Only after that does
 * requireInstance work. setLocale saves a locale and then applies it, while applyStoredLocale
 * re-reads the store, as ConfigChangeListener does after each configuration change.
 */
package lingver

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
import android.os.Build.VERSION_CODES.N
import android.os.LocaleList
import app.locale.LocaleAccess
import java.util.Locale

class Lingver private constructor(private val store: LocaleAccess) {

    private fun getConfigLocale(config: Configuration): Locale {
        // From N the primary locale is the first entry of the locale list. Before N it is the
        // single locale field.
        return if (atLeastSdk(N)) config.locales[0] else config.locale
    }

    private fun atLeastSdk(sdk: Int): Boolean {
        return SDK_INT >= sdk
    }

    @SuppressLint("NewApi")
    private fun setLocales(config: Configuration, locale: Locale) {
        val defaultLocales = LocaleList.getDefault()
        // LinkedHashSet keeps the chosen locale first and drops its duplicate from the system
        // list, keeping the rest in order. With fr chosen and defaults [en, fr], the result is
        // [fr, en].
        val effectiveLocales = LinkedHashSet<Locale>().apply {
            add(locale)
            addAll(List(defaultLocales.size()) { defaultLocales[it] })
        }.toTypedArray()

        config.setLocales(LocaleList(*effectiveLocales))
    }

    private fun registerCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(ActivityCallbacks(this))
        application.registerComponentCallbacks(ConfigChangeListener(application, this))
    }

    private fun updateLocale(base: Context, locale: Locale) {
        applyLocale(base, locale)

        // Skips the second pass when base already is the application context.
        base.applicationContext.let { appContext ->
            if (appContext !== base) {
                applyLocale(appContext, locale)
            }
        }
    }

    private fun applyLocale(context: Context, locale: Locale) {
        // The default is set before the early return below, so it is updated even when the
        // resources already match.
        Locale.setDefault(locale)

        context.resources.let { res ->
            if (getConfigLocale(res.configuration) == locale) return

            // Only a copy of the current configuration is changed. The when picks the API by
            // level: a locale list from N, setLocale from JELLY_BEAN_MR1, otherwise the locale
            // field.
            val config = Configuration(res.configuration).apply {
                when {
                    atLeastSdk(N) -> setLocales(this, locale)
                    atLeastSdk(JELLY_BEAN_MR1) -> setLocale(locale)
                    else -> {
                        this.locale = locale
                    }
                }
            }

            res.updateConfiguration(config, res.displayMetrics)
        }
    }

    /**
     * Re-sets the title from the manifest label resource, so it resolves under the current locale.
     * Activities with no labelRes keep their title, and a failed lookup is only printed.
     */
    fun setActivityTitle(activity: Activity) {
        try {
            val info = activity.packageManager.getActivityInfo(activity.componentName, PackageManager.GET_META_DATA)
            if (info.labelRes != 0) {
                activity.setTitle(info.labelRes)
            }
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
        }
    }

    fun setLocale(context: Context, locale: Locale) {
        // Saving first makes later applyStoredLocale calls produce this same locale.
        store.setLocale(locale)
        updateLocale(context, locale)
    }

    fun applyStoredLocale(context: Context) {
        updateLocale(context, store.getLocale())
    }

    companion object {

        private lateinit var instance: Lingver

        @JvmStatic
        val requireInstance: Lingver
            get() {
                // Throws IllegalStateException if init has not run.
                check(::instance.isInitialized) { "Lingver should be initialized first" }
                return instance
            }

        @JvmStatic
        fun init(application: Application, store: LocaleAccess): Lingver {
            // A second init throws instead of registering callbacks twice.
            check(!::instance.isInitialized) { "Already initialized" }

            val lingver = Lingver(store)
            lingver.registerCallbacks(application)
            // Applies the stored locale to the application right away, before the instance is
            // published.
            lingver.setLocale(application, store.getLocale())
            instance = lingver
            return lingver
        }
    }
}
