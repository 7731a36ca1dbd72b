/*
 * Chooses the response converter for the Kinorium site client: KinoriumFilm responses get the
 * HTML-parsing FilmConverter, and every other type goes to the inherited factory.
 */
package dkc.video.services.kinorium.converters

import app.video.network.StringResponseConverterFactory
import dkc.video.services.kinorium.KinoriumFilm
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class KinoriumConverterFactory : StringResponseConverterFactory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        // Matches the exact class only, so a subtype or a wrapped type such as a list of films
        // falls through to super.
        if(type == KinoriumFilm::class.java){
            return FilmConverter()
        }

        return super.responseBodyConverter(type, annotations, retrofit)
    }
}
