/*
 * Turns an hdrezka page URL into film details with stored film fixes applied;
 * HdrezkaLoader.getFilmDetails uses it as a flatMap step.
 */
package com.minovex.fs.film;

import android.content.Context;
import android.text.TextUtils;

import dkc.video.services.hdrezka.HdrezkaApi;
import dkc.video.services.hdrezka.HdrezkaFilmDetails;

class HdrezkaDetailsLoader implements io.reactivex.functions.Function<String, io.reactivex.Observable<HdrezkaFilmDetails>> {
    final Context context;

    HdrezkaDetailsLoader(HdrezkaLoader loader, Context context) {
        this.context = context;
    }

    @Override
    public io.reactivex.Observable<HdrezkaFilmDetails> apply(String url) {
        // An empty URL yields no details and makes no request.
        if (TextUtils.isEmpty(url)) return io.reactivex.Observable.empty();
        return new HdrezkaApi()
                .getFilmDetails(context, url)
                .flatMap(new HdrezkaDetailsMapper(this));
    }
}
