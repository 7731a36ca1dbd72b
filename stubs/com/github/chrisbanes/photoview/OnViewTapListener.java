// Stand-in for com.github.chrisbanes.photoview.OnViewTapListener (PhotoView 2, not served by the
// registry): only what the app calls.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
