/*
 * Base row holder that sends taps and long presses on the whole row to one OnItemListener, with
 * the adapter position and a long-click flag. An optional context-menu icon reports as a long
 * click. Binding subclasses call setHighlighted to switch the row between an accent fill and the
 * theme's selectable background.
 */
package com.minovex.fs.ui.adapter.holder;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.fs.util.AppSettings;

import dkc.video.beta_vbox.R;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private OnItemListener listener;
    private ImageView contextMenuView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        contextMenuView = itemView.findViewById(R.id.imageViewContextMenu);
        if (contextMenuView != null) {
            // In TV mode the icon is made unfocusable, so D-pad focus stays on the row.
            if (AppSettings.isTvUiMode(contextMenuView.getContext()))
                contextMenuView.setFocusable(false);
            // The context menu icon behaves like a long click on the item
            contextMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the icon view, not itemView, to the listener.
                    onLongClick(v);
                }
            });
        }
    }

    private void applyHighlight(boolean highlight) {
        if (highlight) {
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.accent_primary_26));
        } else {
            // Resolves the theme's selectableItemBackground to a resource id, or 0 if absent. The
            // TypedArray must be recycled after reading.
            TypedArray a = itemView.getContext().obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
            int background = a.getResourceId(0, 0);
            a.recycle();
            itemView.setBackgroundResource(background);
        }
    }

    protected void setHighlighted(boolean highlighted) {
        applyHighlight(highlighted);
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The listener must be set before the first click. The position may be
        // RecyclerView.NO_POSITION while the adapter is updating.
        listener.onItemAction(view, getAdapterPosition(), false);
    }

    @Override
    public boolean onLongClick(View view) {
        listener.onItemAction(view, getAdapterPosition(), true);
        // Returning true consumes the long press, so no ordinary click follows.
        return true;
    }

    public interface OnItemListener {
        void onItemAction(View item, int adapterPosition, boolean isLongClick);
    }
}
