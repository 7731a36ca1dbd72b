/*
 * Retrofit converter that returns the whole response body as a String by reading it fully into
 * memory.
 */
package app.video.network;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class StringResponseConverter implements Converter<ResponseBody, String> {
    @Override
    public String convert(ResponseBody body) throws IOException {

        return body.string();
    }
}
