/*
 * A Retrofit converter factory that picks the page parser for each response type the service
 * interface asks for. Types are compared by exact class, and String bodies go to
 * StringResponseConverter. Any other type gets null, which Retrofit treats as not handled, so it
 * asks the next registered factory.
 */
package dkc.video.services.filmix.converters;

import app.video.network.StringResponseConverter;
import dkc.video.services.entities.Person;
import dkc.video.services.entities.SourceInfo;
import dkc.video.services.filmix.FilmixFilmDetails;
import dkc.video.services.filmix.Player;
import dkc.video.services.filmix.model.Frames;
import dkc.video.services.filmix.model.ItemsList;
import dkc.video.services.filmix.model.Popular;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class FilmixConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The == test on Type matches only these exact classes; a subclass or a parameterized type
        // falls through to null.
        if (type == ItemsList.class)
            return new ItemsListConverter();
        if (type == Player.class)
            return new PlayerConverter();
        if (type == FilmixFilmDetails.class)
            return new FilmixDetailsConverter();
        if (type == Frames.class)
            return new FramesConverter();
        if (type == Person.class)
            return new PersonConverter();
        if (type == Popular.class)
            return new PopularConverter();
        if (type == SourceInfo.Details.class)
            return new ProfileConverter();
        if (type == String.class)
            return new StringResponseConverter();
        return null;
    }
}
