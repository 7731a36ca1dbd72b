/*
 * Shows items in a RecyclerView with an optional title header above them and an optional footer
 * row below. The raw items live in one list. Any change to them, to the query or to the footer
 * flag rebuilds a wrapped list of DiffItems, which AsyncListDiffer compares off the main thread
 * before the view updates. Header and footer entries are built from 54 and 77, which also serve as
 * their view types, and onBindViewHolder binds a data row only when its type is 53. Clicks pass
 * through this adapter, which records the position and then forwards them.
 */
package com.minovex.fs.ui.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.AsyncListDiffer;

import com.minovex.fs.ui.adapter.diff.DiffItem;
import com.minovex.fs.ui.adapter.diff.ItemCallback;
import com.minovex.fs.ui.adapter.diff.WrapperDiffCallback;
import com.minovex.fs.ui.adapter.holder.BaseViewHolder;
import com.minovex.fs.ui.adapter.holder.ResTitleHolder;
import com.minovex.fs.ui.adapter.holder.TitleHolder;

import dkc.video.beta_vbox.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SectionedAdapter<T> extends SelectableAdapter<BaseViewHolder> implements BaseViewHolder.OnItemListener {
    private BaseViewHolder.OnItemListener clickListener;
    /**
     * Stays -1 until the first click.
     */
    private int selectedPosition = -1;
    private final List<T> items = new ArrayList<>();
    /**
     * A non-empty query adds the header row.
     */
    protected String query = "";
    private boolean showFooter = false;

    public SectionedAdapter(ArrayList<T> list) {
        if (list != null && list.size() > 0) {
            items.addAll(list);
            // Field initializers, including differ below, finish before this body runs, so
            // rebuildItems can submit here.
            rebuildItems();
        }
    }

    private boolean hasHeader() {
        return !TextUtils.isEmpty(query);
    }

    private void rebuildItems() {
        ArrayList<DiffItem<T>> items = new ArrayList<>();
        if (hasHeader()) {
            // The header entry is built from 54, the type that onBindViewHolder and
            // createHolderForType treat as the header.
            items.add(new DiffItem<>(54));
        }
        for (T i : this.items) {
            items.add(new DiffItem<>(i));
        }
        if (hasFooter()) {
            items.add(new DiffItem<>(77));
        }
        // submitList diffs off the main thread, so getItemCount and position lookups still reflect
        // the previous list until the result is applied.
        differ.submitList(items);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean isEmpty() {
        // Counts raw items only; header and footer rows are ignored.
        return items.size() == 0;
    }

    public boolean hasFooter() {
        return showFooter;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 54) {
            bindHeaderHolder(holder);
        } else if (viewType == 77) {
            bindSearchMoreHolder(holder);
        } else if (viewType == 53) {
            bindItemHolder(holder, position);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = createHolderForType(parent, viewType);
        if (holder != null)
            holder.setListener(this);
        return holder;
    }

    public void setItemClickListener(BaseViewHolder.OnItemListener listener) {
        clickListener = listener;
    }

    public void setQuery(String query) {
        this.query = query;
        rebuildItems();
    }

    public void replaceItems(List<T> items) {
        this.items.clear();
        // The raw list is cleared first, then addItems appends, sorts and rebuilds; a null or
        // empty input rebuilds with no items.
        if (items != null && items.size() > 0) {
            addItems(items);
        } else {
            clearItems();
        }
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        rebuildItems();
    }

    /**
     * The item callback comes from a subclass hook that is called while this object is still being
     * constructed, so it cannot rely on the subclass's own fields.
     */
    private final AsyncListDiffer<DiffItem<T>> differ = new AsyncListDiffer<>(this, new WrapperDiffCallback<>(createItemDiffCallback()));

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    @Override
    public int getItemViewType(int position) {
        DiffItem<T> item = getListItemAt(position);
        // Positions outside the current list give type 0.
        return item != null ? item.getHash() : 0;
    }

    @Override
    public void onItemAction(View v, int position, boolean longClick) {
        // Recorded before forwarding, so the listener can already read getSelectedPosition.
        selectedPosition = position;
        if (clickListener != null) {
            clickListener.onItemAction(v, position, longClick);
        }
    }

    protected abstract void bindItemHolder(BaseViewHolder holder, int position);
    protected abstract BaseViewHolder createItemHolder(View v);
    protected abstract int getItemLayoutResId();
    protected abstract ItemCallback<T> createItemDiffCallback();

    public synchronized void addItems(List<T> newItems) {
        if (newItems != null) {
            timber.log.Timber.d("%d Items loaded", newItems.size());
            // An empty batch is logged but changes nothing; otherwise the whole list is re-sorted
            // when a comparator is given, so new items merge into order.
            if (newItems.size() > 0) {
                items.addAll(newItems);
                Comparator<T> cmp = getComparator();
                if (cmp != null)
                    Collections.sort(items, cmp);
                rebuildItems();
            }
        }
    }

    public boolean hasAllItems() {
        int count = items.size();
        if (hasHeader()) {
            count++;
        }
        if (hasFooter()) {
            count++;
        }
        // True once the applied list matches the raw count plus header and footer. For example, 5
        // items with a query and a footer need 7 entries, and the result is false while a
        // submitted diff is still pending.
        return count == differ.getCurrentList().size();
    }

    public void bindSearchMoreHolder(BaseViewHolder holder) {
        ((ResTitleHolder)holder).bindTitleRes(R.string.search_alter_videos);
    }

    public void bindHeaderHolder(BaseViewHolder holder) {
        ((TitleHolder) holder).bindTitle(query);
    }

    public void clearItems() {
        items.clear();
        rebuildItems();
    }

    protected BaseViewHolder createHeaderHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.show_section_header, parent, false);
        return new TitleHolder(v);
    }

    protected BaseViewHolder createSearchMoreHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_searchmore_section, parent, false);
        return new ResTitleHolder(v);
    }

    protected Comparator<T> getComparator() {
        return null;
    }

    public T getItemAt(int position) {
        DiffItem<T> item = getListItemAt(position);
        return item != null ? item.getValue() : null;
    }

    public DiffItem<T> getListItemAt(int position) {
        if(position >= 0 && position < differ.getCurrentList().size())
            return differ.getCurrentList().get(position);

        return null;
    }

    public ArrayList<T> getItemsCopy() {
        // Returns a new list holding the same item objects, so callers can reorder it without
        // touching the adapter.
        return new ArrayList<>(items);
    }

    protected BaseViewHolder createHolderForType(ViewGroup parent, int viewType) {
        if (viewType == 54) {
            return createHeaderHolder(parent);
        } else if (viewType == 77) {
            return createSearchMoreHolder(parent);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(getItemLayoutResId(), parent, false);
            return createItemHolder(v);
        }
    }
}
