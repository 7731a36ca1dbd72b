package com.minovex.fs;

import android.app.Application;
import android.content.Context;

import com.peldavel.conf.AppConfig;

/**
 * Application base holding this build's constants. Server addresses are not built in: the
 * config URL and the update info URL come from the settings.
 */
public class AppBase extends Application {
    private static final String APP_NAME = "VBox";

    public static String getAppName() {
        return APP_NAME;
    }

    public static String getAppFolderName() {
        return APP_NAME;
    }

    /** Config server of this build; empty, so PRIMARY_CONF_URL stays as the settings hold it. */
    public static String getPrimaryConfUrl() {
        return "";
    }

    /** Id of this build's alternate config; empty when the build has none. */
    public static String getAltConfigId() {
        return "";
    }

    /** Update info URL, as the remote config stored it ("vinf"). */
    public static String getUpdateUrl(Context context) {
        return AppConfig.getString(context, "app_url_uinf", "");
    }
}
