/*
 * Resolves resource ids by name at runtime and keeps them in static fields, so other code can use
 * a string, a drawable and a framework view id without compile-time R constants. dialog must run
 * before those fields are read, because until then each one holds 0.
 */
package com.minovex.fs.ui.prefs;

import android.content.Context;

public class TgDialog
{
  public static int message;
  public static int subscribe;
  public static int sirenesteam;
  public static int btn_ok;
  public static int btn_no;

  private static Context mContext;

  /**
   * Stores the context and fills every static id field. getIdentifier returns 0 for any name it
   * cannot find.
   */
  public static void dialog(Context context)
  {
    mContext = context;
    sirenesteam = getDrawableID(mContext, "sirenesteam");
    subscribe = getStringID(mContext, "subscribe");
    btn_ok = getStringID(mContext, "btn_ok");
    btn_no = getStringID(mContext, "btn_no");
    message = getIDID(mContext, "message");
  }

  public static int getStringID(Context mContext, String mName)
  {
    return mContext.getResources().getIdentifier(mName, "string", mContext.getPackageName());
  }

  public static int getDrawableID(Context mContext, String mName)
  {
    return mContext.getResources().getIdentifier(mName, "drawable", mContext.getPackageName());
  }

  // Looks up a framework id such as android.R.id.message
  public static int getIDID(Context mContext, String mName) {
    return mContext.getResources().getIdentifier(mName, "id", "android");
  }
}
