/*
 * Holds what the service reads from a video page: ids, titles, year, and the player, playlist and
 * stream URLs that drive later requests. KinoLiveService.getVideo may overwrite streamUrl with the
 * one from the player response. title, alternativeTitle and localTitle default to empty strings,
 * and year defaults to 0.
 */
package dkc.video.services.kinolive;

import android.text.TextUtils;

public class KinoLiveVideoInfo {
    private String videoId;
    private String title = "";
    private String originalName;
    private String playerUrl;
    private String playlistUrl;
    private String alternativeTitle = "";
    private String localTitle = "";
    private String streamUrl;
    /**
     * 0 means no year; findFilm keeps a looked-up film only when this is positive.
     */
    private int year = 0;

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getPlayerUrl() {
        return playerUrl;
    }

    public String getPlaylistUrl() {
        return playlistUrl;
    }

    /**
     * Joins the local and alternative titles with " / ", skipping empty ones. For example, "Local"
     * and "Alt" give "Local / Alt", only "Alt" gives "Alt", and neither gives "".
     */
    public String getSubtitle() {
        String result = "";
        if (!TextUtils.isEmpty(this.localTitle)) {
            result += this.localTitle;
        }
        if (!TextUtils.isEmpty(this.alternativeTitle)) {
            if (!TextUtils.isEmpty(result))
                result += " / ";
            result += this.alternativeTitle;
        }
        return result;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public int getYear() {
        return year;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setPlayerUrl(String playerUrl) {
        this.playerUrl = playerUrl;
    }

    public void setPlaylistUrl(String playlistUrl) {
        this.playlistUrl = playlistUrl;
    }

    public void setAlternativeTitle(String alternativeTitle) {
        this.alternativeTitle = alternativeTitle;
    }

    public void setLocalTitle(String localTitle) {
        this.localTitle = localTitle;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
