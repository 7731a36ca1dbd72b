package dkc.video.hdbox.info;

/**
 * Server tokens of the remote settings: each token is kept as received.
 */
public class TokenDecoder {

    public static String decode(String token) {
        return token;
    }
}
