/*
 * Draws a resource drawable as a divider beneath each visible row of a RecyclerView, spanning the
 * list between its left and right padding.
 */
package com.minovex.fs.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dkc.video.beta_vbox.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;

	public DividerItemDecoration(Context context) {
		// The divider is loaded once and reused for every row, with only its bounds changed per
		// draw.
		divider = context.getResources().getDrawable(R.drawable.divider);
	}

	// Draws the divider below every child, inside the horizontal padding of the list
	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		// Only attached children are visited, so dividers appear for on-screen rows alone, painted
		// over the item content.
		int childCount = parent.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);

			RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Starting below the bottom margin keeps the divider outside the child's margin area;
			// its height is the drawable's intrinsic height.
			int top = child.getBottom() + layoutParams.bottomMargin;
			int bottom = top + divider.getIntrinsicHeight();
			
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

}
