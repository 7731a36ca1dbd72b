/*
 * Picks a Retrofit response converter by the exact declared type. PlayerInfo, Seasons and Episodes
 * each get their own HTML-scraping converter, and every other type goes to the parent string
 * factory.
 */
package dkc.video.services.simpsonsua.converters;

import dkc.video.services.simpsonsua.Episodes;
import dkc.video.services.simpsonsua.PlayerInfo;
import dkc.video.services.simpsonsua.Seasons;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import app.video.network.StringResponseConverterFactory;

public class ConverterFactory extends StringResponseConverterFactory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The check compares against the class object itself, so a parameterized type or a
        // subclass type falls through to the parent factory.
        if (type == PlayerInfo.class) {
            return new ShowConverter();
        }
        if (type == Seasons.class) {
            return new SeasonsConverter();
        }
        if (type == Episodes.class) {
            return new EpisodesConverter();
        }
        return super.responseBodyConverter(type, annotations, retrofit);
    }

}
