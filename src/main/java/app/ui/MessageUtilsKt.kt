/*
 * Extension wrappers that forward to the internal snackbar and toast helpers; the JvmName gives
 * Java callers a fixed class name.
 */
@file:JvmName("MessageUtilsKt")

package app.ui

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.annotation.StringRes

internal fun Activity.showSnackbar(
    @StringRes messageResId: Int,
    @StringRes actionId: Int?,
    listener: View.OnClickListener?
): Boolean = showSnackbarMsg(this, messageResId, actionId, listener)

fun Context.showToastRes(@StringRes message: Int?) = showToastMessage(this, message)
/**
 * When the resource id is not null, it wins over the text.
 */
fun Context.showToastText(@StringRes message: Int?, text: String?) = showToastMessage(this, messageResId = message, message = text)

/**
 * Shares its name with the internal helper; the receiver is passed on as the context.
 */
fun Context.showToastMessage(@StringRes messageResId: Int?, message: String? = null, isShort: Boolean = false): Boolean = showToastMessage(this, messageResId, message, isShort)
