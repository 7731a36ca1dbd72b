package com.minovex.fs.loaders.search;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.entities.FilmsResponse;
import com.minovex.fs.loaders.RequestLoader;
import com.minovex.fs.source.FilmsLoader;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.ItemsResponse;

/**
 * One page of search results for a query from the chosen catalogue (FilmsLoader). An empty query
 * searches nothing.
 */
public class SearchLoader extends RequestLoader<ItemsResponse<Film>> {
    private final String query;
    private final int page;

    public SearchLoader(Context context, String query, int page) {
        super(context);
        this.query = query;
        this.page = page;
    }

    @Override
    public FilmsResponse loadData() {
        if (TextUtils.isEmpty(query))
            return new FilmsResponse();
        return new FilmsLoader(getContext()).getFilmsBlocking(query, page);
    }
}
