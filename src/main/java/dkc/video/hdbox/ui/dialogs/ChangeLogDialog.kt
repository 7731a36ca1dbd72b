/*
 * Shows the app changelog in a Material dialog. It can run as a DialogFragment through the
 * activity's fragment manager, or as a plain dialog from any Context. Both paths build the dialog
 * in createDialog, which loads the changelog page into a WebView. If creating the WebView throws,
 * it falls back to a centered HTML link taken from AppConfig. The showDonate flag must be set
 * before the fragment creates its dialog, since that is when the donate button is added.
 */
package dkc.video.hdbox.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.minovex.fs.FSApp
import com.minovex.fs.util.CommonUtils
import com.peldavel.conf.AppConfig
import dkc.video.beta_vbox.R

class ChangeLogDialog : DialogFragment() {
    /**
     * Read only in onCreateDialog. It defaults to false, which means no donate button.
     */
    private var showDonate = false

    fun setShowDonate(v: Boolean) {
        showDonate = v
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        return createDialog(activity, showDonate)
    }

    companion object {
        @JvmStatic
        fun showChangeLog(activity: AppCompatActivity, showDonate: Boolean) {
            try {
                val fm = activity.supportFragmentManager
                val ft = fm.beginTransaction()
                val prev = fm.findFragmentByTag("changeLog_about")
                // A changelog fragment already under this tag is removed in the same transaction,
                // so only one copy is shown.
                if (prev != null) {
                    ft.remove(prev)
                }
                // The transaction goes on the back stack, so dismissing the dialog pops it instead
                // of only removing the fragment.
                ft.addToBackStack(null)
                val dialog = ChangeLogDialog()
                dialog.setShowDonate(showDonate)
                // show commits the transaction. Failures such as committing after state is saved
                // are logged, not thrown.
                dialog.show(ft, "changeLog_about")
            } catch (e: Exception) {
                timber.log.Timber.e(e)
            }
        }

        @JvmStatic
        fun showChangeLogFromContext(context: Context, showDonate: Boolean) {
            try {
                // This dialog has no fragment manager behind it, so it is not re-created after a
                // configuration change.
                createDialog(context, showDonate).show()
            } catch (e: Exception) {
                timber.log.Timber.e(e)
            }
        }

        fun createDialog(context: Context, showDonate: Boolean): Dialog {
            val v = try {
                val webView = WebView(context)
                // A default WebViewClient keeps link navigation inside the WebView instead of
                // handing it to a browser.
                webView.webViewClient = WebViewClient()
                webView.loadUrl(context.getString(R.string.CHANGELOG_URL))
                webView
            } catch (e: Exception) {
                // No usable WebView: show a link to the changelog instead.
                timber.log.Timber.e(e)
                val url = AppConfig.getString(context, "app_url_app_web_changelog_url", "")
                val tv = TextView(context)
                tv.text = CommonUtils.fromHtml(
                    String.format("%s: <a href='%s'>%s</a>", context.getString(R.string.title_changelog), url, url)
                )
                tv.movementMethod = LinkMovementMethod.getInstance()
                tv.gravity = Gravity.CENTER
                tv
            }

            val dialog = MaterialDialog(context).apply {
                title(R.string.title_changelog)
                negativeButton(R.string.changelog_close)
                customView(null, v, false, true, false, true)
                if (showDonate) {
                    positiveButton(R.string.donate_label) {
                        FSApp.openDonate(it?.context)
                    }
                }
            }
            return dialog
        }
    }
}
