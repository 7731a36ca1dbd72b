/*
 * Switches an activity's system bars between a visible and a hidden state using the legacy system
 * UI visibility flags. It keeps the support action bar and the inherited listener in step with
 * what the system reports. The flag sets are chosen once in the constructor from the mode bits
 * passed in. hideSystemUi and showSystemUi only request a state; the visibility callback installed
 * by attachListener is what updates systemUiVisible. Without attachListener, isSystemUiVisible
 * stays true.
 */
package com.minovex.fs.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FullscreenHelper extends BaseFullscreenHelper {
    private boolean systemUiVisible = true;
    private int visibleFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    private int hiddenFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE;
    private int hideFlag = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    /**
     * Treats the UI as hidden when any bit of hideFlag is reported. Otherwise it re-applies
     * visibleFlags, so the layout flags stay set while the bars are shown.
     */
    private View.OnSystemUiVisibilityChangeListener visibilityListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int flags) {
            if ((flags & hideFlag) != 0) {
                activity.getSupportActionBar().hide();
                listener.onActionsVisibilityChanged(false);
                systemUiVisible = false;
            } else {
                view.setSystemUiVisibility(visibleFlags);
                activity.getSupportActionBar().show();
                listener.onActionsVisibilityChanged(true);
                systemUiVisible = true;
            }
        }
    };
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected FullscreenHelper(AppCompatActivity activity, View view, int flags) {
        super(activity, view, flags);
        // Mode bit 2 lays the content out under the status bar and hides the status bar in the
        // hidden state. With both bits 2 and 4 set (mask 6), the navigation bar is also laid under
        // and hidden, and a hidden navigation bar alone then counts as hidden. Bit 4 without bit 2
        // changes nothing.
        if ((this.flags & 2) == 2) {
            visibleFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            hiddenFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if ((this.flags & 6) == 6) {
            visibleFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            hiddenFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            hideFlag = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    @Override
    public void hideSystemUi() {
        view.setSystemUiVisibility(hiddenFlags);
    }

    @Override
    public boolean isSystemUiVisible() {
        return systemUiVisible;
    }

    @Override
    public void attachListener() {
        view.setOnSystemUiVisibilityChangeListener(visibilityListener);
    }

    @Override
    public void showSystemUi() {
        view.setSystemUiVisibility(visibleFlags);
    }
}
