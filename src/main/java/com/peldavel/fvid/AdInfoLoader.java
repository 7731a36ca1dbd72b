package com.peldavel.fvid;

import com.peldavel.fvid.model.AdsRes;

import app.video.network.SafeHttpClient;
import app.video.network.BaseApiClient;

import io.reactivex.Maybe;

import okhttp3.HttpUrl;

import retrofit2.http.GET;
import retrofit2.http.Url;

public class AdInfoLoader {
    public static Maybe<AdsRes> loadAdInfo(String adInfoUrl) {

        // adInfoUrl is the whole request URL. If it does not parse, this returns before any
        // client is built.
        HttpUrl apiUrl = HttpUrl.parse(adInfoUrl);
        if (apiUrl == null)
            return Maybe.empty();

        BaseApiClient client = new SafeHttpClient();

        // Retrofit needs a base URL, but the actual address is passed to adInfo.
        AdInfoLoader.Api api = client.createRetrofit("http://info.url/", 2).create(AdInfoLoader.Api.class);

        return api.adInfo(apiUrl);
    }

    interface Api {
        @GET
        Maybe<AdsRes> adInfo(@Url HttpUrl url);
    }
}
