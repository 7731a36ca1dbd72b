/*
 * Turns the encoded link strings found in the site's pages into plain URLs, and expands a URL that
 * carries a quality list into one stream per quality. resolveLink is the entry point. It returns
 * http links unchanged, sends "#"-prefixed text to decodeHexEscapes, and otherwise tries
 * decodeCustomBase64 before falling back to decodeSubstitutedBase64 on the same input.
 * parseVideoStreams takes an already resolved URL and builds VideoStream objects through
 * PlayerJSUtils. The only shared state is static compiled patterns, so the methods can be called
 * in any order.
 */
package dkc.video.services.filmix;

import android.text.TextUtils;
import android.util.Base64;

import dkc.video.services.bazon.codec.BazonCodec;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.playerjs.PlayerJSUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class FilmixLinkDecoder {

    /**
     * Matches a bracketed list made only of digits, commas and 'p', such as "[360p,720p]". The
     * capture keeps the brackets, so parseVideoStreams can replace the whole list in the URL with
     * a single quality.
     */
    private static Pattern qualityPattern = Pattern.compile("(\\[[0-9,p]+\\])", Pattern.DOTALL);
    private static Pattern key1Pattern = Pattern.compile("\\/[spl5]+\\/([a-z0-9]+)\\/", Pattern.DOTALL);

    // Swaps each pair of characters between the two tables, then Base64-decodes the result.
    public static String decodeSubstitutedBase64(String str) {
        // The three-step replace swaps s1 and s2 by parking s2 in the "___" placeholder first;
        // replacing s1 with s2 and then s2 with s1 directly would merge both into one character.
        String p = str;
        final char _1[] = new char[] {'W', 'x', 'm', 'M', '3', 'r', 't', '0', '8', 'z', 'U', 'A', 'B', 'd', 'P', 'y', 'K', 'O', 'i', 'V', 'N', 'w', '9', 'l', 'R', 'C'};
        final char _2[] = new char[] {'u', '5', 'Y', 'I', 'E', '4', '7', 'D', '6', 'G', 'j', 'n', '2', 'g', 'T', 'b', 'L', 'v', 'S', 'F', 'X', 'h', '1', 'q', '=', 'Z'};
        // Both tables hold 26 characters, so every pair is swapped once, in table order.
        for (int i = 0; i < 26; i++) {
            String s1 = String.valueOf(_1[i]);
            String s2 = String.valueOf(_2[i]);
            p = p.replace(s2, "___").replace(s1, s2).replace("___", s1);
        }
        // Input that is not valid Base64, or any other failure, gives null instead of an
        // exception.
        try {
            byte[] data = Base64.decode(p, Base64.DEFAULT);
            return new String(data, "UTF-8");
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Returns null for text containing "##CODE##", the input unchanged when it is null, empty or
     * starts with "http", and otherwise a decoded string. A decoded string can still be null or a
     * non-URL, which callers have to check.
     */
    public static String resolveLink(String sourceUrl) {
        String link = sourceUrl;
        // The null test comes first so contains cannot throw; text with the marker is rejected
        // before any decoding is attempted.
        if (link != null && link.contains("##CODE##"))
            return null;
        if (!TextUtils.isEmpty(link) && !link.startsWith("http")) {
            if (link.charAt(0) == '#') {
                link = decodeHexEscapes(sourceUrl);
            } else {
                // A null or empty result means the custom decoder failed, so the substituted
                // variant is tried on the original sourceUrl.
                String str = decodeCustomBase64(sourceUrl);
                if (TextUtils.isEmpty(str))
                    link = decodeSubstitutedBase64(sourceUrl);
                else
                    link = str;
            }
        }
        return link;
    }

    // Swaps character pairs, decodes the text as Base64 over the Bazon alphabet, then Base64-decodes that output again.
    private static String decodeCustomBase64(String str) {
        // Collects the output of the first decoding pass, one character per byte; it becomes the
        // Base64 text for the second pass.
        String ret = "";
        if (TextUtils.isEmpty(str))
            return str;
        try {
            // Line breaks are dropped so the text splits cleanly into groups of four characters.
            String data = str.replace("\n", "");
            String alphabet = BazonCodec.alphabet;
            final char _1[] = "luTDQH03G1fMpUaI6kdsbW5ey=".toCharArray();
            final char _2[] = "wgiZcRzvxnN28JXt9V74BmYoLh".toCharArray();
            for (int i = 0; i < 26; i++) {
                String s1 = Character.toString(_1[i]);
                String s2 = Character.toString(_2[i]);
                // Same swap as in decodeSubstitutedBase64, with "--" as the placeholder.
                data = data.replace(s1, "--").replace(s2, s1).replace("--", s2);
            }
            int[] indexes = new int[4];
            int[] byte3 = new int[3];
            for (int i = 0; i < data.length(); i += 4) {
                for (int j = 0; j < indexes.length; j++) {
                    if (i + j >= data.length())
                        break;
                    // Each character becomes its position in BazonCodec.alphabet, used as a 6-bit
                    // value.
                    indexes[j] = alphabet.indexOf(Character.toString(data.charAt(i + j)));
                }
                // Standard Base64 packing of four 6-bit values into three bytes, e.g. indexes
                // 19,22,5,46 give 76+1=77, 96+1=97 and 64+46=110, the characters 'M','a','n'.
                byte3[0] = (indexes[0] << 2) + ((indexes[1] & 0x30) >> 4);
                byte3[1] = ((indexes[1] & 0xf) << 4) + ((indexes[2] & 0x3c) >> 2);
                byte3[2] = ((indexes[2] & 0x3) << 6) + indexes[3];

                // index 64 is the padding character
                for (int k = 0; k < 3; k++) {
                    // Byte k is kept only while the value after it is not padding, so padding in
                    // the last slot drops the third byte and padding in the last two slots drops
                    // the second and third.
                    if (indexes[k + 1] == 64)
                        break;
                    // Character.toChars maps each byte value 0–255 to one char, so ret stays
                    // single-byte text for Base64.decode.
                    ret += String.valueOf(Character.toChars(byte3[k]));
                }
            }
            // The second pass decodes that intermediate text as ordinary Base64. Any failure in
            // either pass ends in the catch and returns null.
            byte[] decoded = Base64.decode(ret, Base64.DEFAULT);
            return new String(decoded, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    // "#" followed by groups of three hex digits, each one character.
    public static String decodeHexEscapes(String str) {
        try {
            // Only text starting with '#' and containing no '.' is decoded, so anything URL-like
            // is returned unchanged.
            if (!TextUtils.isEmpty(str) && str.charAt(0) == '#' && str.indexOf('.') == -1) {
                str = str.substring(1);
                StringBuilder result = new StringBuilder();
                for (int i = 0; i < str.length(); i += 3) {
                    // Each three-digit group is parsed as hex and becomes one char, e.g. "#068074"
                    // yields 0x068 'h' and 0x074 't', giving "ht". A length that is not a multiple
                    // of three, or a non-hex digit, throws; the catch logs it and str is returned
                    // without its leading '#'.
                    String sub = str.substring(i, i + 3);
                    int hex = Integer.parseInt(sub, 16);
                    result.append((char) hex);
                }
                return result.toString();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return str;
    }

    // Expands a link with a quality list such as "[360,480,720]" into one stream per quality.
    public static List<VideoStream> parseVideoStreams(String url) {
        // Null or empty input gives an empty list.
        List<VideoStream> streams = new ArrayList<>();
        if (!TextUtils.isEmpty(url)) {
            String qualitySep = ",";
            String quality = null;
            Matcher m = qualityPattern.matcher(url);
            // A bracketed list is preferred. Otherwise the first group of PlayerJSUtils.mp4Pattern
            // is taken and split on 'p'; qualitySep changes even when that pattern does not match,
            // in which case quality stays null.
            if (m.find()) {
                quality = m.group(1);
            } else {
                Matcher m2 = PlayerJSUtils.mp4Pattern.matcher(url);
                if (m2.find())
                    quality = m2.group(1);
                qualitySep = "p";
            }
            if (!TextUtils.isEmpty(quality)) {
                // Example: "[360p,720p]" splits into "360p" and "720p"; the 'p' is then removed,
                // and each stream URL has the whole "[360p,720p]" replaced by "360" or "720".
                String[] qualities = quality.replace("[", "").replace("]", "").split(qualitySep);
                for (String q : qualities) {
                    if (TextUtils.isEmpty(q))
                        continue;
                    if (!TextUtils.isEmpty(q) && q.contains("p"))
                        q = q.replace("p", "");
                    if (TextUtils.isEmpty(q))
                        continue;
                    VideoStream s = PlayerJSUtils.createStream(url.replace(quality, q), null);
                    // All-digit qualities become numeric quality, anything else is kept as a text
                    // label.
                    if (TextUtils.isDigitsOnly(q))
                        s.setQuality(Integer.parseInt(q));
                    else
                        s.setQualityLabel(q);
                    streams.add(s);
                }
            } else {
                // Without a quality list the URL becomes a single stream as it is.
                streams.add(PlayerJSUtils.createStream(url, null));
            }
        }
        return streams;
    }
}
