/*
 * Chooses a response parser by the declared return type: search listings go to the HTML row
 * parser, folder lists to FoldersConverter, and any other type to the string-based parent.
 */
package dkc.video.services.namba.converters;

import app.video.network.StringResponseConverterFactory;

import dkc.video.services.embed.converters.FoldersConverter;
import dkc.video.services.tortuga.Folders;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class NambaConverterFactory extends StringResponseConverterFactory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The comparison is by exact class, so a subclass of SearchResults or Folders falls
        // through to the parent factory.
        if (type == SearchResults.class) {
            return new SearchResultsConverter();
        } else if (type == Folders.class) {
            return new FoldersConverter();
        }
        return super.responseBodyConverter(type, annotations, retrofit);
    }
}
