/*
 * Retrofit interface that posts a form to the proxy's update action, carrying the target URL and a
 * cookie flag; the Completable reports only success or failure.
 */
package dkc.video.services.webproxy;

import io.reactivex.Completable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface HideProxyService$Api {
    @FormUrlEncoded
    @POST("includes/process.php?action=update")
    Completable update(
            @Field("u") String url,
            @Field("allowCookies") String allowCookies
    );

}
