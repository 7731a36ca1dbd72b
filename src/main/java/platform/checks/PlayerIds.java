package platform.checks;

import android.content.Context;

import com.minovex.fs.util.PlayerSupport;

/**
 * Whether the chosen default player is one this device's supported list does not hold.
 */
public class PlayerIds {

    public static boolean isCustomPlayer(Context context) {
        return !PlayerSupport.isPlayerSupported(context);
    }
}
