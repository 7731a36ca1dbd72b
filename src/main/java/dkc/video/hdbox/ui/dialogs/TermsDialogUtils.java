package dkc.video.hdbox.ui.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import dkc.video.beta_vbox.R;

/**
 * The terms of use, as a dialog.
 */
public class TermsDialogUtils {

    public static void show(Context context) {
        if (context == null) return;
        MaterialDialog dlg = new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR());
        dlg.title(R.string.terms_title, null);
        dlg.message(R.string.terms_text, null, null);
        dlg.positiveButton(android.R.string.ok, null, null);
        dlg.show();
    }
}
