/*
 * Parses a person page into a Person with a name, an original name, a photo link and the titles
 * listed in the overview slider. convert reads the windows-1251 body line by line, collecting from
 * the "dle-content" line up to a footer or comments-tab line. parsePerson then runs Jsoup over
 * that fragment and hands the slider links to PopularConverter.parseItems. An empty fragment or an
 * IOException gives null.
 */
package dkc.video.services.filmix.converters;

import dkc.video.services.entities.ItemsResponse;
import dkc.video.services.entities.Person;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Converter;

public class PersonConverter implements Converter<ResponseBody, Person> {

    private Person parsePerson(String content) {
        Person person = new Person();
        Element body = Jsoup.parse(content, "windows-1251");
        Elements e = body.select(".fullstory .full .name");
        person.setName(e.text());
        e = body.select(".fullstory .full .origin-name");
        person.setOriginalName(e.text());
        e = body.select(".fullstory .short a.poster-box");
        person.setPhoto(e.attr("href"));
        // The slider links are parsed by PopularConverter; a null result adds nothing.
        ItemsResponse r = PopularConverter.parseItems(body.select(".overview .slider-item a"));
        if (r != null)
            person.addAll(r.getItems());
        return person;
    }

    @Override
    public Person convert(ResponseBody response) throws IOException {
        InputStream stream = null;
        try {
            stream = response.byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "windows-1251"));
            try {
                String line;
                boolean body = false;
                StringBuilder resp = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    // Collection starts with the line containing "dle-content" and includes it.
                    if (line.contains("dle-content"))
                        body = true;
                    if (body)
                        resp.append(line);
                    // the footer or comments tab ends the collected part; reading goes on to the end
                    if (body && (line.contains("id=\"footer")
                            || line.contains("commentstab")))
                        body = false;
                }
                if (resp.length() > 0)
                    return parsePerson(resp.toString());
            } finally {
                // Both the reader and the underlying stream are closed before the outer finally
                // closes the response.
                reader.close();
                stream.close();
            }
        } catch (IOException ignored) {
        } finally {
            response.close();
        }
        // Reached when no "dle-content" line was found or an IOException was swallowed.
        return null;
    }
}
