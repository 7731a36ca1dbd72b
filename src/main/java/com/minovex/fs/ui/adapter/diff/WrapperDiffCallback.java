package com.minovex.fs.ui.adapter.diff;

import androidx.recyclerview.widget.DiffUtil;

/**
 * Compares wrapped items through the given callback when both values are present,
 * otherwise falls back to {@link DiffItem#equals(Object)}.
 */
public class WrapperDiffCallback<T> extends DiffUtil.ItemCallback<DiffItem<T>> {

    private final ItemCallback<T> callback;

    public WrapperDiffCallback(ItemCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Contents check through the callback. Both results require equal hashes first.
     */
    @Override
    public boolean areContentsTheSame(DiffItem<T> oldItem, DiffItem<T> newItem) {
        // A hash mismatch returns false before the callback is consulted.
        if (oldItem.getHash() != newItem.getHash()) return false;
        if (callback != null) {
            T oldValue = oldItem.getValue();
            T newValue = newItem.getValue();
            if (oldValue != null && newValue != null) {
                return callback.areContentsTheSame(oldValue, newValue);
            }
        }
        // Reached when there is no callback or either value is null.
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areItemsTheSame(DiffItem<T> oldItem, DiffItem<T> newItem) {
        // Identity check, with the same hash gate and fallback as areContentsTheSame.
        if (oldItem.getHash() != newItem.getHash()) return false;
        if (callback != null) {
            T oldValue = oldItem.getValue();
            T newValue = newItem.getValue();
            if (oldValue != null && newValue != null) {
                return callback.areItemsTheSame(oldValue, newValue);
            }
        }
        return oldItem.equals(newItem);
    }
}
