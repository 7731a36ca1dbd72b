/*
 * Shows an info dialog from the optional "text", "title" and "action" string extras, rendering the
 * text as HTML. A details button appears only when an action is given, and it hands that action to
 * ActionLauncher. The activity sets no content of its own and finishes once the dialog is
 * dismissed.
 */
package dkc.video.updates.ui

import android.app.Activity
import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import dkc.video.updates.ActionLauncher
import dkc.video.updates.R

class InfoDialog : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        // A missing extra becomes an empty string, but getStringExtra can still return null for a
        // non-String value, which is why action is tested with isNullOrEmpty.
        val text = if (intent != null && intent.hasExtra("text")) intent.getStringExtra("text") else ""
        val title = if (intent != null && intent.hasExtra("title")) intent.getStringExtra("title") else ""
        val action = if (intent != null && intent.hasExtra("action")) intent.getStringExtra("action") else ""

        MaterialDialog(this).show {
            title(text = title)
            icon(android.R.drawable.ic_dialog_info)
            message(text = text) {
                html()
            }
            negativeButton(R.string.dialog_close)

            if (!action.isNullOrEmpty()) {
                positiveButton(R.string.dialog_details) {
                    ActionLauncher.launch(this@InfoDialog, action)
                }
            }

            // Finishing here covers every way the dialog closes, whether by button or by cancel,
            // so no empty activity stays on screen.
            setOnDismissListener { finish() }
        }

    }
}
