/*
 * Holds two poster-related flags in a process-wide singleton obtained through the companion's
 * getInstance(context). The flags are read at construction, and loadSettings rereads them when
 * called again.
 */
package com.minovex.fs.util

import android.content.Context
import com.peldavel.conf.AppConfig

class PosterManager private constructor(context: Context) {
    var imageProxyEnabled: Boolean = false
        private set

    var preferRussianMirror: Boolean = false
        private set

    init {
        loadSettings(context)
    }

    fun loadSettings(context: Context) {
        // The flag is true exactly when AppSettings reports a Ukrainian locale, and the image
        // proxy defaults to enabled.
        preferRussianMirror = AppSettings.isUkrainianLocale(context)
        imageProxyEnabled = AppConfig.getBoolean(context, "APP_FX_IMG_PXY", true)
    }

    companion object : SingletonHolder<PosterManager, Context>(::PosterManager)
}
