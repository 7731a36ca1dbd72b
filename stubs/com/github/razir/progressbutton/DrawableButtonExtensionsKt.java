// Stand-in for com.github.razir.progressbutton.DrawableButtonExtensionsKt (progressbutton 2.x,
// not served by the registry): while in progress the button shows the progress text and is
// disabled; hideProgress restores it with the given text. No progress drawable is drawn.
package com.github.razir.progressbutton;

import android.widget.TextView;

public final class DrawableButtonExtensionsKt {
    private DrawableButtonExtensionsKt() {
    }

    public static void showProgress(TextView button, ProgressParams params) {
        if (params.getButtonTextRes() != null)
            button.setText(params.getButtonTextRes());
        button.setEnabled(false);
    }

    public static void hideProgress(TextView button, int newTextRes) {
        button.setText(newTextRes);
        button.setEnabled(true);
    }
}
