package dkc.video.services.hdrezka;

import android.text.TextUtils;

import androidx.annotation.Keep;

import dkc.video.services.playerjs.PlayerJSUtils;

import java.util.List;

/**
 * Answer of ajax/get_cdn_series: the stream string, the episodes list html and the subtitles
 * ("[name]url,..." or false when there are none).
 */
@Keep
public class RZTranslationResp {
    public boolean success;
    public String url;
    public String episodes;
    public String subtitle;

    public String[] getSubs() {
        if (TextUtils.isEmpty(subtitle) || "false".equals(subtitle)) return null;
        List<String> names = PlayerJSUtils.parseNames(subtitle);
        return names.size() > 0 ? names.toArray(new String[names.size()]) : null;
    }
}
