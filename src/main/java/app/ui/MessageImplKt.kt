/*
 * Shows a snackbar or a toast and returns whether it was shown. Any exception is logged with
 * Timber and reported as false.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

internal fun showSnackbarMsg(activity: Activity, @StringRes messageResId: Int, @StringRes actionId: Int?, listener: View.OnClickListener?): Boolean {
    try {
        // The activity's content view anchors the snackbar; if it is missing, nothing is shown.
        val view = activity.window.decorView.findViewById<View>(android.R.id.content)
        if (view != null) {
            val sbar: Snackbar = Snackbar.make(view, messageResId, Snackbar.LENGTH_LONG)
            // The action is added only when an action id is given; the listener may be null.
            if (null != actionId) sbar.setAction(actionId, listener)
            sbar.show()
            return true
        }
    } catch (e: Exception) {
        timber.log.Timber.e(e)
    }

    return false
}

internal fun showToastMessage(
    context: Context,
    @StringRes messageResId: Int?,
    message: String? = null,
    isShort: Boolean = false
): Boolean {
    val length = if (isShort) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
    try {
        val toast: Toast?

        if (messageResId != null) {
            toast = Toast.makeText(context, messageResId, length)
        } else if (!message.isNullOrBlank()) {
            toast = Toast.makeText(context, message, length)
        } else toast = null

        if (toast != null) {
            // Short toasts are placed at the bottom centre, while long ones keep the default
            // position.
            if (isShort) toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            toast.show()
            return true
        }
    } catch (e: Exception) {
        timber.log.Timber.e(e)
    }

    return false
}
