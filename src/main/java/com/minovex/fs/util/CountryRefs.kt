/*
 * Exposes the two country-ref builders as Java-callable static methods, and each call builds a new
 * list through CountryRefBuilder.
 */
package com.minovex.fs.util

import android.content.Context
import dkc.video.services.entities.FilmRef

object CountryRefs {
    @JvmStatic
    fun getCountryIdRefs(context: Context?): MutableList<FilmRef?> {
        return CountryRefBuilder.buildCountryIdRefs(context)
    }

    @JvmStatic
    fun getCountryNameRefs(context: Context?): MutableList<FilmRef?> {
        return CountryRefBuilder.buildCountryNameRefs(context)
    }
}
