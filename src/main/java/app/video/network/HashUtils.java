package app.video.network;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /** Lower-case hex MD5 of the UTF-8 text: the signature format the request headers carry. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The build's hidden-value decoder is not part of this tree: no value is recovered, so the
     * settings that depend on one stay empty.
     */
    public static String decode(String encoded) {
        return "";
    }
}
