/*
 * Describes the info menu's entries as a title and an action code, and builds the list InfoMenu
 * shows. The about entry is always first. The other entries are added only when neither of two
 * flags is set, with further checks on Android version and on SInfo.dtime.
 */
package dkc.video.hdbox.info;

import android.content.Context;
import android.os.Build;

import app.ui.FlagChecker;
import dkc.video.beta_vbox.R;
import dkc.video.info.SInfo;

import java.util.ArrayList;
import java.util.List;

class MenuItem2 {
    private String title = "";
    /**
     * Code read by InfoMenu.handleMenuItem to pick the action.
     */
    private int actionType;

    MenuItem2(String title, int actionType) {
        this.title = title;
        this.actionType = actionType;
    }

    static List<MenuItem2> buildItems(Context context) {
        List<MenuItem2> list = new ArrayList<>();
        list.add(new MenuItem2(context.getString(R.string.pref_vp_about), 1));

        if (!FlagChecker.hasFlag((byte) 16) && !FlagChecker.hasFlag((byte) 8)) {
            list.add(new MenuItem2(context.getString(R.string.pref_vp_buy), 5));
            list.add(new MenuItem2(context.getString(R.string.pref_vp_prof), 4));
            // The code entry is offered only below Android O.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                list.add(new MenuItem2(context.getString(R.string.pref_vp_code), 3));
            // The demo entry appears only while SInfo.dtime returns zero or less.
            if (new SInfo().dtime(context) <= 0) list.add(new MenuItem2(context.getString(R.string.pref_vp_demo), 2));
        }
        return list;
    }

    public int getActionType() {
        return actionType;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
