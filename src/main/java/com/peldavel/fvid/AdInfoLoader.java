package com.peldavel.fvid;

import com.peldavel.fvid.model.AdsRes;

import dkc.video.network.DefaultRetrofitBuilder;
import dkc.video.network.RetrofitBuilder;

import io.reactivex.i;

import okhttp3.HttpUrl;

import retrofit2.v.f_2;
import retrofit2.v.w;

public class AdInfoLoader {
    public static i<AdsRes> loadAdInfo(String id) {

        // The id is used as the whole request URL. If it does not parse, this returns before any
        // client is built.
        HttpUrl apiUrl = HttpUrl.f(id);
        if (apiUrl == null)
            return i.d();

        RetrofitBuilder b = new DefaultRetrofitBuilder();
        b.setMode(2);

        // Retrofit needs a base URL, but the actual address is passed to adInfo.
        AdInfoLoader.Api api = b.buildRetrofit("http://info.url/", 2).create(AdInfoLoader.Api.class);

        return api.adInfo(apiUrl);
    }

    interface Api {
        @f_2
        i<AdsRes> adInfo(@w HttpUrl url);
    }
}
