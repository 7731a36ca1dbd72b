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
    private static synchronized Request.Builder addHeaders(Request.Builder builder) {
        Date date = new Date();
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("HH:mm MM.dd.yyyy", Locale.US);
        }
        String clientDate = dateFormat.format(date);
        builder.header("device", "android");
        builder.header("Accept", "application/json");
        builder.header("Android-Api-Version", "22");
        builder.header("countryID", "2");
        builder.header("ClientId", "YOUR_CLIENT_ID");
        builder.header("clientDate", clientDate);
        builder.header("cityID", "1");
        builder.header("Image-Scale", "3");
        builder.header("Cache-Control", "max-stale=0");
        builder.header("User-Agent", "Android client (4.4 / api22),ru.kinopoisk/4.2.1 (52)");
        return builder;
    }

    private Request signRequest(Request request) {
        String url = request.url().toString();
        // Seconds since the epoch, not milliseconds.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        // the part of the URL after the 35-character base URL
        String query = url.substring(35);
        // The signed text is the URL part after the base, then the timestamp, then the salt. A URL
        // shorter than 35 characters throws StringIndexOutOfBoundsException.
        String sign = query + timestamp + "YOUR_SIGNATURE_SALT";
        sign = HashUtils.hash(sign);
        Request.Builder builder = request.newBuilder();
        addHeaders(builder);
        // X-TIMESTAMP carries the same value that was hashed into X-SIGNATURE.
        builder.header("X-TIMESTAMP", timestamp);
        builder.header("X-SIGNATURE", sign);
        return builder.build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = signRequest(chain.request());
        return chain.proceed(request);
    }
}
