/*
 * Classifies the running device and measures its display. A single pass in initFeatures, run on
 * the first call that has a non-null context, stores booleans under integer keys in a static
 * SparseBooleanArray. Every is... query and getDeviceType read from that cache, so their results
 * are fixed for the life of the process. getDisplaySize tries vendor system properties on TV boxes
 * before asking the Display, and isLargeScreen and isMediumScreen cache the default display size
 * on first use. getScreenBucket and getDeviceSignature build descriptive strings straight from
 * configuration and Build fields.
 */
package com.minovex.fs.util;

import android.annotation.TargetApi;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.WindowManager;

import logging.core.ErrorLogger;

import java.lang.reflect.Method;

public class DeviceUtils {
    /**
     * Build values copied once at class load and used by the detection heuristics below.
     */
    public static final int sdkInt = android.os.Build.VERSION.SDK_INT;
    public static final String device = Build.DEVICE;
    public static final String manufacturer = Build.MANUFACTURER;
    public static final String model = Build.MODEL;
    /**
     * Default display size, filled on the first isLargeScreen or isMediumScreen call and never
     * refreshed.
     */
    private static Point displaySize;
    /**
     * Detection results keyed by ints: 100 emulator, 111 phone, 112 tablet, 114 Chrome device, 501
     * touchscreen, 511 Google TV, 512 Amazon TV, 513 TV box, 514 known box maker, 515 leanback,
     * 516 Android TV. Null until initFeatures runs.
     */
    private static SparseBooleanArray featureFlags;
    /**
     * Combines the configuration's size class with the exact density into a label such as
     * "normal-xhdpi". A density outside the listed constants gives "<size>-unknown", and an
     * undefined size class gives an empty string.
     */
    public static String getScreenBucket(Context context) {
        String result = "";
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) { //SMALL SCREEN
            switch (context.getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    result = "small-ldpi";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    result = "small-mdpi";
                    break;
                case DisplayMetrics.DENSITY_TV:
                    result = "small-tvdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    result = "small-hdpi";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    result = "small-xhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    result = "small-xxhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    result = "small-xxxhdpi";
                    break;
                default:
                    result = "small-unknown";
            }

        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) { //NORMAL SCREEN
            switch (context.getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    result = "normal-ldpi";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    result = "normal-mdpi";
                    break;
                case DisplayMetrics.DENSITY_TV:
                    result = "normal-tvdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    result = "normal-hdpi";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    result = "normal-xhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    result = "normal-xxhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    result = "normal-xxxhdpi";
                    break;
                default:
                    result = "normal-unknown";
            }

        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) { //LARGE SCREEN
            switch (context.getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    result = "large-ldpi";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    result = "large-mdpi";
                    break;
                case DisplayMetrics.DENSITY_TV:
                    result = "large-tvdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    result = "large-hdpi";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    result = "large-xhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    result = "large-xxhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    result = "large-xxxhdpi";
                    break;
                default:
                    result = "large-unknown";
            }

        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) { //XLARGE SCREEN
            switch (context.getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    result = "xlarge-ldpi";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    result = "xlarge-mdpi";
                    break;
                case DisplayMetrics.DENSITY_TV:
                    result = "xlarge-tvdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    result = "xlarge-hdpi";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    result = "xlarge-xhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    result = "xlarge-xxhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    result = "xlarge-xxxhdpi";
                    break;
                default:
                    result = "xlarge-unknown";
            }
        }
        return result;
    }
    /**
     * Joins manufacturer, model, device and brand with pipes.
     */
    public static String getDeviceSignature() {
        return String.format("%s|%s|%s|%s", manufacturer, model, device, Build.BRAND);
    }
    /**
     * Checks run from most to least specific, and the first match wins. An Amazon device also
     * counts as Android TV, so it must be tested before isAndroidTvDevice to get "ftv". The
     * Chrome, emulator, phone and tablet flags are consulted only when no TV check matches. "na"
     * comes back if nothing applies, including when no context was ever supplied.
     */
    public static String getDeviceType(Context context) {
        initFeatures(context);
        if (isAmazonTv(context)) {
            return "ftv";
        }
        if (isGoogleTv(context)) {
            return "gtv";
        }
        if (isAndroidTvDevice(context)) {
            return "atv";
        }
        if (isLeanback(context)) {
            return "leanbk";
        }
        if (isBoxDevice(context)) {
            return "chnbx";
        }
        if (isTvBox(context)) {
            return "tvbx";
        }
        if (featureFlags != null) {
            if (featureFlags.get(114, false)) {
                return "chrome";
            }
            if (featureFlags.get(100, false)) {
                return "emulator";
            }
            if (featureFlags.get(111, false)) {
                return "phone";
            }
            if (featureFlags.get(112, false)) {
                return "tablet";
            }
        }
        return "na";
    }

    private static void getSizeCompat(Display display, Point size) {
        display.getSize(size);
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void getRealSizeCompat(Display display, Point size) {
        display.getRealSize(size);
    }
    /**
     * Uses the active display mode's physical pixel size rather than the window size.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void getModeSize(Display display, Point size) {
        Display.Mode mode = display.getMode();
        size.x = mode.getPhysicalWidth();
        size.y = mode.getPhysicalHeight();
    }
    /**
     * The context must be able to supply the window service.
     */
    public static Point getDefaultDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return getDisplaySize(context, wm.getDefaultDisplay());
    }
    /**
     * On API 29 and below, for the default display of a detected TV box, a vendor override is
     * tried first. Sony BRAVIA sets with the qfhd panel feature report 3840x2160; otherwise a
     * "WIDTHxHEIGHT" system property is parsed. Anything else falls through to the Display APIs,
     * chosen by API level.
     */
    public static Point getDisplaySize(Context context, Display display) {
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q
                && display.getDisplayId() == Display.DEFAULT_DISPLAY && isTvBox(context)) {
            if ((Build.MANUFACTURER.equals("Sony") && Build.MODEL.startsWith("BRAVIA"))
                    && context.getPackageManager().hasSystemFeature("com.sony.dtv.hardware.panel.qfhd"))
                return new Point(3840, 2160);
            // The property name differs before and from API 28.
            String sysDisplaySize = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                    ? getSystemProperty("sys.display-size")
                    : getSystemProperty("vendor.display-size");
            if (!TextUtils.isEmpty(sysDisplaySize)) {
                try {
                    // Example: " 1920x1080 " trims to two parts and gives Point(1920, 1080), while
                    // "1920x1080x60" has three parts and is rejected.
                    String[] sizeParts = sysDisplaySize.trim().split("x", -1);
                    if (sizeParts.length == 2) {
                        int width = Integer.parseInt(sizeParts[0]);
                        int height = Integer.parseInt(sizeParts[1]);
                        if (width > 0 && height > 0) {
                            return new Point(width, height);
                        }
                    }
                } catch (NumberFormatException e) {
                    // Do nothing
                }
                // Reached whenever the property was present but unusable: a wrong part count, a
                // non-numeric part, or a non-positive size.
                ErrorLogger.debug("Invalid display size: %s", sysDisplaySize);
            }
        }
        Point size = new Point();
        // Mode size on API 23+, real size including system decorations on API 17+, and the
        // app-visible size otherwise.
        if (sdkInt >= Build.VERSION_CODES.M) {
            getModeSize(display, size);
        } else if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getRealSizeCompat(display, size);
        } else {
            getSizeCompat(display, size);
        }
        return size;
    }
    /**
     * Reads a platform property by reflection on android.os.SystemProperties.get; since that
     * method is static, the receiver passed to invoke is ignored. Any failure is logged and yields
     * null, which the caller treats like an empty value.
     */
    private static String getSystemProperty(String propName) {
        String line = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);
            line = (String) m.invoke(c, propName);
        } catch (Exception e) {
            ErrorLogger.e(e, "Failed to read system property %s", propName);
        }
        return line;
    }
    public static boolean hasJellyBeanApi() {
        return sdkInt >= Build.VERSION_CODES.JELLY_BEAN; //API 16 - 4.1
    }
    public static boolean hasLollipopApi() {
        return sdkInt >= Build.VERSION_CODES.LOLLIPOP; //API 21 - 5.0
    }
    /**
     * Runs once only. After the first call with a non-null context, later calls return at once,
     * even with a different context. A null context leaves the cache null, and every query then
     * reports false.
     */
    private static void initFeatures(Context context) {
        if (featureFlags == null && context != null) {
            featureFlags = new SparseBooleanArray();
            PackageManager pm = context.getPackageManager();
            boolean isPhone = pm.hasSystemFeature("android.hardware.telephony");
            // Telephony hardware alone marks a phone here, so a tablet with a modem can carry both
            // the phone and tablet flags.
            featureFlags.append(111, isPhone);
            //Check if EMULATOR
            boolean isEmulator = Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.startsWith("unknown")
                    || model.contains("google_sdk")
                    || model.contains("Emulator")
                    || model.contains("Android SDK built for x86")
                    || manufacturer.contains("Genymotion")
                    || (Build.BRAND.startsWith("generic") && device.startsWith("generic"))
                    || "google_sdk".equals(Build.PRODUCT);
            // Any one of the fingerprint, model, manufacturer, brand-and-device or product markers
            // above is enough to set the emulator flag.
            featureFlags.append(100, isEmulator);
            // A device counts as a tablet only with the large size class and one of the listed
            // densities. Xlarge screens, xxhdpi or denser screens, and devices without a window
            // service are not tablets here.
            boolean isTablet;
            if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                    Configuration.SCREENLAYOUT_SIZE_LARGE) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(metrics);
                    int densityDpi = metrics.densityDpi;
                    isTablet = (densityDpi == DisplayMetrics.DENSITY_DEFAULT
                            || densityDpi == DisplayMetrics.DENSITY_HIGH
                            || densityDpi == DisplayMetrics.DENSITY_MEDIUM
                            || densityDpi == DisplayMetrics.DENSITY_TV
                            || densityDpi == DisplayMetrics.DENSITY_XHIGH);
                } else {
                    isTablet = false;
                }
            } else {
                isTablet = false;
            }
            featureFlags.append(112, isTablet);

            //AMAZON TV
            boolean isAmazonTV = (model.startsWith("AFT") || model.startsWith("KFSLWI"))
                    && manufacturer.equals("Amazon");
            // Requires both the manufacturer "Amazon" and a model prefix of AFT or KFSLWI.
            featureFlags.append(512, isAmazonTV);

            //BOX
            boolean isBoxDevice = manufacturer.equalsIgnoreCase("minix")
                    || manufacturer.equalsIgnoreCase("Zidoo")
                    || manufacturer.equalsIgnoreCase("Rockchip")
                    || manufacturer.equalsIgnoreCase("Amlogic")
                    || manufacturer.equalsIgnoreCase("Timing Power")
                    || manufacturer.equalsIgnoreCase("Nexbox")
                    || manufacturer.equalsIgnoreCase("SUSAY")
                    || manufacturer.equalsIgnoreCase("Beelink")
                    || manufacturer.equalsIgnoreCase("Netxeon")
                    || manufacturer.equalsIgnoreCase("Lifestream")
                    || manufacturer.equalsIgnoreCase("HXWS")
                    || manufacturer.equalsIgnoreCase("AZW")
                    || manufacturer.equalsIgnoreCase("Geotex")
                    || (Build.MODEL.toLowerCase().startsWith("mx10") && manufacturer.equalsIgnoreCase("Allwinner"))
                    || model.toLowerCase().contains("a95x")
                    ;
            // Set from a fixed list of manufacturers compared case-insensitively, plus two
            // model-name rules.
            featureFlags.append(514, isBoxDevice);

            // Every flag set inside this block is absent when the package manager is null, and
            // absent keys read as false.
            if (pm != null) {
                boolean isLeanback = pm.hasSystemFeature("android.software.leanback");
                featureFlags.append(515, isLeanback);

                //GOOGLE TV
                boolean isGoogleTV = pm.hasSystemFeature("com.google.android.tv");
                featureFlags.append(511, isGoogleTV);

                //ANDROID TV
                boolean isAndroidTV = pm.hasSystemFeature("android.hardware.type.television");
                // Falls back to the current UI mode when the television hardware feature is not
                // declared.
                if (!isAndroidTV) {
                    UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
                    isAndroidTV = uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
                }
                featureFlags.append(516, isAndroidTV);

                //CHROME
                boolean isChromeDevice = pm.hasSystemFeature("org.chromium.arc.device_management") ||
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && pm.hasSystemFeature("android.hardware.type.pc"))
                        || device.matches(".+_cheets|cheets_.+");
                // Set by the ARC management feature, by the pc hardware type on API 27+, or by a
                // device name that starts or ends with the cheets token.
                featureFlags.append(114, isChromeDevice);

                boolean hasTouchscreen = pm.hasSystemFeature("android.hardware.touchscreen");
                featureFlags.append(501, hasTouchscreen);

                // A device is a TV box if any TV signal is set. It also qualifies by elimination
                // when it has neither a touchscreen nor Chrome device markers, such as a box from
                // a maker not in the list.
                boolean isTVBox = isAmazonTV || isBoxDevice || isGoogleTV || isAndroidTV || isLeanback;
                if (!isTVBox && !hasTouchscreen && !isChromeDevice)
                    isTVBox = true;
                featureFlags.append(513, isTVBox);
            }
        }
    }
    public static boolean isAmazonTv(Context context) {
        initFeatures(context);
        return (featureFlags != null && featureFlags.get(512, false));
    }
    /**
     * Amazon and Google TV devices are reported as Android TV even when flag 516 is false.
     */
    private static boolean isAndroidTvDevice(Context context) {
        initFeatures(context);
        if (isAmazonTv(context))
            return true;
        if (isGoogleTv(context))
            return true;
        return (featureFlags != null && featureFlags.get(516, false));
    }
    private static boolean isBoxDevice(Context context) {
        initFeatures(context);
        return (featureFlags != null && featureFlags.get(514, false));
    }
    /**
     * True only on an Amazon TV that lacks the Amazon leanback launcher package and where the sale
     * service app exists and is enabled. A missing app or any exception gives false.
     */
    public static boolean isAmazonSaleEnabled(Context context) {
        if (!isAmazonTv(context))
            return false;
        if (CommonUtils.isPackageInstalled("com.amazon.tv.leanbacklauncher", context))
            return false;
        try {
            return context.getPackageManager()
                    .getApplicationInfo("com.amazon.device.sale.service", 0).enabled;
        } catch (Exception e) {
            // Do nothing
        }
        return false;
    }
    private static boolean isGoogleTv(Context context) {
        initFeatures(context);
        return (featureFlags != null && featureFlags.get(511, false));
    }
    public static boolean isLeanback(Context context) {
        initFeatures(context);
        return (featureFlags != null && featureFlags.get(515, false));
    }
    public static boolean isTvBox(Context context) {
        initFeatures(context);
        // getDisplaySize also calls this, so it runs initFeatures with that context if no earlier
        // call did.
        return (featureFlags != null && featureFlags.get(513, false));
    }

    /**
     * Both sides must reach 1440 pixels, so 2560x1440 qualifies but 1920x1080 does not. Because
     * both dimensions are checked, orientation does not matter.
     */
    public static boolean isLargeScreen(Context context) {
        if (displaySize == null)
            displaySize = getDefaultDisplaySize(context);
        return (displaySize.x >= 1440 && displaySize.y >= 1440);
    }

    /**
     * Uses the same cached size with a 1080 threshold, so 1920x1080 qualifies.
     */
    public static boolean isMediumScreen(Context context) {
        if (displaySize == null)
            displaySize = getDefaultDisplaySize(context);
        return (displaySize.x >= 1080 && displaySize.y >= 1080);
    }

    public static boolean hasTouchscreen(Context context) {
        initFeatures(context);
        return (featureFlags != null && featureFlags.get(501, false));
    }

}
