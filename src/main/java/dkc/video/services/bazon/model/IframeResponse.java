package dkc.video.services.bazon.model;

/**
 * The iframe page as BazonConverter reads it: the player's encoded file value and the page token.
 * BazonService replaces the content with its decoded text.
 */
public class IframeResponse {
    private String content;
    private String token;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
