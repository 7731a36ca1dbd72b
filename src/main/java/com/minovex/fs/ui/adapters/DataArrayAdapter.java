/*
 * Backs an ArrayAdapter with its own list, which getCount and getItem report in place of the base
 * class storage. addItems, clear and setItems lock on the shared lock object; getItems, getCount,
 * getItem and remove read or change the list without it.
 */
package com.minovex.fs.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public abstract class DataArrayAdapter<T> extends ArrayAdapter<T> {
    protected int layoutResId;
    protected ArrayList<T> items;
    protected final Object lock = new Object();

    public DataArrayAdapter(Context context, int layoutResource) {
        super(context, layoutResource);
        setLayoutResId(layoutResource);
    }

    public void addItems(ArrayList<T> newItems) {
        synchronized(lock) {
            // The first batch becomes the list itself, so later additions also change the caller's
            // list.
            if (items != null) {
                items.addAll(newItems);
            } else {
                items = newItems;
            }
        }
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    @Override
    public void clear() {
        // Empties only this list; the base adapter's own store is untouched and no change is
        // notified.
        synchronized (lock) {
            if (items != null)
                items.clear();
        }
    }

    public void setItems(ArrayList<T> newItems) {
        synchronized (lock) {
            items = newItems;
        }
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        if(items != null)
            return items.size();

        return 0;
    }

    @Override
    public T getItem(int position) {
        // A position past the end gives null instead of throwing.
        if(items != null && items.size() > position)
            return items.get(position);

        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void remove(T object) {
        if (items != null)
            items.remove(object);
    }
}
