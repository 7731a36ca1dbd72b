// Stand-in for com.lapism.searchview.SearchAdapter (lapism SearchView 4.x, not served by the
// registry): a RecyclerView adapter over search items that binds each item's icon and title and
// keeps the current filter key; subclasses create the rows and filter.
package com.lapism.searchview;

import android.content.Context;
import android.view.View;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ResultViewHolder> implements Filterable {

    protected String mKey = "";
    private List<ISearchItem> data = new ArrayList<>();

    public SearchAdapter(Context context) {
    }

    public void setData(List<ISearchItem> data) {
        this.data = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    public ISearchItem getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        ISearchItem item = getItem(position);
        if (item == null) return;
        if (holder.icon != null) holder.icon.setImageResource(item.getIcon());
        if (holder.title != null) holder.title.setText(item.getTitle());
    }

    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        protected final ImageView icon;
        protected final TextView title;

        public ResultViewHolder(View view) {
            super(view);
            icon = view.findViewById(android.R.id.icon);
            title = view.findViewById(android.R.id.text1);
        }
    }
}
