/*
 * Registered on the application by Lingver, it reapplies the stored locale after every
 * configuration change so that resources keep the app's chosen language.
 */
package lingver

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration

class ConfigChangeListener(
    private val context: Context,
    private val lingver: Lingver
) : ComponentCallbacks {

    override fun onLowMemory() {
        // stub method
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        lingver.applyStoredLocale(context)
    }
}
