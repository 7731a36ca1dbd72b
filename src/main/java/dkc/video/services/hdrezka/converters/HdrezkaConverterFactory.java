/*
 * Gives Retrofit a converter for each hdrezka response type. The requested type is compared by
 * exact class identity against eight classes, and a new converter for the match is returned. Any
 * other type, including subclasses of these eight, falls through to the string handling of
 * StringResponseConverterFactory.
 */
package dkc.video.services.hdrezka.converters;

import app.video.network.StringResponseConverterFactory;
import dkc.video.services.entities.Person;
import dkc.video.services.hdrezka.Films;
import dkc.video.services.hdrezka.HdrezkaFilmDetails;
import dkc.video.services.hdrezka.Newest;
import dkc.video.services.hdrezka.Profile;
import dkc.video.services.hdrezka.Suggests;
import dkc.video.services.hdrezka.Translations;
import dkc.video.services.hdrezka.VideoStream2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class HdrezkaConverterFactory extends StringResponseConverterFactory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type,
            Annotation[] annotations,
            Retrofit retrofit) {
        // A fresh converter instance is created on each call and none is cached. Exact identity
        // checks mean the order of these tests does not change the result.
        if (type == HdrezkaFilmDetails.class)
            return new HdrezkaFilmDetailsConverter();

        if (type == Newest.class)
            return new NewestConverter();

        if (type == Films.class)
            return new FilmsConverter();

        if (type == Person.class)
            return new PersonConverter();

        if (type == Suggests.class)
            return new SuggestsConverter();

        if (type == VideoStream2.class)
            return new VideoStreamConverter();

        if (type == Translations.class)
            return new TranslationsConverter();

        if (type == Profile.class)
            return new ProfileConverter();

        return super.responseBodyConverter(type, annotations, retrofit);
    }

}
