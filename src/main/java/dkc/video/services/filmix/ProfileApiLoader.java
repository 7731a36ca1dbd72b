/*
 * Ignores the IP info it receives and returns a Single that builds a fresh FXVidApi through
 * ProfileApiCallable, subscribed on the io scheduler so that work runs off the caller's thread.
 */
package dkc.video.services.filmix;

import android.content.Context;

import dkc.video.services.IPApi;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

final class ProfileApiLoader implements Function<IPApi.IPInfo, SingleSource<FXVidApi>> {
    final Context context;
    final String login;
    final String password;

    ProfileApiLoader(Context context, String login, String password) {
        this.context = context;
        this.login = login;
        this.password = password;
    }

    @Override
    public SingleSource<FXVidApi> apply(IPApi.IPInfo ipInfo) throws Exception {
        return Single.fromCallable(new ProfileApiCallable(this)).subscribeOn(Schedulers.io());
    }
}
