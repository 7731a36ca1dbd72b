/*
 * Builds a Person from a person page. convert keeps only the lines from the first one that
 * mentions the person block through the footer line. parsePerson reads the name, original name and
 * photo link from that text and adds the filmography parsed by the shared listing parser.
 */
package dkc.video.services.hdrezka.converters;

import dkc.video.services.entities.ItemsResponse;
import dkc.video.services.entities.Person;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Converter;

public class PersonConverter implements Converter<ResponseBody, Person> {

    private Person parsePerson(String response) {
        Person person = new Person();
        Element doc = Jsoup.parse(response, "UTF-8");
        person.setName(doc.select(".b-post__title .t1").text());
        person.setOriginalName(doc.select(".b-post__title .t2").text());
        person.setPhoto(doc.select(".b-sidecover > a").attr("href"));
        ItemsResponse items = FilmsConverter.parseItems(doc.select(".b-content__inline_item"));
        if (items != null)
            person.addAll(items.getItems());
        return person;
    }

    @Override
    public Person convert(ResponseBody body) throws IOException {
        try {
            InputStream inputStream = body.byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            try {
                StringBuilder referencesResponse = new StringBuilder();
                String line;
                boolean started = false;
                while ((line = reader.readLine()) != null) {
                    // Capture switches on at any line naming the person block. It switches off
                    // after the footer line, which is still appended, and a later person-block
                    // line would switch it on again.
                    if (line.contains("b-person")) started = true;
                    if (started) referencesResponse.append(line);
                    if (started && (line.contains("id=\"footer") || line.contains("b-footer")))
                        started = false;
                }
                // Null is returned when no person block was found or when reading failed with
                // IOException. Other exceptions propagate, and the body is closed either way.
                if (referencesResponse.length() > 0) {
                    return parsePerson(referencesResponse.toString());
                }
            } finally {
                reader.close();
                inputStream.close();
            }
        } catch (IOException e1) {
        } finally {
            body.close();
        }
        return null;

    }


}
