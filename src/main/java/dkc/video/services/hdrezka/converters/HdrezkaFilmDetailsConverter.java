/*
 * Builds an HdrezkaFilmDetails from a full title page. convert reads the whole body into a string,
 * and parseDetails parses it with Jsoup and fills fields in this order: names, id, poster, shared
 * URL, description, ratings and external ids decoded from rating links. Then come directors,
 * actors, genres, countries, year, duration, age rating and show status. Type and translations
 * come last, taken from the raw HTML through TranslationsConverter. A missing page element mostly
 * leaves its field empty or unset rather than failing.
 */
package dkc.video.services.hdrezka.converters;

import android.text.TextUtils;
import android.util.Base64;

import dkc.video.services.ExternalIds;
import dkc.video.services.VideoUtils;
import dkc.video.services.entities.FilmRef;
import dkc.video.services.entities.ShowStatus;
import dkc.video.services.hdrezka.HdrezkaApi;
import dkc.video.services.hdrezka.HdrezkaFilmDetails;
import dkc.video.services.hdrezka.RezkaTranslation;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.kp.model.KPRatings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

import retrofit2.Converter;

public class HdrezkaFilmDetailsConverter implements Converter<ResponseBody, HdrezkaFilmDetails> {

    /**
     * Captures the slug after /person/ and stops at a slash or any character other than a letter,
     * digit, underscore or hyphen. For example, "/person/123-name/" gives "123-name".
     */
    private static final Pattern PERSON_PATTERN = Pattern.compile("\\/person\\/([a-zA-Z_\\-0-9]+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Takes the digits after year/, so "/year/2010/" gives "2010".
     */
    private static Pattern YEAR_PATTERN = Pattern.compile("year\\/(\\d+)", Pattern.DOTALL);
    /**
     * Matches a number followed by the season or episode word and captures both the number and the
     * word.
     */
    private static Pattern EPISODE_PATTERN = Pattern.compile("(\\d+)\\s+(сезон|серия)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Returns null unless the first link with the given class in the rates block has an href
     * containing "help". That href loses "/help/" and every remaining slash, then is
     * Base64-decoded, read as UTF-8 and URL-decoded.
     */
    private String findRateLink(Document doc, String type) {
        String res = null;
        if (!TextUtils.isEmpty(type)) {
            Node rateLink = doc.select(String.format(".b-post__info .b-post__info_rates.%s a", type)).first();
            if (rateLink != null) {
                String link = rateLink.attr("href");
                if (link != null && link.contains("help")) {
                    // A malformed Base64 value makes Base64.decode throw IllegalArgumentException.
                    // It is not caught here, so it leaves parseDetails and convert.
                    byte[] decodedLink = Base64.decode(link.replace("/help/", "").replace("/", ""), Base64.DEFAULT);
                    String decodedUrl = null;
                    try {
                        decodedUrl = new String(decodedLink, "UTF-8");
                    } catch (UnsupportedEncodingException ex) {/*NOP*/}
                    if (!TextUtils.isEmpty(decodedUrl)) {
                        try {
                            res = URLDecoder.decode(decodedUrl, "UTF-8");
                        } catch (UnsupportedEncodingException ex) {/*NOP*/}
                    }
                }
            }
        }
        return res;
    }

    private HdrezkaFilmDetails parseDetails(String response) {
        Document doc = Jsoup.parse(response, "UTF-8");
        HdrezkaFilmDetails details = new HdrezkaFilmDetails();
        details.setName(doc.select(".b-post__title h1").text());
        details.setOriginalName(doc.select(".b-post__origtitle").text());
        // val() reads the value attribute of #post_id, not its text.
        details.setId(doc.select("#post_id").val());
        Node aPoster = doc.select(".b-post__infotable_left a[data-imagelightbox=cover]").first();
        if (aPoster != null) {
            details.setPoster(VideoUtils.resolveUrl(aPoster.attr("href"), HdrezkaApi.getBaseUrl()));
        }

        Node sharedUrl = doc.select("meta[property=og:url]").first();
        if (sharedUrl != null) {
            details.setUrl(sharedUrl.attr("content"));
        }

        details.setDescription(doc.select(".b-post__description_text").text());

        Elements eRatings = doc.select(".b-post__infotable_right .b-post__info_rates");
        KPRatings rating = null;
        for (Element r : eRatings) {
            // In each rating block, a span child holds the score and an i child holds the vote
            // count in parentheses. For example, "(12345)" becomes "12345". When several such
            // children exist, the last one wins.
            Elements elements = r.children();
            String val = null;
            String cnt = null;
            for (Element el : elements) {
                if ("span".equalsIgnoreCase(el.tagName()))
                    val = el.text();
                else if ("i".equalsIgnoreCase(el.tagName()))
                    cnt = el.text();
            }
            if (!TextUtils.isEmpty(cnt)) {
                cnt = cnt.replace("(", "").replace(")", "");
            }

            // KPRatings is created only once some block yields a parsed rating. The block's class
            // then decides whether it fills kp_rating or imdb_rating. A block with neither class
            // leaves both fields alone.
            KPRatings.KPRating ratingItem = KPRatings.KPRating.parseRating(val, cnt);
            if (ratingItem != null) {
                if (rating == null)
                    rating = new KPRatings();
                if (r.className().contains("kp"))
                    rating.kp_rating = ratingItem;
                else if (r.className().contains("imdb")) {
                    rating.imdb_rating = ratingItem;
                }
            }
        }

        if (rating != null)
            details.setRatings(rating);

        // External ids come from the encoded rating links, not from the displayed scores. A score
        // can therefore be present without its id, and the reverse.
        String rateKP = findRateLink(doc, "kp");
        String rateIMDB = findRateLink(doc, "imdb");
        String rateWa = findRateLink(doc, "wa");

        if (!TextUtils.isEmpty(rateKP))
            details.setKPId(KPUrlUtils.extractFilmId(rateKP));

        if (!TextUtils.isEmpty(rateIMDB))
            details.setIMDBId(ExternalIds.extractImdbId(rateIMDB));

        if (!TextUtils.isEmpty(rateWa))
            details.setWorldArtId(ExternalIds.extractWorldArtId(rateWa));

        // Directors and actors are collected the same way. The key is the person slug from the
        // link and is left unset when there is no link or no match. The name is the item's whole
        // text.
        Elements eDirectors = doc.select(".b-post__infotable_right .person-name-item[itemprop=director]");
        for (Element ed : eDirectors) {
            FilmRef r = new FilmRef();
            r.setType("director");
            String href = ed.select("a").attr("href");
            if (!TextUtils.isEmpty(href)) {
                Matcher matcher = PERSON_PATTERN.matcher(href);
                if (matcher.find()) {
                    r.setKey(matcher.group(1));
                }
            }
            r.setName(ed.text());
            details.getDirectors().add(r);
        }

        Elements eActors = doc.select(".b-post__infotable_right .person-name-item[itemprop=actor]");
        for (Element ed : eActors) {
            FilmRef r = new FilmRef();
            r.setType("actor");
            String href = ed.select("a").attr("href");
            if (!TextUtils.isEmpty(href)) {
                Matcher matcher = PERSON_PATTERN.matcher(href);
                if (matcher.find()) {
                    r.setKey(matcher.group(1));
                }
            }
            r.setName(ed.text());
            details.getActors().add(r);
        }

        Elements eCats = doc.select(".b-post__infotable_right span[itemprop=genre]");
        for (Element ec : eCats) {
            String catName = ec.text();
            // Region entries are skipped so that only genres remain. The key is the href of the
            // enclosing element, which is empty if that parent has no href.
            if (!FilmsConverter.isNotRegionCategory(catName))
                continue;
            FilmRef r = new FilmRef();
            r.setName(catName);
            r.setType("genre");
            String catUrl = ec.parent().attr("href");
            r.setKey(catUrl);
            details.getGenres().add(r);
        }

        // Country keys are the full link hrefs, not extracted slugs.
        eCats = doc.select(".b-post__infotable_right a[href*=/country/]");
        for (Element ec : eCats) {
            FilmRef r = new FilmRef();
            r.setName(ec.text());
            r.setType("country");
            String catUrl = ec.attr("href");
            r.setKey(catUrl);
            details.getCountries().add(r);
        }

        // Only the first year link is read. A link without digits after year/ leaves the year
        // unset.
        Node aYear = doc.select(".b-post__infotable_right a[href*=/year/]").first();
        if (aYear != null) {
            Matcher matcher = YEAR_PATTERN.matcher(aYear.attr("href"));
            if (matcher.find()) {
                details.setYear(matcher.group(1));
            }
        }

        details.setDuration(doc.select(".b-post__infotable_right td[itemprop=duration]").text());
        // The age cell is found by its label text, and the value is read from the span in the next
        // cell. VideoUtils turns that text into the rating.
        details.setAgeRating(VideoUtils.getAgeRating(doc.select(".b-post__infotable_right td.l:contains(Возраст) + td > span").text()));

        // Show status is tried in three steps, each only if the earlier ones found nothing. First
        // come the last-episode line or the current schedule row, then the episode list's data
        // attributes, then the first schedule row marked as having an aired episode.
        Elements eLastEpisode = doc.select(".b-post__lastepisodeout, .b-post__schedule_table tr.current-episode td.td-1");
        ShowStatus status = null;
        for(Element e: eLastEpisode) {
            // The first element whose text yields a season or episode number decides the status.
            status = parseShowStatus(e != null ? e.text() : null);
            if(status != null)
                break;
        }

        if(status == null) {
            Elements eSeason = doc.select(".b-simple_episodes__list .b-simple_episode__item");
            for(Node e: eSeason) {
                // Once the episode list has any item, a ShowStatus exists, even if every item
                // fails to parse.
                if(status == null)
                    status = new ShowStatus();
                try {
                    // An item with a missing or non-numeric attribute throws
                    // NumberFormatException. It is swallowed below, so that item is skipped.
                    int season = Integer.parseInt(e.attr("data-season_id"));
                    int episode = Integer.parseInt(e.attr("data-episode_id"));
                    // A pair is stored when either its season or its episode is higher than the
                    // stored value, and both values are replaced together.
                    if(status.getLastSeason() < season
                            || status.getLastEpisode() < episode) {
                        status.setLastEpisode(episode);
                        status.setLastSeason(season);
                    }
                } catch (Exception ex){/*NOP*/}
            }
        }

        if(status == null) {
            Element eSeason = doc.select(".b-post__schedule_table tr:has(.td-5 > span.exists-episode) td.td-1").first();
            if(eSeason != null)
                status = parseShowStatus(eSeason.text());
        }

        if (status != null) {
            String info = doc.select(".b-content__main .b-post__infolast").text();
            // The finished flag is set only on an existing status, and only when the info text
            // contains the completed word in any case.
            if (!TextUtils.isEmpty(info) && info.toLowerCase().contains("завершен"))
                status.setShowFinished(true);
            details.setShowStatus(status);
        }

        // The player setup in the raw HTML decides the type. "movies" also drops any show status
        // found above, and "series" keeps it. Any other value leaves the type unset.
        String cdnType = TranslationsConverter.Companion.extractCdnUrl(response);
        if ("movies".equalsIgnoreCase(cdnType)) { // Remove show status
            details.setShowStatus(null);
            details.setType("movies");
        } else if ("series".equalsIgnoreCase(cdnType))
            details.setType("series");

        // Translations are keyed by id, so a repeated id keeps the later entry.
        for(RezkaTranslation t: TranslationsConverter.Companion.parseTranslations(response))
            details.getTranslations().put(t.getId(), t);
        return details;
    }

    /**
     * Scans every number-word pair, so "3 сезон 7 серия" gives season 3 and episode 7. A later
     * pair of the same kind overwrites an earlier one. Null is returned for empty text or when
     * nothing matches.
     */
    private ShowStatus parseShowStatus(String statusInfo) {
        ShowStatus status = null;
        if (!TextUtils.isEmpty(statusInfo)) {
            Matcher matcher = EPISODE_PATTERN.matcher(statusInfo);
            while (matcher.find()) {
                if (status == null)
                    status = new ShowStatus();
                if ("сезон".equalsIgnoreCase(matcher.group(2)))
                    status.setLastSeason(Integer.parseInt(matcher.group(1)));
                else if ("серия".equalsIgnoreCase(matcher.group(2)))
                    status.setLastEpisode(Integer.parseInt(matcher.group(1)));
            }
        }
        return status;
    }

    @Override
    public HdrezkaFilmDetails convert(ResponseBody response) throws IOException {
        // The whole body is read into memory. parseDetails uses this untrimmed text both for Jsoup
        // and for the translation and player lookups.
        String html = response.string();
        return parseDetails(html);
    }

}
