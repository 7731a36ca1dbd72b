package lib.ui.graphics.icons;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.os.Build;

/**
 * Bitmaps of adaptive launcher icons (API 26+), drawn at the icon's intrinsic size.
 */
public class IconBitmapUtils {

    @TargetApi(Build.VERSION_CODES.O)
    public static Bitmap fromAdaptiveIcon(AdaptiveIconDrawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
