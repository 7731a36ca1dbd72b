/*
 * Offers an update using the "text", "title" and "url" extras, with the text rendered as HTML. The
 * install button passes the url and title to UpdateInstaller, and "later" just closes the dialog.
 * Dismissal in any form finishes the activity.
 */
package dkc.video.updates.ui

import android.app.Activity
import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import dkc.video.updates.R
import dkc.video.updates.UpdateInstaller

class InstallUpdateDialog : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        val text = if (intent != null && intent.hasExtra("text")) intent.getStringExtra("text") else ""
        val title = if (intent != null && intent.hasExtra("title")) intent.getStringExtra("title") else ""
        // An absent url becomes an empty string, which is still handed to UpdateInstaller.install.
        val url = if (intent != null && intent.hasExtra("url")) intent.getStringExtra("url") else ""

        MaterialDialog(this).show {
            title(text = title)
            message(text = text) {
                html()
            }
            positiveButton(R.string.dialog_install) {
                // The application context is used because this activity finishes as soon as the
                // dialog is dismissed.
                UpdateInstaller.install(applicationContext, url, title)
            }
            negativeButton(R.string.dialog_later)
            setOnDismissListener { finish() }
        }

    }
}
