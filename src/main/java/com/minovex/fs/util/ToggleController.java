/*
 * Abstract show/hide controller for a view in an activity. toggle flips the state using the
 * subclass's isShown, show and hide, and create always returns a FullscreenHelper.
 */
package com.minovex.fs.util;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ToggleController {

    /**
     * A no-op listener is the default, so subclasses can call listener without checking for null.
     */
    private static ToggleListener DEFAULT_LISTENER = new ToggleListener() {
        @Override
        public void onToggled(boolean isShown) {

        }
    };
    protected ToggleListener listener = DEFAULT_LISTENER;
    protected AppCompatActivity activity;
    protected View view;
    protected int index;

    protected ToggleController(AppCompatActivity activity, View view, int index) {
        this.activity = activity;
        this.view = view;
        this.index = index;
    }

    public static ToggleController create(AppCompatActivity activity, View view, int index) {
        return new FullscreenHelper(activity, view, index);
    }

    public void toggle() {
        if (isShown()) hide();
        else show();
    }


    public abstract boolean isShown();

    public abstract void show();

    public abstract void hide();

    public abstract void reset();


    public interface ToggleListener {

        void onToggled(boolean isShown);
    }
}
