package activation.check;

import android.content.Context;

/**
 * Reads the app's own string resources by id.
 */
public class ResStrings {
    public static String get(Context context, int id) {
        return context.getString(id);
    }
}
