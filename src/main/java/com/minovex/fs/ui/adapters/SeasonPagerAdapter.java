/*
 * Serves one FavoritesFragment per season entry, built from the current media id and the season's
 * name. setSeasons replaces the internal season list and notifies the pager, and since
 * getItemPosition returns POSITION_NONE, existing fragments are dropped and requested again
 * through getItem. getItemId mixes the media id with the season so each media/season pair gets its
 * own id. Page titles come from CategoryUtils, optionally followed by the season's count.
 */
package com.minovex.fs.ui.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.minovex.fs.data.app.CategoryCount;
import com.minovex.fs.ui.fragments.FavoritesFragment;
import com.minovex.fs.util.CategoryUtils;

import java.util.ArrayList;

public class SeasonPagerAdapter extends FragmentPagerAdapter {

    private String mediaId;
    private ArrayList<CategoryCount> seasons = new ArrayList<>();
    private boolean showCount = false;
    /**
     * The application context is stored so the adapter does not keep the passed-in context.
     */
    private final Context appContext;

    public SeasonPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.appContext = context.getApplicationContext();
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    @Override
    public Fragment getItem(int position) {
        CategoryCount season = getSeasonItem(position);
        // An out-of-range position yields no fragment.
        if (season == null) return null;
        String seasonVal = season.getName();
        return FavoritesFragment.newInstance(getMediaId(), seasonVal);
    }

    public void setSeasons(ArrayList<CategoryCount> seasons) {
        if (this.seasons == null) return;

        this.seasons.clear();
        // Passing null empties the adapter, which removes every page after the notify.
        if (seasons != null) {
            this.seasons.addAll(seasons);
        }
        notifyDataSetChanged();
    }

    public CategoryCount getSeasonItem(int position) {
        if (seasons != null && position >= 0 && position < seasons.size()) {
            return seasons.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return seasons == null ? 0 : seasons.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (seasons == null) return "";
        if (position >= 0 && position < seasons.size()) {
            CategoryCount season = getSeasonItem(position);
            if (season == null) return "";
            String seasonVal = season.getName();
            String s = CategoryUtils.getCategoryTitle(appContext, seasonVal);
            // With a resolved title "X" and a count of 12, showCount produces "X (12)".
            return showCount ? String.format("%s (%d)", s, season.getCount()) : s;
        }
        return "";
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when there is no media id or the position is out of range.
        if (mediaId == null) return 0;
        CategoryCount season = getSeasonItem(position);
        if (season == null) return 0;
        // Concatenation uses the CategoryCount's string form, not just its name, and the int hash
        // widens to the long id.
        return (mediaId + season).hashCode();
    }

    // Forces every page to be recreated on notifyDataSetChanged()
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
