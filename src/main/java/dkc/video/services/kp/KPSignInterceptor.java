package dkc.video.services.kp;

import app.video.network.HashUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class KPSignInterceptor implements Interceptor {
    private static DateFormat dateFormat;

    /**
     * clientDate is hour:minute followed by month.day.year. Locale.US keeps the digits ASCII.
     */
    private Request.Builder addHeaders(Request.Builder builder) {
        Date date = new Date();
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("HH:mm MM.dd.yyyy", Locale.US);
        }
        String clientDate = dateFormat.format(date);
        builder.e("device", "android");
        builder.e("Accept", "application/json");
        builder.e("Android-Api-Version", "22");
        builder.e("countryID", "2");
        builder.e("ClientId", "YOUR_CLIENT_ID");
        builder.e("clientDate", clientDate);
        builder.e("cityID", "1");
        builder.e("Image-Scale", "3");
        builder.e("Cache-Control", "max-stale=0");
        builder.e("User-Agent", "Android client (4.4 / api22),ru.kinopoisk/4.2.1 (52)");
        return builder;
    }

    private Request signRequest(Request request) {
        String url = request.j().toString();
        // Seconds since the epoch, not milliseconds.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        // the part of the URL after the 35-character base URL
        String query = url.substring(35);
        // The signed text is the URL part after the base, then the timestamp, then the salt. A URL
        // shorter than 35 characters throws StringIndexOutOfBoundsException.
        String sign = query + timestamp + "YOUR_SIGNATURE_SALT";
        sign = HashUtils.hash(sign);
        Request.Builder builder = request.h();
        addHeaders(builder);
        // X-TIMESTAMP carries the same value that was hashed into X-SIGNATURE.
        builder.e("X-TIMESTAMP", timestamp);
        builder.e("X-SIGNATURE", sign);
        return builder.b();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = signRequest(chain.c());
        return chain.proceed(request);
    }
}
