package dkc.video.hdbox.ui.dialogs.torrents

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import dkc.video.beta_vbox.R
import dkc.video.hdbox.torrents.Filters
import java.lang.ref.WeakReference

private var shownDialog: WeakReference<MaterialDialog>? = null

/**
 * True while a filter dialog opened from this context is on screen.
 */
internal fun hasFilterDialog(context: Context?, view: View?): Boolean {
    val dialog = shownDialog?.get() ?: return false
    return dialog.isShowing && (context == null || dialog.windowContext == context)
}

private fun sizeField(context: Context, hint: Int, bytes: Long) = EditText(context).apply {
    inputType = InputType.TYPE_CLASS_NUMBER
    setHint(hint)
    if (bytes > 0) setText((bytes / Filters.MB).toString())
}

private fun EditText.sizeBytes(): Long = (text.toString().trim().toLongOrNull() ?: 0L) * Filters.MB

/**
 * Edits the shared filters; the listener gets true when they were saved, false when cancelled.
 */
internal fun openFilterDialog(context: Context?, onFilterDoneListener: ((Boolean) -> Unit)?) {
    context ?: return
    val filters = Filters.instance
    filters.load(context)
    val seeded = CheckBox(context).apply {
        setText(R.string.torrents_filter_seeded)
        isChecked = filters.seededOnly()
    }
    val minSize = sizeField(context, R.string.torrents_filter_min_size, filters.minSize())
    val maxSize = sizeField(context, R.string.torrents_filter_max_size, filters.maxSize())
    val text = EditText(context).apply {
        setHint(R.string.torrents_filter_text)
        setText(filters.searchText() ?: "")
    }
    val content = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(seeded)
        addView(minSize)
        addView(maxSize)
        addView(text)
    }
    val dialog = MaterialDialog(context).show {
        title(R.string.torrents_filter_title)
        customView(view = content, scrollable = true)
        positiveButton(android.R.string.ok) {
            filters.set(context, seeded.isChecked, minSize.sizeBytes(), maxSize.sizeBytes(), text.text.toString().trim())
            onFilterDoneListener?.invoke(true)
        }
        negativeButton(android.R.string.cancel) {
            onFilterDoneListener?.invoke(false)
        }
    }
    shownDialog = WeakReference(dialog)
}
