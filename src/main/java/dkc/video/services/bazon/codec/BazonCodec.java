package dkc.video.services.bazon.codec;

import android.text.TextUtils;
import android.util.Base64;

/**
 * Decodes the player payload of the bazon iframe page: Base64 text whose bytes are XOR-ed with the
 * configured key.
 */
public class BazonCodec {
    /**
     * The Base64 alphabet (RFC 4648); index 64 is the padding character.
     */
    public static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

    /**
     * Returns null when the data is empty or not Base64; an empty key leaves the bytes as decoded.
     */
    public static String decodeWithKey(String data, String key) {
        if (TextUtils.isEmpty(data))
            return null;
        try {
            byte[] bytes = Base64.decode(data.trim(), Base64.DEFAULT);
            if (!TextUtils.isEmpty(key)) {
                byte[] k = key.getBytes("UTF-8");
                for (int i = 0; i < bytes.length; i++)
                    bytes[i] = (byte) (bytes[i] ^ k[i % k.length]);
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
