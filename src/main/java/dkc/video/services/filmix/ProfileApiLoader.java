package dkc.video.services.filmix;

import android.content.Context;

import dkc.video.services.IPApi;

import io.reactivex.r;
import io.reactivex.v;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Ignores the IP info it is given; it only builds an FXVidApi through ProfileApiCallable.
 */
final class ProfileApiLoader implements Function<IPApi.IPInfo, v<FXVidApi>> {
    final Context context;
    final String login;
    final String password;

    ProfileApiLoader(Context context, String login, String password) {
        this.context = context;
        this.login = login;
        this.password = password;
    }

    @Override
    public v<FXVidApi> apply(IPApi.IPInfo ipInfo) throws Exception {
        return r.o(new ProfileApiCallable(this)).B(Schedulers.c());
    }
}
