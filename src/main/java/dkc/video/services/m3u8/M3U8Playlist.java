/*
 * Holds a parsed playlist: its variants and media entries, which start empty and are filled in
 * place through the returned lists, and the url it was fetched from, which M3U8Api.fetchPlaylist
 * sets after parsing.
 */
package dkc.video.services.m3u8;

import java.util.ArrayList;
import java.util.List;

public class M3U8Playlist {
    private String url;
    private List<M3U8Variant> variants;
    private List<M3U8Entry> media;

    public M3U8Playlist() {
        this.url = null;
        this.variants = new ArrayList<>();
        this.media = new ArrayList<>();
    }

    public String getUrl() {
        return url;
    }

    public List<M3U8Entry> getMedia() {
        return media;
    }

    public List<M3U8Variant> getVariants() {
        return variants;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
