/*
 * Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor (not served here): persistent cookies
 * kept as strings in the "CookiePersistence" SharedPreferences file.
 */
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor {
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!(entry.getValue() instanceof String)) continue;
            String key = entry.getKey();
            int sep = key.lastIndexOf('|');
            HttpUrl url = sep > 0 ? HttpUrl.parse(key.substring(0, sep)) : null;
            Cookie cookie = url != null ? Cookie.parse(url, (String) entry.getValue()) : null;
            if (cookie != null) cookies.add(cookie);
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            editor.putString(SetCookieCache.key(cookie), cookie.toString());
        }
        editor.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            editor.remove(SetCookieCache.key(cookie));
        }
        editor.apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
