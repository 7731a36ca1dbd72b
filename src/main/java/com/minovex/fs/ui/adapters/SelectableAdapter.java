/*
 * Adds multi-selection by adapter position to a RecyclerView adapter: toggleSelection flips one
 * position and refreshes its row, while switching selection mode clears the selection and redraws
 * every row.
 */
package com.minovex.fs.ui.adapters;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private boolean selectionMode = false;
    // Keep track of the selected items using a SparseBooleanArray
    private SparseBooleanArray selectedItems;

    public SelectableAdapter() {
        selectedItems = new SparseBooleanArray();
    }

    public void clearSelection() {
        // Positions are read before clearing so each formerly selected row can be refreshed.
        List<Integer> selection = getSelectedPositions();
        selectedItems.clear();
        for (int item : selection)
            notifyItemChanged(item);
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        // The keys come back in ascending order.
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean isSelected(int position) {
        // Builds the full position list on each call.
        return getSelectedPositions().contains(position);
    }

    public void setSelectionMode(boolean selectionMode) {
        // Setting the current mode again does nothing, so the selection survives.
        if (this.selectionMode == selectionMode) return;
        this.selectionMode = selectionMode;
        clearSelection();
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            // Deleting the key rather than storing false keeps size() equal to the number of
            // selected positions.
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

}
