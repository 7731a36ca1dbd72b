/*
 * Holds one voice track from the player.php reply: its title, its episode count, an optional
 * direct playlist url, and the key that names its playlist.
 */
package dkc.video.services.seasonvar;

public class VoiceItem {
    private int totalEpisodes;
    /**
     * The key becomes the {key} path segment of playls2 requests. In the secure fallback, the old
     * secure value inside it is replaced with the new one.
     */
    private String key;
    private String title;
    private String playlistUrl;

    public int getTotalEpisodes() {
        return totalEpisodes;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getPlaylistUrl() {
        return playlistUrl;
    }

    public void setTotalEpisodes(int totalEpisodes) {
        this.totalEpisodes = totalEpisodes;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPlaylistUrl(String playlistUrl) {
        this.playlistUrl = playlistUrl;
    }

    public void setSecure(String secure) {
    }
}
