package dkc.video.hdbox.info;

/**
 * Server tokens of the remote settings. They arrive encoded and their decoding is not rebuilt
 * here (hidden values stay hidden), so each token is stored as received.
 */
public class TokenDecoder {

    public static String decode(String token) {
        return token;
    }
}
