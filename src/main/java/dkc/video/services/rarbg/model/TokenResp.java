package dkc.video.services.rarbg.model;

/**
 * The torrent API's answer to get_token.
 */
public class TokenResp {
    public String token;
}
