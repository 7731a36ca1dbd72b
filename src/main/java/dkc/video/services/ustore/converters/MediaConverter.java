/*
 * Turns a Retrofit response body into a Media object by reading the whole body as text and handing
 * it to Decoder's parser.
 */
package dkc.video.services.ustore.converters;

import dkc.video.services.ustore.model.Media;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class MediaConverter implements Converter<ResponseBody, Media> {

    @Override
    public Media convert(ResponseBody body) throws IOException {
        String json = body.string();
        return Decoder.Companion.parseMedia(json);
    }
}
