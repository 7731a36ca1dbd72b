/*
 * Shows a list dialog for picking an account, followed by one extra entry. Each account is
 * labelled as its email plus its profile name, or by a profile label when the email is blank. The
 * listener gets the chosen account, or an AccountInfo with profile 0 and an empty email for the
 * extra entry.
 */
package dkc.video.hdbox.ui.dialogs

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import dkc.video.beta_vbox.R
import dkc.video.hdbox.info.AccountInfo
import dkc.video.hdbox.profiles.ProfileNames

fun showAccountChooser(activity: Activity, accounts: List<AccountInfo>, selectListener: ((AccountInfo) -> Unit)?) {
    val ctx = activity.applicationContext
    val items = accounts.mapTo(ArrayList(accounts.size)) { account ->
        val pname = ProfileNames.getName(ctx, account.profileId)
        if (account.email.isBlank()) activity.getString(R.string.pref_vp_prof_label, pname)
        else "${account.email} ($pname)"
    }

    items += activity.getString(R.string.pref_vp_prof_oth)

    MaterialDialog(activity).show {
        title(R.string.pref_vp_prof)
        listItems(items = items) { _, index, _ ->
            // The extra last item stands for "other" and yields an empty account.
            selectListener?.let {
                // Items are in the same order as accounts, so the index maps straight back. Only
                // the appended index is out of range.
                if (accounts.size > index) it.invoke(accounts[index])
                else it.invoke(AccountInfo(0, ""))
            }
        }
    }
}
