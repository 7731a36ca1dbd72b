package dkc.video.services.zombie.model;

import android.text.TextUtils;
import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The streams of one player page: HLS as (quality, url) pairs (quality 0 for the master
 * playlist), an optional DASH manifest, subtitles and the audio track names.
 */
public class Vid implements Serializable {
    private final List<Pair<Integer, String>> hls = new ArrayList<>();
    private String dash;
    private List<ZombiePlayerConfig.CC> cc;
    private List<String> names;

    public void importData(ZombiePlayerConfig.VidSources source) {
        if (source == null) return;
        if (!TextUtils.isEmpty(source.hls)) {
            hls.add(new Pair<>(0, source.hls));
        }
        dash = source.dash;
        cc = source.cc;
        if (source.audio != null) {
            names = source.audio.names;
        }
    }

    public List<Pair<Integer, String>> getHls() {
        return hls;
    }

    public String getDash() {
        return dash;
    }

    public List<ZombiePlayerConfig.CC> getCC() {
        return cc;
    }

    public List<String> getNames() {
        return names;
    }
}
