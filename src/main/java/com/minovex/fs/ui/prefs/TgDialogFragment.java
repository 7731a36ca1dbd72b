/*
 * Shows a one-time alert on the first run, tracked by a "FirstRun" boolean in the default shared
 * preferences. showTgDialog loads those preferences before anything else, and the other static
 * helpers rely on that stored instance. The dialog takes its icon, message, button labels and
 * message view id from TgDialog, so TgDialog.dialog must have run first.
 */
package com.minovex.fs.ui.prefs;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.widget.TextView;

class TgDialogFragment extends DialogFragment
{
  private static SharedPreferences mSharedPreferences;

  public TgDialogFragment() {}

  static void firstStartDone()
  {
    mSharedPreferences.edit().putBoolean("FirstRun", false).apply();
  }

  static boolean isFirstStart() {
    return mSharedPreferences.getBoolean("FirstRun", true);
  }

  public static void showTgDialog(final AboutActivity activity) {
    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    // The flag defaults to true, so the dialog keeps appearing until firstStartDone writes false.
    if (isFirstStart()) {
      AlertDialog dialog = new AlertDialog.Builder(activity)
        .setTitle(Html.fromHtml(new String(Base64.decode("U2lyZW5lcyBUZWFt",0))))
        .setIcon(TgDialog.sirenesteam)
        .setMessage(Html.fromHtml(activity.getString(TgDialog.subscribe)))
        .setCancelable(false)
        .setPositiveButton(TgDialog.btn_ok,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Opens the decoded address through a chooser, then clears the flag so that later
            // calls skip the dialog.
            Uri address = Uri.parse(new String(Base64.decode("aHR0cHM6Ly90Lm1lL3NpcmVuZXN0ZWFt",0)));
            Intent openLinkIntent = new Intent("android.intent.action.VIEW", address);
            activity.startActivity(Intent.createChooser(openLinkIntent, null));
            TgDialogFragment.firstStartDone();
          }
        })
        .setNegativeButton(TgDialog.btn_no,
        new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            TgDialogFragment.isFirstStart();
          }
        }).create();
      dialog.show();

      // Make links in the message clickable
      TextView textView = (TextView)dialog.findViewById(TgDialog.message);
      // findViewById on the dialog only finds views once show() has created its content, so this
      // must come after show().
      textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }
}
