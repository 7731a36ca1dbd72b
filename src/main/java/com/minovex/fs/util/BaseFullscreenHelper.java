package com.minovex.fs.util;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Fullscreen slideshow over an activity's view: showing the slideshow hides the system UI, hiding
 * it brings the system UI back. Flag 2 is fullscreen, 4 (with 2) also hides navigation.
 */
public abstract class BaseFullscreenHelper extends ToggleController {

    private static final OnVisibilityChangeListener DEFAULT_VISIBILITY_LISTENER = new OnVisibilityChangeListener() {
        @Override
        public void onActionsVisibilityChanged(boolean visible) {

        }
    };

    protected int flags;
    protected OnVisibilityChangeListener listener = DEFAULT_VISIBILITY_LISTENER;

    protected BaseFullscreenHelper(AppCompatActivity activity, View view, int flags) {
        super(activity, view, flags);
        this.flags = flags;
    }

    public abstract void hideSystemUi();

    public abstract void showSystemUi();

    public abstract boolean isSystemUiVisible();

    public abstract void attachListener();

    @Override
    public boolean isShown() {
        return !isSystemUiVisible();
    }

    @Override
    public void show() {
        hideSystemUi();
    }

    @Override
    public void hide() {
        showSystemUi();
    }

    @Override
    public void reset() {
        attachListener();
    }

    public interface OnVisibilityChangeListener {
        void onActionsVisibilityChanged(boolean visible);
    }
}
