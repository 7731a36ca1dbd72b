package app.video.network;

import okio.ByteString;

public class HashUtils {

    /** Lower-case hex MD5 of the UTF-8 text: the signature format the request headers carry. */
    public static String hash(String text) {
        return ByteString.encodeUtf8(text).md5().hex();
    }

    /** No hidden value is recovered: the settings that depend on one stay empty. */
    public static String decode(String encoded) {
        return "";
    }
}
