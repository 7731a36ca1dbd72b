/*
 * Picks a response converter by the exact target type Retrofit asks for. UAKinoFilm, SearchResults
 * and PlaylistResponse each get a new dedicated converter, and any other type falls through to
 * StringResponseConverterFactory's handling.
 */
package dkc.video.services.uakinoclub.converters;

import app.video.network.StringResponseConverterFactory;

import dkc.video.services.entities.SearchResults;
import dkc.video.services.uakinoclub.PlaylistResponse;
import dkc.video.services.uakinoclub.UAKinoFilm;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class UAKinoConverterFactory extends StringResponseConverterFactory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Types are compared by identity, so a subclass or parameterized type does not match here
        // and goes to the superclass.
        if (type == UAKinoFilm.class) {
            return new UAKinoFilmConverter();
        }

        if (type == SearchResults.class) {
            return new SearchResultsConverter();
        }

        if (type == PlaylistResponse.class) {
            return new PlaylistConverter();
        }
        return super.responseBodyConverter(type, annotations, retrofit);
    }
}
