/*
 * Parses a film's detail page into FilmixFilmDetails. convert reads the windows-1251 body line by
 * line and picks out the og:url, a season count from the title and a trailer link. It also
 * collects the lines from the fullstory block to the comments block. parseDetails reads that
 * fragment with Jsoup selectors into names, people, genres, category, ratings, screenshots and
 * similar titles. convert then adds the id and url, corrects the added-info season text and sets
 * the trailer from the first decoded stream. A page without the fullstory block gives an empty
 * FilmixFilmDetails.
 */
package dkc.video.services.filmix.converters;

import android.text.TextUtils;

import dkc.video.services.VideoUtils;
import dkc.video.services.entities.FilmRef;
import dkc.video.services.entities.ShowStatus;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.filmix.FilmixFilm;
import dkc.video.services.filmix.FilmixFilmDetails;
import dkc.video.services.filmix.FilmixLinkDecoder;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.kp.model.KPRatings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Converter;

public class FilmixDetailsConverter implements Converter<ResponseBody, FilmixFilmDetails> {

    /**
     * Group 1 is the og property name and group 2 its content value, with optional quotes; the
     * value ends at a quote or '>'.
     */
    private static final Pattern ogPattern = Pattern.compile("<meta\\s*property=\"?og:([^\"^\\s]+)\"?\\s*content=\"?([^\"^>]+)\"?", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    private static final Pattern trailerPattern = Pattern.compile("trailerVideoLink = '([^']+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    private static final Pattern trailerPattern5 = Pattern.compile("trailerVideoLink5 = '([^']+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Captures the number before the word "сезон" (season), e.g. "3 сезон" gives 3.
     */
    private static final Pattern seasonPattern = Pattern.compile("(\\d+)\\s+сезон", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);


    private FilmixFilmDetails parseDetails(String content) {
        Element body = Jsoup.parse(content, "windows-1251");
        Elements full = body.select(".full .name");
        String filmName = full.text();
        Element partAElement = body.select(".full .year .item-content a").first();

        FilmixFilmDetails film = new FilmixFilmDetails();
        film.setName(filmName);
        Elements e = body.select("meta[itemprop=dateCreated]");
        // The update date comes from the content attribute of the dateCreated meta tag.
        film.setUpdated(FilmixUtils.parseDate(e.attr("content")));
        film.setOriginalName(body.select(".full .origin-name").text());
        film.setAddedInfo(body.select(".full .added-info").text());
        // Jsoup's :contains matches the block whose text includes the word, case-insensitively;
        // this is how the translation and mpaa rows are told apart, since both use the translate
        // class.
        film.setTranslate(body.select(".full .translate:contains(Перевод) .item-content").text());
        String mpaa = body.select(".full .translate:contains(mpaa) .item-content").text();
        film.setAgeRating(VideoUtils.getAgeRating(mpaa));
        film.setDuration(body.select(".full .durarion .item-content").text());
        film.setDescription(body.select(".full div[itemprop=description] .full-story").text());

        Elements posterE = body.select(".short .fancybox");
        film.setPoster(posterE.attr("href"));

        Element altNames = body.selectFirst(".full .category:contains(Название) .item-content");
        if (altNames != null) {
            String alts = altNames.text();
            film.setAltNames(alts);
        }
        // With no status element, the finished and paused flags keep their defaults; status-2
        // marks finished and status-3 paused.
        Element status = body.select(".top-date .status").first();
        if (status != null) {
            film.setFinished(status.hasClass("status-2"));
            film.setPaused(status.hasClass("status-3"));
        }

        // The poster is normalized only when an href was found.
        if (!TextUtils.isEmpty(film.getPoster())) {
            String purl = FilmixUtils.normalizeUrl(film.getPoster());
            film.setPoster(purl);
        }
        if (partAElement != null)
            film.setYear(partAElement.text());

        Elements nms = body.select(".directors .item-content > span");
        for (Element nm : nms) {
            // Separating commas and literal "&nbsp;" text are stripped. Blank names and the
            // literal "null" are skipped.
            String pname = nm.text().replace(",", "").replace("&nbsp;", "").trim();
            if (TextUtils.isEmpty(pname) || "null".equalsIgnoreCase(pname.trim()))
                continue;
            // A key is set only when extractPersonId finds an id in the link, so a director can
            // have a name but no key.
            String url = nm.select("a[itemprop=url]").attr("href");
            FilmRef p = new FilmRef(pname);
            if (!TextUtils.isEmpty(url)) {
                String id = FilmixUtils.extractPersonId(url);
                if (!TextUtils.isEmpty(id))
                    p.setKey(id);
            }
            p.setType("director");
            film.getDirectors().add(p);
        }

        // Actors follow the same cleaning, skipping and key rules as directors.
        nms = body.select(".actors .item-content > span");
        for (Element n : nms) {
            String pname = n.text().replace(",", "").replace("&nbsp;", "").trim();
            if (TextUtils.isEmpty(pname) || "null".equalsIgnoreCase(pname.trim()))
                continue;

            String url = n.select("a[itemprop=url]").attr("href");
            FilmRef p = new FilmRef(pname);
            if (!TextUtils.isEmpty(url)) {
                String id = FilmixUtils.extractPersonId(url);
                if (!TextUtils.isEmpty(id))
                    p.setKey(id);
            }

            p.setType("actor");
            film.getActors().add(p);
        }

        List<String> genres = new ArrayList<>();
        Elements cats = body.select(".full .category a[itemprop=genre]");
        for (Element cat : cats) {
            String genre = cat.text();
            // A genre is kept only if it is non-empty and FilmixFilm.checkGenre, which also
            // receives the film, accepts it.
            if (!TextUtils.isEmpty(genre) && FilmixFilm.checkGenre(film, genre))
                genres.add(genre);
        }
        String genre = TextUtils.join(", ", genres);
        film.setGenre(genre);
        List<String> countries = new ArrayList<>();
        Elements ctrs = body.select(".full .contry .item-content a");
        // Each country link also sets a category from its URL, and later links overwrite earlier
        // ones, e.g. a href containing "multserialy" sets "multserialy".
        for (Element ctr : ctrs) {
            String name = ctr.text();
            countries.add(name);
            String url = ctr.attr("href");
            if (!TextUtils.isEmpty(url)) {
                // the "mult" categories contain the plain ones, so they are checked first
                if (url.contains("multserialy")) {
                    film.setCategoryId("multserialy");
                } else if (url.contains("serialy") || url.contains("serials")) {
                    film.setCategoryId("serials");
                } else if (url.contains("multfilmy") || url.contains("multfilms")) {
                    film.setCategoryId("multfilms");
                } else if (url.contains("films") || url.contains("filmy")) {
                    film.setCategoryId("filmy");
                }
            }
        }
        // A title filed under films (either spelling) but carrying the "Сериалы" (series) genre
        // becomes "serials", or "multserialy" if it also has "Мультфильмы" (cartoons). Only genres
        // accepted by checkGenre count here.
        if (("films".equalsIgnoreCase(film.getCategoryId())
                || "filmy".equalsIgnoreCase(film.getCategoryId()))
                && genres.contains("Сериалы")) {
            if (genres.contains("Мультфильмы"))
                film.setCategoryId("multserialy");
            else
                film.setCategoryId("serials");
        }
        String country = TextUtils.join(", ", countries);
        film.setCountry(country);

        // Counts are parsed only from all-digit text, so "1 234" or "-5" leave the value unset.
        Elements ps = body.select(".full-panel .rating .rateinf");
        for (Element p : ps) {
            if (p.className().contains("ratePos")) {
                String v = p.text();
                if (!TextUtils.isEmpty(v) && TextUtils.isDigitsOnly(v))
                    film.setRatePos(Integer.parseInt(v));
            } else if (p.className().contains("rateNeg")) {
                String v = p.text();
                if (!TextUtils.isEmpty(v) && TextUtils.isDigitsOnly(v))
                    film.setRateNeg(Integer.parseInt(v));
            }
        }
        ps = body.select(".full-panel .kinopoisk p");
        // Needs at least two paragraphs, the rating first and the vote count second. KPRatings is
        // created on first use and shared with the IMDb rating below.
        if (ps != null && ps.size() > 1) {
            String srating = ps.get(0).text();
            String srateCount = ps.get(1).text();
            KPRatings.KPRating rating = KPRatings.KPRating.parseRating(srating, srateCount);
            if (rating != null) {
                if (film.getRatings() == null)
                    film.setRatings(new KPRatings());
                film.getRatings().kp_rating = rating;
            }
        }

        ps = body.select(".full-panel .imdb p");
        if (ps != null && ps.size() > 1) {
            String srating = ps.get(0).text();
            String srateCount = ps.get(1).text();
            KPRatings.KPRating rating = KPRatings.KPRating.parseRating(srating, srateCount);
            if (rating != null) {
                if (film.getRatings() == null)
                    film.setRatings(new KPRatings());
                film.getRatings().imdb_rating = rating;
            }
        }
        // Every frame image's src is normalized and added in page order.
        ps = body.select("ul.frames-list li img");
        for (Element p : ps) {
            String srcE = p.attr("src");
            String src = FilmixUtils.normalizeUrl(srcE);
            film.getScreenshots().add(src);
        }

        // A similar title is added only when an id can be taken from its link.
        ps = body.select("ul.slider-wrap li.slider-item a");
        for (Element p : ps) {
            String url = p.attr("href");
            if (!TextUtils.isEmpty(url)) {
                String id = FilmixUtils.extractFilmId(url);
                if (!TextUtils.isEmpty(id)) {
                    FilmixFilm fs = new FilmixFilm();
                    fs.setId(id);
                    fs.setUrl(url);
                    fs.setName(p.select(".film-name").text());
                    fs.setPoster(FilmixUtils.normalizeUrl(p.select("img.film-poster").attr("src")));
                    film.getSimilar().add(fs);
                }
            }
        }
        return film;
    }

    @Override
    public FilmixFilmDetails convert(ResponseBody response) throws IOException {
        try {
            // The body is decoded as windows-1251, the same charset parseDetails is given.
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.byteStream(), "windows-1251"));
            try {
                String line;
                boolean body = false;
                StringBuilder resp = new StringBuilder();
                String url = null;
                int seasons = 0;
                String trailerUrl = null;
                while ((line = reader.readLine()) != null) {
                    // og:url can appear on any line; a later match overwrites an earlier one.
                    if (line.contains("og:url")) {
                        Matcher mu = ogPattern.matcher(line);
                        if (mu.find())
                            url = mu.group(2);
                    }
                    if (line.contains("<title>")) {
                        Matcher ms = seasonPattern.matcher(line);
                        if (ms.find())
                            seasons = Integer.parseInt(ms.group(1));
                    }
                    // The "5" variant is checked first. Once a usable trailer is found, later
                    // lines are skipped; a decoded link not starting with "http" is dropped so a
                    // later candidate can still be tried.
                    if (TextUtils.isEmpty(trailerUrl) && line.contains("trailerVideoLink5")) {
                        Matcher mt = trailerPattern5.matcher(line);
                        if (mt.find()) {
                            trailerUrl = FilmixLinkDecoder.resolveLink(mt.group(1));
                            if (trailerUrl != null && !trailerUrl.startsWith("http"))
                                trailerUrl = null;
                        }
                    }
                    if (TextUtils.isEmpty(trailerUrl) && line.contains("trailerVideoLink")) {
                        Matcher mt = trailerPattern.matcher(line);
                        if (mt.find()) {
                            trailerUrl = FilmixLinkDecoder.resolveLink(mt.group(1));
                            if (trailerUrl != null && !trailerUrl.startsWith("http"))
                                trailerUrl = null;
                        }
                    }
                    // The fullstory line and every line up to and including the comments line are
                    // appended without line breaks.
                    if (line.contains("class=\"fullstory"))
                        body = true;
                    if (body)
                        resp.append(line);
                    // the comments block ends the collected part; reading goes on to the end
                    if (body && line.contains("id=\"comments"))
                        body = false;
                }
                if (resp.length() > 0) {
                    FilmixFilmDetails details = parseDetails(resp.toString());
                    if (!TextUtils.isEmpty(url)) {
                        details.setUrl(url);
                        details.setId(FilmixUtils.extractFilmId(url));
                    }
                    // Example: a title with "3 сезон" and added info that parses to season 2 (or
                    // does not parse) is rewritten to "1 серия (3 сезон)", meaning episode 1 of
                    // season 3.
                    if (seasons > 0) {
                        ShowStatus status = details.getShowStatusFromAddedInfo();
                        if (status == null || status.getLastSeason() < seasons)
                            details.setAddedInfo(String.format("%d серия (%d сезон)", 1, seasons));
                    }
                    if (!TextUtils.isEmpty(trailerUrl)) {
                        // Only the first stream's URL is kept, which is the first entry of a
                        // quality list.
                        List<VideoStream> streams = FilmixLinkDecoder.parseVideoStreams(trailerUrl);
                        if (streams.size() > 0)
                            details.setTrailerUrl(streams.get(0).getUrl());
                    }
                    return details;
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // IOException is rethrown and other exceptions propagate; in every case the reader and
            // the response are closed by the finally blocks.
            throw e;
        } finally {
            response.close();
        }
        // Reached when the page had no fullstory block.
        return new FilmixFilmDetails();
    }
}
