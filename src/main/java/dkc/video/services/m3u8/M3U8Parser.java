/*
 * Reads an HLS playlist line by line. Each #EXT-X-STREAM-INF attribute set is paired with the url
 * on the next non-comment line to form a variant, and each #EXT-X-MEDIA line becomes an entry. The
 * first line that is neither blank nor a plain # comment must start with #EXTM3U; otherwise an
 * empty playlist is returned. Both lists are reset at the start of each parse, so one instance can
 * be reused, but calls on it must not overlap.
 */
package dkc.video.services.m3u8;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import timber.log.Timber;

public class M3U8Parser {
    private List<M3U8Variant> variants;
    private List<M3U8Entry> media;

    public M3U8Parser() {
        this.variants = null;
        this.media = null;
    }

    private void validateHeader(String line) throws ParseException {
        if (!line.startsWith("#EXTM3U")) {
            throw new ParseException("Playlist doesn't start with #EXTM3U", 0);
        }
    }

    /**
     * Walks the text after the first colon. Each pass drops one separator (the colon, then each
     * comma) and reads a key up to '='. It then reads a quoted value up to the closing quote, or a
     * bare value up to the next comma. For example, "#X:BANDWIDTH=800000,RESOLUTION=640x360" gives
     * bandwidth→"800000" and resolution→"640x360". Keys are trimmed and lower-cased. A malformed
     * piece, such as a key without '=' or a trailing comma, makes the whole result null.
     */
    private Map<String, String> parseAttributes(String line) {
        Map<String, String> map = new ArrayMap<>();
        String work = line.substring(line.indexOf(":"));
        try {
            while (work.length() > 0) {
                work = work.substring(1);
                String key = work.substring(0, work.indexOf('='));
                work = work.substring(work.indexOf('=') + 1);
                String value = null;
                if (work.charAt(0) == '"') {
                    work = work.substring(1);
                    value = work.substring(0, work.indexOf('"'));
                    work = work.substring(work.indexOf('"') + 1);
                } else {
                    int comma = work.indexOf(',');
                    if (comma == -1) {
                        comma = work.length();
                    }
                    value = work.substring(0, comma);
                    work = work.substring(comma);
                }

                map.put(key.trim().toLowerCase(), value.trim());
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return null;
        }
        return map;
    }


    public M3U8Playlist parse(InputStream stream) {
        this.variants = null;
        this.media = null;

        try {
            Scanner scanner = new Scanner(stream);
            boolean needHeader = true;
            Map<String, String> variantInfo = null;
            boolean haveVariant = false;
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine().trim();
                if (TextUtils.isEmpty(line)) continue;
                // The first #EXT line is the one checked as the header. Stream-inf attributes wait
                // for the next url line, while media lines become entries at once. Other tags,
                // such as #EXT-X-VERSION, are ignored.
                if (line.startsWith("#EXT")) {
                    if (needHeader) {
                        validateHeader(line);
                        needHeader = false;
                    } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                        variantInfo = parseAttributes(line);
                        haveVariant = true;
                    } else if (line.startsWith("#EXT-X-MEDIA")) {
                        if (media == null)
                            media = new ArrayList<>();

                        M3U8Entry entry = new M3U8Entry(parseAttributes(line));
                        media.add(entry);
                    }
                }
                // comment
                else if (line.startsWith("#")) {
                    continue;
                }
                // line should contain URI
                else {
                    // A url that appears before any header must still pass the header check, so a
                    // file that starts with a url fails at once.
                    if (needHeader) {
                        validateHeader(line);
                        needHeader = false;
                    }

                    // A url with no pending #EXT-X-STREAM-INF, such as a segment in a media
                    // playlist, is ignored, so a media playlist yields no variants. A second
                    // STREAM-INF line before a url replaces the first.
                    if (haveVariant) {
                        if (variants == null)
                            variants = new ArrayList<>();

                        // variantInfo is null when the attributes were malformed; the variant then
                        // keeps bandwidth -1 and no resolution. A non-numeric bandwidth throws
                        // NumberFormatException, which this method does not catch.
                        M3U8Variant variant = new M3U8Variant(line, variantInfo);
                        variants.add(variant);
                        variantInfo = null;
                        haveVariant = false;
                    }
                }
            }
            scanner.close();
            stream.close();
        } catch (ParseException | IOException e) {
            Timber.d(e);
        }

        M3U8Playlist playlist = new M3U8Playlist();
        if (this.media != null) {
            playlist.getMedia().addAll(this.media);
        }
        if (this.variants != null) {
            playlist.getVariants().addAll(this.variants);
        }
        return playlist;
    }
}
