/*
 * Lets Retrofit turn response bodies into EmbedResult through EmbedResultConverter and into
 * Folders through FoldersConverter. Every other type goes to the string-handling base factory.
 */
package dkc.video.services.embed.converters;

import app.video.network.StringResponseConverterFactory;
import dkc.video.services.embed.EmbedResult;
import dkc.video.services.tortuga.Folders;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class EmbedConverterFactory extends StringResponseConverterFactory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Compares exact classes, so subclasses and parameterised types fall through to the base
        // factory.
        if (type == EmbedResult.class) {
            return new EmbedResultConverter();
        } else if (type == Folders.class) {
            return new FoldersConverter();
        }
        return super.responseBodyConverter(type, annotations, retrofit);
    }
}
