package androidx.tvprovider.media.tv;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.OutputStream;

/**
 * Stand-in for androidx.tvprovider's ChannelLogoUtils (androidx.tvprovider is not served): writes
 * a channel's logo as PNG to the TV provider's logo URI of the channel.
 */
public final class ChannelLogoUtils {
    private ChannelLogoUtils() {
    }

    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        try (OutputStream out = context.getContentResolver()
                .openOutputStream(TvContractCompat.buildChannelLogoUri(channelId))) {
            return out != null && logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
