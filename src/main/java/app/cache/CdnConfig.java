/*
 * Keeps a static map from names to values, read from default shared preferences whose keys start
 * with prefix, with that prefix removed. load always empties the map first. It refills it only
 * when both the APP_CDNS config flag and the antizapret auto setting are on, so the map stays
 * empty otherwise.
 */
package app.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import app.settings.AppSettings;
import com.peldavel.conf.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class CdnConfig {
    public static String prefix = "CDNS_";
    private static Map<String,String> cdns = new HashMap<>();

    public static void clear(){
        cdns.clear();
    }

    public static Map<String, String> getCdns() {
        // The live static map is returned, so callers see later load or clear calls.
        return cdns;
    }


    public static void load(Context context) {
        clear();
        boolean enabled = AppConfig.getBoolean(context, "APP_CDNS", Boolean.FALSE);
        if (!enabled || !AppSettings.isAntizapretAuto(context)) return;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String,?> map = preferences.getAll();
        for(String key : map.keySet()){
            if (!TextUtils.isEmpty(key) && key.startsWith(prefix)){
                // For example, the key "CDNS_video" yields the name "video".
                String name = key.substring(prefix.length());
                String val = preferences.getString(key,"");
                // A key equal to the bare prefix, or an empty stored value, is skipped.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(val))
                    cdns.put(name, val);
            }
        }
    }
}
