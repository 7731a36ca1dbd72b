/*
 * Signs a user in to the site and builds SourceInfo results that describe the account. authorize
 * first runs fetchUserInfo, which does an IP lookup, builds a fresh FXVidApi after logout and
 * reads its profile. It then calls loadProfile against the URL from app_url_filmix_pro, with
 * arguments that depend on whether that profile is enabled. loadProfile posts the login form
 * through submitLogin, turns the reply into an enabled or disabled SourceInfo, and for an enabled
 * one fetches the my_settings details. Most steps turn failures into a default or unchanged
 * SourceInfo instead of an error.
 */
package dkc.video.services.filmix;

import android.content.Context;
import android.text.TextUtils;

import com.peldavel.conf.AppConfig;

import dkc.video.services.IPApi;
import dkc.video.services.entities.SourceInfo;
import dkc.video.services.filmix.network.FilmixHttpClient;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.Hashtable;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class ProfileClient extends FilmixClient {

    public ProfileClient(Context context, FXVidApi api) {
        super(context, api);
    }

    /**
     * When the first profile is enabled, its details URL is passed as the login to loadProfile.
     * Only a non-empty referer from that second result is copied into the first result's details,
     * and the first result is returned, also when the second call fails. Otherwise loadProfile
     * runs with the given login and its result is returned.
     */
    public static Single<SourceInfo> authorize(final Context context, final String login, final String password, final boolean updateSrc) {
        return fetchUserInfo(context, login, password)
                .flatMap(new Function<SourceInfo, SingleSource<? extends SourceInfo>>() {
                    @Override
                    public SingleSource<? extends SourceInfo> apply(final SourceInfo origInfo) throws Exception {
                        if (origInfo.isEnabled()) {
                            return loadProfile(context, AppConfig.getString(context, "app_url_filmix_pro", null)
                                    , origInfo.getDetails().getUrl(), password)
                                    .map(new Function<SourceInfo, SourceInfo>() {
                                @Override
                                public SourceInfo apply(SourceInfo profileInfo) throws Exception {
                                    if (profileInfo != null && profileInfo.isEnabled()) {
                                        if (profileInfo.getDetails() != null && !TextUtils.isEmpty(profileInfo.getDetails().getReferer()))
                                            origInfo.getDetails().setReferer(profileInfo.getDetails().getReferer());
                                    }
                                    return origInfo;
                                }
                            })
                                    .onErrorReturnItem(origInfo);
                        }
                        return loadProfile(context, AppConfig.getString(context, "app_url_filmix_pro", null), login, password);
                    }
                });
    }

    private static Single<SourceInfo> login(Context context, String userUrl, String login, String password) {
        return performLogin(context, userUrl, login, password);
    }

    /**
     * Returns the login result unchanged when the login is not accepted or the details request
     * fails. Otherwise it attaches the fetched details, after passing the password to setHeaders
     * and filling an empty URL with the login.
     */
    public static Single<SourceInfo> loadProfile(final Context context, final String userUrl, final String login, final String password) {
        return login(context, userUrl, login, password)
                .flatMap(new Function<SourceInfo, Single<SourceInfo>>() {
                    @Override
                    public Single<SourceInfo> apply(final SourceInfo info) {
                        if (info.isEnabled()) {
                            return new ProfileClient(context, new FXVidApi(context, login, password))
                                    .getProfile(userUrl)
                                    .map(new Function<SourceInfo.Details, SourceInfo>() {
                                        @Override
                                        public SourceInfo apply(SourceInfo.Details details) {
                                            if (details != null) {
                                                details.setHeaders(password);

                                                if (TextUtils.isEmpty(details.getUrl()))
                                                    details.setUrl(login);

                                                info.setDetails(details);
                                            }
                                            return info;
                                        }
                                    })
                                    .onErrorResumeNext(Single.just(info));
                        }
                        return Single.just(info);
                    }
                });
    }

    /**
     * single() supplies a default IPInfo when the lookup emits nothing and fails if it emits more
     * than one; any error in the chain yields a new default SourceInfo rather than an error.
     */
    private static Single<SourceInfo> fetchUserInfo(Context context, final String login, final String password) {
        return new IPApi().getIPInfo(context, false)
                .single(new IPApi.IPInfo())
                .flatMap(new ProfileApiLoader(context, login, password))
                .flatMap(new Function<FXVidApi, SingleSource<? extends SourceInfo>>() {
                    @Override
                    public SingleSource<? extends SourceInfo> apply(FXVidApi fxVidApi) throws Exception {
                        return fxVidApi.getProfile();
                    }
                })
                .map(new Function<SourceInfo, SourceInfo>() {
                    private SourceInfo fillDetails(SourceInfo src) {
                        if (src != null && src.getDetails() != null) {
                            // Same detail filling as in loadProfile: the password goes to
                            // setHeaders, and the login becomes the URL when none is set.
                            src.getDetails().setHeaders(password);
                            if (TextUtils.isEmpty(src.getDetails().getUrl()))
                                src.getDetails().setUrl(login);
                        }
                        return src;
                    }

                    @Override
                    public SourceInfo apply(SourceInfo sourceInfo) throws Exception {
                        fillDetails(sourceInfo);

                        return sourceInfo;
                    }
                })
                .onErrorReturnItem(new SourceInfo());
    }

    /**
     * Any failure of submitLogin becomes the reply NA, so the result is a SourceInfo named after
     * the reply and enabled only for AUTH_OK or AUTHORIZED, compared case-insensitively.
     */
    private static Single<SourceInfo> performLogin(Context context, String userUrl, String login, String password) {
        return new ProfileClient(context, new FXVidApi(context, login, password))
                .submitLogin(userUrl, login, password)
                .onErrorReturn(new Function<Throwable, String>() {
                    @Override
                    public String apply(Throwable throwable) {
                        return "NA";
                    }
                })
                .map(new Function<String, SourceInfo>() {
                    @Override
                    public SourceInfo apply(String result) {
                        SourceInfo info = new SourceInfo();
                        info.setEnabled(false);
                        info.setName(result);
                        if ("AUTH_OK".equalsIgnoreCase(result) || "AUTHORIZED".equalsIgnoreCase(result)) {
                            info.setEnabled(true);
                        }

                        return info;
                    }
                });
    }

    /**
     * Builds its client with a null context and requests my_settings first. That response is not
     * read, and a failure is replaced by empty details, so the form post follows either way.
     */
    public Single<String> submitLogin(String userUrl, final String login, final String password) {
        final FXApi api = new FilmixHttpClient(null, userUrl, false, false).createSearchService().create(FXApi.class);
        return api.profile()
                .onErrorReturnItem(new SourceInfo.Details())
                .flatMap(new Function<SourceInfo.Details, SingleSource<String>>() {
                    @Override
                    public SingleSource<String> apply(SourceInfo.Details details) throws Exception {
                        // Hashtable rejects null values, so a null login or password throws here,
                        // and performLogin turns that error into the NA reply.
                        Map<String, String> lp = new Hashtable<>();
                        lp.put("login_name", login);
                        lp.put("login_password", password);
                        lp.put("login_not_save", "1");
                        lp.put("login", "submit");

                        return api.auth(lp);
                    }
                });
    }

    public Single<SourceInfo.Details> getProfile(String userUrl) {
        // Unlike submitLogin, the client here gets the context held in contextRef.
        FXApi api = new FilmixHttpClient(contextRef.get(), userUrl, false, false).createSearchService().create(FXApi.class);
        return api.profile();
    }

    /**
     * auth returns the raw reply string of the form login, and profile reads the my_settings page
     * into SourceInfo.Details.
     */
    public interface FXApi {
        @POST("engine/ajax/user_auth.php")
        @Headers("X-Requested-With:XMLHttpRequest")
        @FormUrlEncoded
        Single<String> auth(@FieldMap Map<String, String> values);

        @GET("my_settings")
        Single<SourceInfo.Details> profile();
    }
}
