// Stand-in for com.github.razir.progressbutton.ProgressButtonHolderKt (progressbutton 2.x, not
// served by the registry). The library binds the button to the owner's lifecycle to stop its
// progress animation; this stand-in draws none, so there is nothing to release.
package com.github.razir.progressbutton;

import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

public final class ProgressButtonHolderKt {
    private ProgressButtonHolderKt() {
    }

    public static void bindProgressButton(LifecycleOwner owner, TextView button) {
    }
}
