/*
 * Turns a quick-search HTML page into a PersonsList, with each "a.search-quick-item" anchor
 * becoming one FXPerson whose URL, poster, name and careers come from the anchor and its children.
 * Retrofit calls convert, which reads the whole body as text and hands it to the static
 * parsePersons.
 */
package dkc.video.services.filmix.converters;

import android.text.TextUtils;

import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.filmix.model.FXPerson;
import dkc.video.services.filmix.model.PersonsList;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Converter;

public class PersonSearchConverter implements Converter<ResponseBody, PersonsList> {

    public static PersonsList parsePersons(String html) {
        PersonsList list = new PersonsList();
        // Null or empty input yields an empty list rather than null.
        if (TextUtils.isEmpty(html)) return list;

        // Any parse failure is swallowed, so callers get whatever persons were added before it.
        try {
            Element doc = Jsoup.parse(html);
            Elements persons = doc.select("a.search-quick-item");
            for(Element p : persons) {
                // A person is added even when the poster, title or careers element is absent, and
                // those fields are then left unset.
                FXPerson person = new FXPerson();
                person.setUrl(FilmixUtils.normalizeUrl(p.attr("href")));
                Element img = p.select("img.poster").first();
                if (img != null) person.setImage(FilmixUtils.normalizeUrl(img.attr("src")));
                Element name = p.select(".title").first();
                if (name != null) person.setName(name.text());
                Element careers = p.select(".careers").first();
                if (careers != null) person.setCareers(careers.text());
                list.add(person);
            }
        } catch (Exception e) {
            //ignoring
        }
        return list;
    }

    @Override
    public PersonsList convert(ResponseBody value) throws IOException {
        return parsePersons(value.string());
    }
}
