package dkc.video.hdbox.profiles;

import android.content.Context;

/**
 * Display names of the profile types.
 */
public class ProfileNames {

    public static String getName(Context context, int type) {
        switch (type) {
            case 4:
                return "Filmix";
            case 17:
                return "Seasonvar";
            case 33:
                return "Toloka";
            case 40:
                return "HDrezka";
            default:
                return Integer.toString(type);
        }
    }

    public static String getProfileName(Context context, int type) {
        return getName(context, type);
    }

    /**
     * Drops the stored profile of this type.
     */
    public static void remove(Context context, int type) {
        ProfileManager.removeProfile(context, type);
    }
}
