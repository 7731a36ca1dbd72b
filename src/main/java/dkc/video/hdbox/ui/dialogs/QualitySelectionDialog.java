package dkc.video.hdbox.ui.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;

/**
 * Lets the user pick one stream (quality) of a video.
 */
public class QualitySelectionDialog {

    /**
     * sortByQuality lists the best quality first; downloadOnly leaves out streams that cannot be
     * downloaded.
     */
    public static void show(final Video video, boolean sortByQuality, boolean downloadOnly, Context context,
                            final QualitySelectedListener listener) {
        if (video == null || context == null) return;
        final List<VideoStream> streams = new ArrayList<>();
        for (VideoStream s : video.getStreams()) {
            if (!downloadOnly || Video.isStreamDownloadable(s))
                streams.add(s);
        }
        if (streams.isEmpty()) return;
        if (sortByQuality)
            Collections.sort(streams, (a, b) -> Integer.compare(b.getQuality(), a.getQuality()));
        List<CharSequence> labels = new ArrayList<>();
        for (VideoStream s : streams)
            labels.add(s.getQualityLabel());

        MaterialDialog dlg = new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR());
        dlg.title(R.string.quality_select_title, null);
        DialogListExtKt.listItems(dlg, null, labels, null, true, (dialog, index, text) -> {
            if (listener != null)
                listener.onSelected(video, streams.get(index));
            return null;
        });
        dlg.show();
    }
}
