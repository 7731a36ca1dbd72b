/*
 * Resolves a theme attribute, following references, and returns the resolved value's data as a
 * colour int.
 */
@file:JvmName("ThemeUtilsKt")

package app.ui

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

@ColorInt
fun Context.themeColor(@AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attr, typedValue, true)
    return typedValue.data
}
