/*
 * Sectioned list adapter for season translations. It sorts items with TranslationComparator under
 * the given sort type, inflates season_trans_item rows, binds each to a SeasonTranslationHolder,
 * and supplies a value-level diff callback. The holder shows a folder icon for seen state, the
 * title and the source name. It also shows a status of language prefix plus info, and an
 * episode-count subtitle.
 */
package com.minovex.fs.ui.adapters;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.minovex.fs.sort.TranslationComparator;
import com.minovex.fs.sources.VideoSources;
import com.minovex.fs.ui.adapter.diff.ItemCallback;
import com.minovex.fs.ui.adapter.holder.BaseViewHolder;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.SeasonTranslation;

import java.util.ArrayList;
import java.util.Comparator;

public class SeasonTranslationAdapter<T extends SeasonTranslation> extends SectionedAdapter<T> {

    /**
     * Always replaced by the constructor; read each time getComparator builds a new comparator.
     */
    private int sortType = 1;

    public SeasonTranslationAdapter(@NonNull ArrayList<T> items, int sortType) {
        super(items);
        this.sortType = sortType;
    }

    @Override
    protected Comparator<T> getComparator() {
        return new TranslationComparator<T>(sortType);
    }

    @Override
    protected SeasonTranslationHolder createItemHolder(View view) {
        return new SeasonTranslationHolder(view);
    }

    @Override
    protected void bindItemHolder(BaseViewHolder holder, int position) {
        // The cast relies on item rows having been created by createItemHolder.
        SeasonTranslation item = getItemAt(position);
        ((SeasonTranslationHolder) holder).bind(item);
    }

    @NonNull
    @Override
    protected ItemCallback<T> createItemDiffCallback() {
        return new ItemCallback<T>() {
            @Override
            public boolean areItemsTheSame(T oldItem, T newItem) {
                // Translations from different sources are never the same item.
                if (oldItem.getSourceId() != newItem.getSourceId()) return false;
                // The id check runs only when the old id is non-empty and ignores case. So "Ab"
                // and "aB" pass, while a null new id fails. Equal hashCode values decide the rest.
                if (!TextUtils.isEmpty(oldItem.getId()) && !oldItem.getId().equalsIgnoreCase(newItem.getId())) return false;
                int oldHash = oldItem.hashCode();
                int newHash = newItem.hashCode();
                return oldHash == newHash;
            }

            @Override
            public boolean areContentsTheSame(T oldItem, T newItem) {
                return oldItem.equals(newItem);
            }
        };
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.season_trans_item;
    }

    public static class SeasonTranslationHolder extends BaseViewHolder {

        protected ImageView imageView;
        protected TextView titleView;
        protected TextView subtitleView;
        protected TextView sourceView;
        protected TextView statusView;

        public SeasonTranslationHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.list_image);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            sourceView = itemView.findViewById(R.id.source);
            statusView = itemView.findViewById(R.id.status);
        }

        public void bind(SeasonTranslation item) {
            setHighlighted(false);
            // A seen translation shows the closed folder, an unseen one the open folder.
            @DrawableRes final int imageRes = item.isSeen() ? R.drawable.ic_folder_24dp : R.drawable.ic_folder_open_24dp;
            titleView.setText(item.getTitle());
            sourceView.setText(VideoSources.getTranslationTitle(sourceView.getContext(), item));

            // Language prefix: 1 is Ukrainian, 3 is English
            String status = "";
            if (item.getLanguageId() == 1) status = "УКР ";
            else if (item.getLanguageId() == 3) status = "ENG ";
            // Info follows the prefix directly, so language 1 with info X gives the Ukrainian
            // prefix then X.
            if (!TextUtils.isEmpty(item.getInfo())) status += item.getInfo();

            statusView.setText(status);
            imageView.setImageResource(imageRes);

            String info = "";
            if (item.getTotalEpisodes() > 0) {
                // The plural form is picked from the episode count, which is also the format
                // argument. A count of 0 or less leaves the line to the subtitle alone. For
                // example, 12 episodes with subtitle S give the plural text followed by " / S".
                info = subtitleView.getResources().getQuantityString(R.plurals.episodes_count, item.getTotalEpisodes(), item.getTotalEpisodes());
            }
            if (!TextUtils.isEmpty(item.getSubtitle())) {
                if (info.length() > 0) info += " / ";
                info += item.getSubtitle();
            }
            subtitleView.setText(info);
        }
    }
}
