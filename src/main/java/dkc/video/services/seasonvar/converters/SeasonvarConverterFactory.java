/*
 * Picks a response converter by the exact requested type. Season, Voices, UppodConfig.Pl and
 * SourceInfo each get their own converter, and every other type goes to the parent string factory.
 * The test uses ==, so a subclass or a parameterized type of these classes falls through to the
 * parent.
 */
package dkc.video.services.seasonvar.converters;

import app.video.network.StringResponseConverterFactory;

import dkc.video.services.UppodConfig;
import dkc.video.services.entities.SourceInfo;
import dkc.video.services.seasonvar.Season;
import dkc.video.services.seasonvar.Voices;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class SeasonvarConverterFactory extends StringResponseConverterFactory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == Season.class)
            return new SeasonConverter();
        if (type == Voices.class)
            return new VoicesConverter();
        if (type == UppodConfig.Pl.class)
            return new PlaylistConverter();
        if (type == SourceInfo.class)
            return new AuthResponseConverter();
        return super.responseBodyConverter(type, annotations, retrofit);
    }
}
