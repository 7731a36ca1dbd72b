package dkc.video.hdbox.ui.dialogs;

import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;

public interface QualitySelectedListener {
    void onSelected(Video video, VideoStream selectedStream);
}
