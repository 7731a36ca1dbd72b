/*
 * Picks a Retrofit response converter by the exact requested type. KPVideos and ShowSchedule
 * bodies get the HTML-scraping converters, and every other type falls through to the string-based
 * parent factory.
 */
package dkc.video.services.kp.converters;

import app.video.network.StringResponseConverterFactory;

import dkc.video.services.entities.ShowSchedule;
import dkc.video.services.kp.model.KPVideos;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class KPConverterFactory extends StringResponseConverterFactory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                                      Annotation[] annotations, Retrofit retrofit) {
        // Identity comparison on Type only matches the raw class object, so any other Type
        // representation goes to the parent factory.
        if (type == KPVideos.class)
            return new KPVideosConverter();
        if (type == ShowSchedule.class)
            return new ShowScheduleConverter();
        return super.responseBodyConverter(type, annotations, retrofit);
    }
}
