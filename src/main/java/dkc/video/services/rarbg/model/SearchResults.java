package dkc.video.services.rarbg.model;

import java.util.List;

/**
 * A search answer of the torrent API: the results, or an error code with its message.
 */
public class SearchResults {
    public List<RarbgTorrent> torrent_results;
    public int error_code;
    public String error;
}
