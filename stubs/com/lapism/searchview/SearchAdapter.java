// Stand-in for com.lapism.searchview.SearchAdapter (lapism SearchView 4.x, not served by the
// registry): a RecyclerView adapter over search items showing each item's icon and title, with
// the current filter key and a filter keeping the items whose title contains it.
package com.lapism.searchview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ResultViewHolder> implements Filterable {

    protected String mKey = "";
    private final List<ISearchItem> items = new ArrayList<>();
    private List<ISearchItem> data = new ArrayList<>();

    public SearchAdapter(Context context) {
    }

    public void setData(List<ISearchItem> data) {
        this.data = data != null ? data : new ArrayList<>();
        items.clear();
        items.addAll(this.data);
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
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        ImageView icon = new ImageView(parent.getContext());
        icon.setId(android.R.id.icon);
        TextView title = new TextView(parent.getContext());
        title.setId(android.R.id.text1);
        row.addView(icon);
        row.addView(title);
        return new ResultViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        ISearchItem item = getItem(position);
        if (item == null) return;
        if (holder.icon != null) holder.icon.setImageResource(item.getIcon());
        if (holder.title != null) holder.title.setText(item.getTitle());
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                mKey = constraint != null ? constraint.toString().toLowerCase(Locale.getDefault()) : "";
                List<ISearchItem> found = new ArrayList<>();
                for (ISearchItem item : items) {
                    if (item.getTitle() != null && item.getTitle().toLowerCase(Locale.getDefault()).contains(mKey))
                        found.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                data = (List<ISearchItem>) results.values;
                notifyDataSetChanged();
            }
        };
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
