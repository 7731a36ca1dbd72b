/*
 * Parses a newest-items page with the shared listing parser and copies the items into a Newest
 * list. The next-page flag is dropped, and any failure is logged and leaves the list empty.
 */
package dkc.video.services.hdrezka.converters;

import dkc.video.services.entities.ItemsResponse;
import dkc.video.services.hdrezka.Newest;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import timber.log.Timber;

public class NewestConverter implements Converter<ResponseBody, Newest> {

    @Override
    public Newest convert(ResponseBody response) throws IOException {
        Newest r = new Newest();
        try {
            String html = response.string();
            ItemsResponse items = FilmsConverter.parseFilmsPage(html);
            r.addAll(items.getItems());
        } catch (Exception e) {
            Timber.e(e);
        }
        return r;
    }

}
