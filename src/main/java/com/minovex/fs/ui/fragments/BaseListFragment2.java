/*
 * Shows a generic list of T in a RecyclerView backed by a SectionedAdapter, and handles item
 * clicks, multi-selection through a support ActionMode, deferred scrolling and saving and
 * restoring state. onCreate builds the adapter from saved state or the "itemsList" argument before
 * onCreateView runs, and onCreateView attaches it only if it is non-empty. Otherwise addItems or
 * the data-observer path attaches it later. scheduleAdapterReady arms a flag that the adapter
 * observer checks on every change, and it calls attachAdapter once hasAllItems is true. Scroll
 * requests made while hidden are stored in pendingPosition and replayed by
 * setMenuVisibility(true), and hiding, pausing or destroying the action mode all end selection.
 */
package com.minovex.fs.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.fs.ui.DividerItemDecoration;
import com.minovex.fs.ui.adapters.SectionedAdapter;
import com.minovex.fs.ui.adapter.holder.BaseViewHolder;

import dkc.video.beta_vbox.R;
import dkc.video.hdbox.ui.rx.RxFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment2<T> extends RxFragment implements BaseViewHolder.OnItemListener, ActionMode.Callback {
    /**
     * True while a load is running. requestListFocus starts loadData only when this is false, and
     * attachAdapter clears it.
     */
    protected boolean loading = false;
    protected RecyclerView recyclerView;
    protected SectionedAdapter<T> adapter;
    private ActionMode actionMode = null;
    /**
     * A value of -1 means no scroll is waiting. Any value of 0 or more is replayed once by
     * setMenuVisibility(true) and then reset to -1.
     */
    protected int pendingPosition = -1;
    /**
     * Set by addItems on the first non-empty batch and never cleared in this class.
     */
    protected boolean hasItems = false;
    /**
     * Armed by scheduleAdapterReady and cleared by checkAdapterReady just before attachAdapter, so
     * each arming leads to at most one attach.
     */
    private boolean awaitingAdapterData = false;
    /**
     * createAdapter registers this observer on every adapter it builds, and every kind of change
     * notification funnels into checkAdapterReady.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            checkAdapterReady();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            checkAdapterReady();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
            checkAdapterReady();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            checkAdapterReady();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            checkAdapterReady();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            checkAdapterReady();
        }
    };

    protected abstract int getLayoutResId();
    protected abstract int getListViewId();

    /**
     * The flag is cleared before attachAdapter, so a notification fired while the adapter is being
     * attached finds the flag false and does not attach again.
     */
    private synchronized void checkAdapterReady() {
        if (adapter.hasAllItems() && awaitingAdapterData) {
            awaitingAdapterData = false;
            attachAdapter();
        }
    }

    /**
     * With 3 rows selected, the plural string is formatted with 3. With 0 selected, the title
     * falls back to the choose prompt.
     */
    private void updateSelectionTitle() {
        if (actionMode != null && adapter != null) {
            int count = adapter.getSelectedCount();
            if (count == 0) {
                actionMode.setTitle(R.string.folder_menu_choose);
            } else {
                actionMode.setTitle(getResources().getQuantityString(R.plurals.files_count, count, count));
            }
        }
    }

    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells ActionMode that the menu was not changed.
        return false;
    }

    /**
     * Only rows of view type 53 count as selectable. onItemAction applies the same check for
     * toggling and clicking.
     */
    protected boolean isSelectableItem(int position) {
        return adapter.getItemViewType(position) == 53;
    }

    /**
     * The field is nulled before finish() because finish() calls back into onDestroyActionMode,
     * which calls this method again. The null check turns that second call into a no-op.
     */
    protected void finishActionMode() {
        if (actionMode != null) {
            ActionMode mode = actionMode;
            actionMode = null;
            mode.finish();
            if (adapter != null) {
                adapter.setSelectionMode(false);
            }
        }
    }

    /**
     * When the fragment is nested, its visibility is judged by the parent fragment rather than by
     * itself.
     */
    public boolean isParentVisible() {
        return getParentFragment() != null ? getParentFragment().isVisible() : isVisible();
    }

    public void requestListFocus() {
        if (recyclerView != null) {
            // The focus request is posted so that it runs after any pending layout pass.
            recyclerView.post(() -> recyclerView.requestFocus());
            // This is a lazy first load: it runs only if nothing is loading and no adapter has
            // been attached yet.
            if (!loading && recyclerView.getAdapter() == null) {
                loadData(false);
            }
        }
    }

    /**
     * Called when a load finishes. If the adapter already reports hasAllItems, it is attached at
     * once; otherwise the observer waits for the next change.
     */
    protected void scheduleAdapterReady() {
        awaitingAdapterData = true;
        checkAdapterReady();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        if (isParentVisible())
            requestListFocus();
    }

    /**
     * A null list is ignored. An empty list still reaches the adapter but leaves hasItems
     * unchanged. The adapter is attached on the first batch, so rows appear as they arrive.
     */
    protected void addItems(List<T> items) {
        if (items == null)
            return;
        if (items.size() > 0)
            hasItems = true;
        adapter.addItems(items);
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(adapter);
    }

    protected void attachAdapter() {
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(adapter);
        loading = false;
    }

    /**
     * Restores in this order: the saved list, then the layout-manager state, then the "itemsList"
     * argument when the saved list is null or empty, then the footer flag. Arguments must be set
     * whenever the saved list is empty, because getArguments() is dereferenced there.
     */
    protected void initAdapter(Bundle savedInstanceState) {
        ArrayList<T> items = loadItemsFromBundle(savedInstanceState);

        if (savedInstanceState != null && recyclerView != null && savedInstanceState.containsKey("RecyclerView.BUNDLE")) {
            Parcelable listState = savedInstanceState.getParcelable("RecyclerView.BUNDLE");
            if (listState != null)
                recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }

        if ((items == null || items.size() == 0) && getArguments().containsKey("itemsList"))
            items = (ArrayList<T>) getArguments().getSerializable("itemsList");

        adapter = createAdapter(items);

        if (savedInstanceState != null && savedInstanceState.containsKey("showMore") && savedInstanceState.getBoolean("showMore", false))
            adapter.setShowFooter(true);
    }

    protected ArrayList<T> loadItemsFromBundle(Bundle savedInstanceState) {
        ArrayList<T> items = new ArrayList<>();
        if (savedInstanceState != null && savedInstanceState.containsKey("itemsList"))
            items = (ArrayList<T>) savedInstanceState.getSerializable("itemsList");
        return items;
    }

    /**
     * Items are saved only when the adapter is non-empty, so an empty list is restored from
     * arguments instead. The footer flag is written only when a footer is shown.
     */
    protected void saveItemsToBundle(Bundle outState) {
        if (recyclerView != null)
            outState.putParcelable("RecyclerView.BUNDLE", recyclerView.getLayoutManager().onSaveInstanceState());

        if (adapter != null) {
            if (!adapter.isEmpty()) {
                //noinspection ConstantConditions
                outState.putSerializable("itemsList", adapter.getItemsCopy());
            }

            if (adapter.hasFooter())
                outState.putBoolean("showMore", true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView uses adapter without a null check, so the adapter must exist before the view is
        // created.
        initAdapter(savedInstanceState);
        adapter.setItemClickListener(this);
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return false;
    }

    /**
     * Selection mode is switched on in the adapter even when the activity is not an
     * AppCompatActivity. In that case actionMode stays null, and updateSelectionTitle does
     * nothing.
     */
    protected void startActionMode() {
        if (adapter != null) {
            adapter.setSelectionMode(true);
        }

        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            actionMode = activity.startSupportActionMode(this);
        }
    }

    protected void scrollToItem(int position) {
        scrollToItemFocused(position, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResId(), container, false);
        recyclerView = rootView.findViewById(getListViewId());

        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        if (layoutManager != null)
            recyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
        if (itemDecoration != null)
            recyclerView.addItemDecoration(itemDecoration);

        // An empty adapter is not attached here. That keeps getAdapter() null, so requestListFocus
        // triggers loadData, and addItems or attachAdapter attach the adapter later.
        if (!adapter.isEmpty())
            recyclerView.setAdapter(adapter);

        return rootView;
    }

    /**
     * When focus is true, the list scrolls one row past the target. For example, position 4 of 10
     * items scrolls to 5 so the next row is visible, while position 9 of 10 scrolls to 9.
     * Positions that are negative or at or beyond the item count are ignored.
     */
    protected void scrollToItemFocused(final int position, final boolean focus) {
        if (position >= 0) {
            // Without a root view, a list or a visible parent, the position is kept in
            // pendingPosition and applied by setMenuVisibility when the fragment becomes visible.
            if (getView() == null || recyclerView == null || !isParentVisible()) {
                // Remembered until the fragment becomes visible
                pendingPosition = position;
            } else {
                recyclerView.requestFocus();
                if (adapter != null && adapter.getItemCount() > position) {
                    recyclerView.post(() -> {
                        if (recyclerView != null) {
                            if (focus && position + 1 < adapter.getItemCount())
                                recyclerView.getLayoutManager().scrollToPosition(position + 1);
                            else
                                recyclerView.getLayoutManager().scrollToPosition(position);
                            // This is a second post because the row's view exists only after the
                            // layout pass caused by the scroll.
                            recyclerView.post(() -> {
                                View child = recyclerView.getLayoutManager()
                                        .findViewByPosition(position);
                                if (child != null)
                                    child.requestFocus();
                            });
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            requestListFocus();
            if (getView() != null && pendingPosition >= 0) {
                scrollToItem(pendingPosition);
                pendingPosition = -1;
            }
        } else {
            finishActionMode();
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        finishActionMode();
    }

    @Override
    public void onPause() {
        finishActionMode();
        super.onPause();
    }

    @Override
    public void onItemAction(View view, int position, boolean longClick) {
        if (adapter != null) {
            if (adapter.isSelectionMode() && adapter.getItemViewType(position) == 53) {
                adapter.toggleSelection(position);
                updateSelectionTitle();
                return;
            }

            if (longClick) {
                if (isSelectableItem(position))
                    view.showContextMenu();
            } else if (adapter.getItemViewType(position) == 53) {
                if (position >= 0 && position < adapter.getItemCount()) {
                    T item = adapter.getItemAt(position);
                    if (item != null)
                        onItemClicked(item, position);
                }
            } else if (adapter.getItemViewType(position) == 54) {
                finishActionMode();
            }
        }
    }

    protected int getInitialPosition() {
        return 0;
    }

    protected abstract SectionedAdapter<T> buildAdapter(ArrayList<T> items);

    /**
     * Building every adapter through this method ensures it carries the observer that
     * checkAdapterReady depends on.
     */
    protected SectionedAdapter<T> createAdapter(ArrayList<T> items) {
        SectionedAdapter<T> adapter = buildAdapter(items);
        adapter.registerAdapterDataObserver(adapterObserver);
        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveItemsToBundle(outState);
    }

    protected abstract void onItemClicked(T item, int position);

    protected abstract void loadData(boolean fromStart);

    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerItemDecoration(getActivity());
    }

    /**
     * Returning null from an override keeps whatever layout manager the RecyclerView already has.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }
}
