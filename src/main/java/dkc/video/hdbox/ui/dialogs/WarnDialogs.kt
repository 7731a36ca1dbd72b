package dkc.video.hdbox.ui.dialogs

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.peldavel.conf.AppConfig
import dkc.video.beta_vbox.R

/**
 * Warns once that the embedded player shows the site's own page, ads included. Returns false when
 * the warning was shown before, so the caller goes on at once; otherwise onContinue runs from the
 * dialog.
 */
fun showEmbedWarning(context: Context, onContinue: () -> Unit): Boolean {
    if (AppConfig.getBoolean(context, "embed_warning_shown", false)) return false
    MaterialDialog(context).show {
        title(R.string.embed_warning_title)
        message(R.string.embed_warning_msg)
        positiveButton(R.string.resume_playback_continue) {
            AppConfig.putBoolean(context, "embed_warning_shown", true)
            onContinue()
        }
        negativeButton(android.R.string.cancel)
    }
    return true
}

/**
 * Tells that no default player is chosen; onContinue plays with the one picked now.
 */
fun showPlayerWarning(context: Context, onContinue: () -> Unit) {
    MaterialDialog(context).show {
        title(R.string.player_warning_title)
        message(R.string.player_warning_msg)
        positiveButton(R.string.resume_playback_continue) { onContinue() }
        negativeButton(android.R.string.cancel)
    }
}
