/*
 * Retrofit converter factory that sends the three video frame result types to their page parsers
 * and hands any other type to the inherited string-response factory. The checks compare Class
 * identity, so only these exact types reach the custom converters.
 */
package dkc.video.services.videoframe.parse;

import app.video.network.StringResponseConverterFactory;
import dkc.video.services.videoframe.FrameSeasonTranslation;
import dkc.video.services.videoframe.MovieTranslations;
import dkc.video.services.videoframe.VideoFrameEmbedInfo;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class VideoFrameConverterFactory extends StringResponseConverterFactory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == VideoFrameEmbedInfo.class) return new VideoFrameTokenConverter();
        if (type == FrameSeasonTranslation.class) return new FrameSeasonTranslationConverter();
        if (type == MovieTranslations.class) return new MovieTranslationsConverter();
        return super.responseBodyConverter(type, annotations, retrofit);
    }
}
