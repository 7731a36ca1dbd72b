/*
 * Picks the response converter for this service by the exact requested type. Search results, video
 * info and video sources each get their own HTML parser, and every other type, including generic
 * ones, goes to the inherited string-based factory.
 */
package dkc.video.services.kinolive.converters;

import app.video.network.StringResponseConverterFactory;
import dkc.video.services.entities.SearchResults;
import dkc.video.services.kinolive.KinoLiveVideo;
import dkc.video.services.kinolive.KinoLiveVideoInfo;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class KinoLiveConverterFactory extends StringResponseConverterFactory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit2) {
        // The comparison is by Class identity, so subclasses and parameterized types do not match.
        if (type == SearchResults.class) {
            return new SearchResultsConverter();
        } else if (type == KinoLiveVideoInfo.class) {
            return new DetailsConverter();
        } else if (type == KinoLiveVideo.class) {
            return new VideoSourceConverter();
        }
        return super.responseBodyConverter(type, annotations, retrofit2);
    }
}
