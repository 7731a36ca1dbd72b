/*
 * Adds the same pixel spacing on all four sides of every RecyclerView item; the second constructor
 * reads that amount from a dimension resource instead of taking a raw value.
 */
package com.minovex.fs.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    public SpacingItemDecoration(Context context, int resId) {
        this(context.getResources().getDimensionPixelSize(resId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Every item gets the full spacing on each side, so two neighbouring items end up twice
        // the spacing apart.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
