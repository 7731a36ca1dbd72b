package app.ui;

import android.content.Context;

import com.peldavel.conf.AppConfig;
import com.peldavel.load.fvid.AdConfigEntry;
import com.peldavel.load.fvid.AdConfigParser;

import java.util.List;

/**
 * The video ads that fit one ad type and source, from the ad config kept under "ad_vast_<type>";
 * with no config stored there are none.
 */
public class AsyncStreamResolver {
    private final AdConfigParser parser;

    private AsyncStreamResolver(AdConfigParser parser) {
        this.parser = parser;
    }

    public static AsyncStreamResolver resolve(Context context, int adType, int sourceId) {
        AdConfigParser parser = new AdConfigParser(AppConfig.getString(context, "ad_vast_" + adType, ""));
        parser.setCountry(AppConfig.getString(context, "country_code", ""));
        parser.setTv(com.minovex.fs.util.AppSettings.isTvUiMode(context));
        parser.setSlotFilter(sourceId);
        return new AsyncStreamResolver(parser);
    }

    public List<AdConfigEntry> getEntries() {
        return parser.parseEntries();
    }
}
