package com.minovex.fs.film;

import java.util.ArrayList;
import java.util.List;

/**
 * The torrent source ids to search, and the kp id that source 31 searches by.
 */
class TorrentBundle {
    final List<Integer> sourceIds = new ArrayList<>();
    String kpId;
}
