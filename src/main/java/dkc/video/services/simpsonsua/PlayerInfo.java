package dkc.video.services.simpsonsua;

import java.util.ArrayList;
import java.util.List;

/**
 * A player page: its title and the player iframe urls, in page order.
 */
public class PlayerInfo {
    private String title;
    private final List<String> frameUrls = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getFrameUrls() {
        return frameUrls;
    }
}
