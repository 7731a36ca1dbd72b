/*
 * Logs the stored session out with the loader's context, then builds a new FXVidApi from the
 * loader's login and password.
 */
package dkc.video.services.filmix;

import java.util.concurrent.Callable;

class ProfileApiCallable implements Callable<FXVidApi> {
    final ProfileApiLoader loader;

    ProfileApiCallable(ProfileApiLoader loader) {
        this.loader = loader;
    }

    @Override
    public FXVidApi call() throws Exception {
        FXVidApi.logout(loader.context);
        return new FXVidApi(loader.context, loader.login, loader.password);
    }


}
