/*
 * Both methods forward their arguments unchanged to package-level functions. Nullable context,
 * view and listener are passed on without any checks.
 */
package dkc.video.hdbox.ui.dialogs.torrents

import android.content.Context
import android.view.View

/**
 * Фасад (object): единая точка доступа к диалогу фильтрации торрентов.
 */
object TorrentFilterDialogs {

    @JvmStatic
    fun isFilterDialogShown(context: Context?, view: View?): Boolean =
        hasFilterDialog(context, view)

    @JvmStatic
    fun showFilterDialog(context: Context?, onFilterDoneListener: ((Boolean) -> Unit)?) {
        openFilterDialog(context, onFilterDoneListener)
    }
}
