/*
 * Loads one page of films for a category type and set of refs from the data source, then filters
 * them by user settings before returning them. loadData maps the FilmsPageable emitted by the
 * source into CategoryItems and carries over its next-page flag. buildCategoryItems decides the
 * filter flags from the category type and the refs. A null or empty page gives CategoryItems
 * without results.
 */
package com.minovex.fs.loaders;

import android.content.Context;

import com.minovex.fs.entities.CategoryItems;
import com.minovex.fs.errors.AccessDeniedError;
import com.minovex.fs.errors.AuthError;
import com.minovex.fs.errors.NetworkError;
import com.minovex.fs.errors.ParseError;
import com.minovex.fs.film.FilmFilter;
import com.minovex.fs.source.DataSourceFactory;
import com.minovex.fs.util.AppSettings;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmRef;
import dkc.video.services.entities.FilmsPageable;
import dkc.video.services.entities.ItemsResponse;
import io.reactivex.functions.Function;

import java.util.ArrayList;

public class CategoryItemsLoader extends RequestLoader<ItemsResponse<Film>> {

    private int mCategoryType = 1;
    private int mPage = 0;
    private ArrayList<FilmRef> mRefs;

    public CategoryItemsLoader(Context context, int categoryType, ArrayList<FilmRef> refs, int page) {
        super(context);
        mCategoryType = categoryType;
        mPage = page;
        mRefs = refs;
    }

    /**
     * Anime starts hidden unless the type is 82 or some ref key contains "animation" or "g21";
     * only in those cases does the hide-anime setting decide. For example, type 1 with no refs
     * keeps anime hidden whatever the setting says.
     */
    private CategoryItems buildCategoryItems(ArrayList<Film> items) {
        CategoryItems result = new CategoryItems();
        if (items != null && items.size() > 0) {
            result.setHaveResults(true);
            boolean hideAnime = mCategoryType != 82;
            if (hideAnime && mRefs != null) {
                for (FilmRef ref : mRefs) {
                    if (ref.getKey().contains("animation") || ref.getKey().contains("g21")) {
                        hideAnime = false;
                    }
                }
            }
            // True when any ref has type "country", compared case-insensitively; the third filter
            // argument is then false unless the category type is 0, 7 or 8.
            boolean countrySorted = false;
            if (mRefs != null) {
                for (FilmRef ref: mRefs)
                    if ("country".equalsIgnoreCase(ref.getType())) {
                        countrySorted = true;
                        break;
                    }
            }

            hideAnime = !hideAnime ? AppSettings.isHideAnime(getContext()) : hideAnime;

            FilmFilter.filterWithSettings(getContext(), items, !countrySorted || mCategoryType == 0
                || mCategoryType == 8 || mCategoryType == 7, AppSettings.isHideFinished(getContext()),
                    false, hideAnime, mCategoryType != 5);
            result.getItems().addAll(items);
        }
        return result;
    }

    @Override
    public CategoryItems loadData() throws NetworkError, ParseError, AccessDeniedError, AuthError {
        // blockingFirst makes this call synchronous on the loader's thread; if the source emits
        // nothing, an empty CategoryItems is returned.
        return DataSourceFactory.create(getContext())
                .getCategoryFilms(mCategoryType, mRefs, mPage)
                .map(new Function<FilmsPageable, CategoryItems>() {
                    @Override
                    public CategoryItems apply(FilmsPageable filmsPageable) {
                        ArrayList<Film> items = filmsPageable.getItems();
                        CategoryItems result = buildCategoryItems(items);
                        result.setHasNextPage(filmsPageable.getHasNextPage());
                        return result;
                    }
                }).blockingFirst(new CategoryItems());
    }
}
