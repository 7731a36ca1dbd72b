/*
 * Fetches remote configuration through ConfigRepository as RxJava Observables and stores the
 * results in AppConfig and the default SharedPreferences. fetchSettings loads the main Settings
 * and, when AppBase has an alternate config id, merges an override object into it with
 * applyOverrides, then persists everything with applySettings. fetchFilmsList stores three string
 * sets plus one string, and loadFilmsList reads the sets back. fetchConfigMap clears CdnConfig and
 * replaces every preference under CdnConfig.prefix with the fetched map. fetchSettings and
 * fetchConfigMap turn errors or empty results into a single false, while fetchFilmsList lets
 * errors through.
 */
package com.minovex.fs.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import com.minovex.fs.AppBase;
import com.minovex.fs.sources.VideoSources;
import com.minovex.fs.util.AppDiagnostics;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.CheckOffsets;
import com.minovex.fs.util.PosterManager;
import com.peldavel.conf.AdConfig;
import com.peldavel.conf.AppConfig;
import com.peldavel.load.AdSlotProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dkc.video.hdbox.bg.workers.SiteAvailabilityTestWorker;
import dkc.video.hdbox.info.TokenDecoder;
import dkc.video.info.SInfo;
import dkc.video.network.config.ConfigRepository;
import dkc.video.network.config.model.FilmsList;
import dkc.video.network.config.model.Settings;
import dkc.video.services.IPApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import app.cache.CdnConfig;
import app.ui.FlagChecker;
import app.features.FeatureFlags;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public class RemoteConfigManager {

    /**
     * Returns text from index startFrom onwards, but only when text is non-empty and startFrom is
     * not negative. Otherwise text comes back unchanged, including null. For example, "abcdef"
     * with 2 gives "cdef". An index past the end makes substring throw.
     */
    private String substringFrom(String text, int startFrom) {
        return !TextUtils.isEmpty(text) && startFrom >= 0 ? text.substring(startFrom) : text;
    }

    /**
     * Only keys present in overrides change anything. Video source overrides apply only when
     * settings already has sources. Each override entry without an id is skipped, and the rest
     * match a source by id, ignoring case; only the first matching source is changed. For example,
     * {"id":"X","priority":5} sets the priority of source "x" and keeps its active flag.
     */
    private void applyOverrides(Settings settings, JsonObject overrides) {
        if (settings == null || overrides == null) return;

        if (overrides.has("tr_bydef_enabled")) {
            settings.tr_bydef_enabled = overrides.get("tr_bydef_enabled").getAsBoolean();
        }

        if (overrides.has("def_cat")) {
            settings.def_cat = overrides.get("def_cat").getAsString();
        }

        if (settings.video_sources != null && settings.video_sources.length > 0) {
            if (overrides.has("video_sources")) {
                for (JsonElement jSrc : overrides.getAsJsonArray("video_sources")) {
                    JsonObject obj = jSrc.getAsJsonObject();
                    if (!obj.has("id")) continue;
                    for (Settings.Source src : settings.video_sources) {
                        if (src.id.equalsIgnoreCase(obj.get("id").getAsString())) {
                            if (obj.has("active"))
                                src.active = obj.get("active").getAsBoolean();
                            if (obj.has("priority"))
                                src.priority = obj.get("priority").getAsInt();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes every default preference whose key starts with CdnConfig.prefix, then writes each
     * map entry under that prefix with the key trimmed and lower-cased. For example, " Host "
     * becomes prefix+"host". Keys differing only in case or spacing collapse to one entry, and the
     * last one written wins. DNS is reconfigured afterwards with true so it picks up the new
     * values.
     */
    private boolean replaceRemoteConfig(Context context, Map<String, String> map) {
        if (map == null) return false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        for (String k : pref.getAll().keySet()) {
            if (TextUtils.isEmpty(k)) continue;
            if (k.startsWith(CdnConfig.prefix)) {
                pref.edit().remove(k).apply();
            }
        }
        for (String k : map.keySet()) {
            final String v = map.get(k);
            AppConfig.putString(context, CdnConfig.prefix + k.trim().toLowerCase(), v);
        }
        app.settings.AppSettings.configureDns(context, true);
        return true;
    }

    /**
     * A list is filled only when its key exists, so an absent key leaves that field as FilmsList
     * created it. The values are stored as sets, so their original order and duplicates are not
     * kept.
     */
    public FilmsList loadFilmsList(Context context) {
        FilmsList list = new FilmsList();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref.contains("app_bfilms_kp"))
            list.kp = new ArrayList<>(pref.getStringSet("app_bfilms_kp", new HashSet<>()));
        if (pref.contains("app_bfilms_rz"))
            list.rz = new ArrayList<>(pref.getStringSet("app_bfilms_rz", new HashSet<>()));
        if (pref.contains("app_bfilms_fx"))
            list.fx = new ArrayList<>(pref.getStringSet("app_bfilms_fx", new HashSet<>()));
        return list;
    }

    /**
     * Saves the IP address when one is reported and emits the country code. A null IPInfo maps to
     * "", and the filter removes empty codes. Errors complete the stream with no items, so
     * subscribers see only non-empty codes.
     */
    public Observable<String> fetchCountryCode(Context context) {
        return new IPApi().getIpInfo(context, false)
                .map(new Function<IPApi.IPInfo, String>() {
                    @Override
                    public String apply(IPApi.IPInfo ipInfo) throws Exception {
                        if (ipInfo != null) {
                            if (!TextUtils.isEmpty(ipInfo.ip)) {
                                AppSettings.saveIpAddress(context, ipInfo.ip);
                            }
                            return ipInfo.country_code;
                        }
                        return "";
                    }
                }).filter(new Predicate<String>() {
                    @Override
                    public boolean test(String str) throws Exception {
                        return !TextUtils.isEmpty(str);
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * When an alternate config id is set, its overrides are fetched and applied to the main
     * Settings. A failed or empty override fetch falls back to the unmodified settings through
     * defaultIfEmpty. Any error in the main chain, or an empty result, ends as a single false, so
     * subscribers always get a Boolean.
     */
    public Observable<Boolean> fetchSettings(Context context) {
        return new ConfigRepository(context)
                .fetchSettings()
                .flatMap(new Function<Settings, ObservableSource<Settings>>() {
                    @Override
                    public ObservableSource<Settings> apply(final Settings settings) throws Exception {
                        if (TextUtils.isEmpty(AppBase.getAltConfigId()))
                            return Observable.just(settings);
                        return new ConfigRepository(context)
                                .fetchAltSettings(AppBase.getAltConfigId())
                                .onErrorResumeNext(Observable.empty())
                                .map(new Function<JsonObject, Settings>() {
                                    @Override
                                    public Settings apply(JsonObject overrides) throws Exception {
                                        applyOverrides(settings, overrides);
                                        return settings;
                                    }
                                })
                                .defaultIfEmpty(settings);
                    }
                })
                .map(new Function<Settings, Boolean>() {
                    @Override
                    public Boolean apply(Settings settings) {
                        if (settings != null) {
                            return applySettings(context, settings);
                        }
                        return false;
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .switchIfEmpty(Observable.just(false))
                ;
    }

    /**
     * Returns false only for null settings. Each video source is saved even when inactive. It is
     * forced inactive when minVersion is above 377, when maxVersion is positive and below 377, or
     * when it is pro-only and FeatureFlags reports no pro. For example, minVersion 380 disables a
     * source, and maxVersion 0 means no upper bound.
     */
    public boolean applySettings(Context context, Settings settings) {
        if (settings == null) return false;
        if (settings.cat != null)
            AppConfig.putString(context, "fs_app_cat", settings.cat);
        if (settings.dmp != null)
            AppConfig.putString(context, "fs_app_dmp", settings.dmp);

        if (settings.video_sources != null) {
            for (Settings.Source src : settings.video_sources) {
                boolean isActive = src.active;
                if (src.minVersion > 377) isActive = false;
                if (src.maxVersion > 0 && src.maxVersion < 377)
                    isActive = false;
                if (isActive && src.ponly
                    && !FeatureFlags.isPro(context)) {
                    isActive = false;
                }
                VideoSources.saveSourceSettings(context, src.id, isActive, src);
            }
        }
        // Every network's active state is written. A unit id is written only when non-empty, so an
        // empty remote field keeps the id stored earlier.
        if (settings.ads != null) {
            for (Settings.AdNetwork an : settings.ads) {
                boolean isActive = an.active;
                AdSlotProvider.setActive(context, 1, an.id, isActive);
                if (!TextUtils.isEmpty(an.banner))
                    AdSlotProvider.setUnitId(context, 2, an.id, an.banner);
                if (!TextUtils.isEmpty(an.interestial))
                    AdSlotProvider.setUnitId(context, 3, an.id, an.interestial);
                if (!TextUtils.isEmpty(an.vid))
                    AdSlotProvider.setUnitId(context, 7, an.id, an.vid);
                if (!TextUtils.isEmpty(an.interestial_static))
                    AdSlotProvider.setUnitId(context, 4, an.id, an.interestial_static);
            }
        }

        // Entries without an id are skipped. Both the key suffix and the URL are lower-cased. For
        // the two host lists, the new value is compared with the stored one before it is
        // overwritten, and a change enqueues SiteAvailabilityTestWorker. This is why the
        // comparison must come before putString.
        if (settings.urls != null) {
            for (Settings.Url o : settings.urls) {
                if (TextUtils.isEmpty(o.id)) continue;
                final String k = "app_url_" + o.id.toLowerCase();
                final String newUrl = o.url.toLowerCase();
                if (o.id.equalsIgnoreCase("filmix_hosts")
                        || o.id.equalsIgnoreCase("hdrezka_hosts")) {
                    final String url = AppConfig.getString(context, k, "");
                    if (!url.equalsIgnoreCase(newUrl)) {
                        SiteAvailabilityTestWorker.enqueue(context);
                    }
                }
                AppConfig.putString(context, k, newUrl);
            }
        }

        // These writes are conditional, so an empty value, or zmbpngt of zero or less, keeps what
        // was stored before.
        if (!TextUtils.isEmpty(settings.vinf))
            AppConfig.putString(context, "app_url_uinf", settings.vinf);
        if (settings.zmbpngt > 0)
            AppConfig.putInt(context, "zmbpngt", settings.zmbpngt);

        if (!TextUtils.isEmpty(settings.kdk_ajax))
            AppConfig.putString(context, "kdk_ajax", settings.kdk_ajax);
        if (!TextUtils.isEmpty(settings.kdk_hdr))
            AppConfig.putString(context, "kdk_hdr", settings.kdk_hdr);

        // Start offset for app_rest_ai below. It is the SInfo.chk result minus CheckOffsets.BASE
        // and 0x179. A negative value leaves the chosen string whole in substringFrom.
        final int ran = new SInfo().chk(context, AppDiagnostics.getAppLabel(context)) - CheckOffsets.BASE - 0x179;

        // TextUtils.isEmpty(null) is true, so both lines always store the remote priority value as
        // it is.
        AppConfig.putString(context, "ad_int_priority", TextUtils.isEmpty(null) ? settings.ad_int_priority : null);
        AppConfig.putString(context, "ad_banner_priority", TextUtils.isEmpty(null) ? settings.ad_banner_priority : null);
        AppConfig.putBoolean(context, "APP_FX_API", settings.fxvapi);
        AppConfig.putBoolean(context, "APP_FX_IMG_PXY", settings.fximgpxy2);
        AppConfig.putBoolean(context, "APP_MW_FRM", settings.mwfrm);

        // Drops the first character and Base64-decodes the rest. If decoding throws, the raw value
        // is stored instead.
        if (!TextUtils.isEmpty(settings.pope)) {
            try {
                final String s = settings.pope.substring(1);
                AppConfig.putString(context, "ALH_POPE", new String(Base64.decode(s, 0)));
            } catch (Exception e) {
                AppConfig.putString(context, "ALH_POPE", settings.pope);
            }
        }
        // From here on, writes are unconditional, so a missing remote field overwrites the earlier
        // stored value.
        AppConfig.putString(context, "BZ_POPE", TokenDecoder.decode(settings.bzpope));
        AppConfig.putBoolean(context, "APP_CDNS", settings.cusdns);
        AppConfig.putBoolean(context, "APP_DNSOHS", settings.dnsohs);
        AppConfig.putString(context, "app_def_cat", settings.def_cat);
        // Flag 4 selects ai2 and otherwise ai1. The result is trimmed by the offset computed above
        // before it is stored.
        final String rai = FlagChecker.hasFlag((byte) 4) ? settings.ai2 : settings.ai1;
        AppConfig.putString(context, "app_rest_ai", substringFrom(rai, ran));
        AppConfig.putString(context, "srv_tk_lbs", TokenDecoder.decode(settings.lbt));
        AppConfig.putString(context, "srv_tk_ust", TokenDecoder.decode(settings.ust));
        AppConfig.putString(context, "ust_cnt_url", settings.ust_cnt_url);
        AppConfig.putString(context, "srv_tk_aht", TokenDecoder.decode(settings.aht));
        AppConfig.putString(context, "srv_tk_vct", TokenDecoder.decode(settings.vct));
        AppConfig.putString(context, "srv_klk_info", TokenDecoder.decode(settings.klk));
        AppConfig.putBoolean(context, "trrenabledbydef", settings.tr_bydef_enabled);
        // The default suggestions are stored as one comma-joined string.
        AdConfig.setDefaultSuggestions(context, TextUtils.join(",", settings.def_sug));

        // Reloaded last so PosterManager reads the values just written.
        PosterManager.Companion.getInstance(context).loadSettings(context);
        return true;
    }

    /**
     * All non-null fields are written through one editor and committed with a single apply. A null
     * result or context returns false. Unlike the other fetches, errors are not caught here and
     * reach the subscriber.
     */
    public Observable<Boolean> fetchFilmsList(Context context) {
        return new ConfigRepository(context)
                .fetchFilmsList()
                .map(new Function<FilmsList, Boolean>() {
                    @Override
                    public Boolean apply(FilmsList settings) {
                        if (settings == null || context == null) return false;
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        if (settings.cd != null)
                            editor.putString("app_bfilms_info_ks", settings.cd);
                        if (settings.kp != null)
                            editor.putStringSet("app_bfilms_kp", new HashSet<>(settings.kp));
                        if (settings.rz != null)
                            editor.putStringSet("app_bfilms_rz", new HashSet<>(settings.rz));
                        if (settings.fx != null)
                            editor.putStringSet("app_bfilms_fx", new HashSet<>(settings.fx));
                        editor.apply();
                        return true;
                    }
                });
    }

    /**
     * CdnConfig is cleared before the map is checked, so a null map leaves it cleared and returns
     * false without touching the stored preferences. Errors or an empty fetch end as a single
     * false.
     */
    public Observable<Boolean> fetchConfigMap(Context context) {
        return new ConfigRepository(context)
                .fetchCdns()
                .map(new Function<Map<String, String>, Boolean>() {
                    @Override
                    public Boolean apply(Map<String, String> map) throws Exception {
                        CdnConfig.clear();
                        return map != null ? replaceRemoteConfig(context, map) : false;
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .switchIfEmpty(Observable.just(false))
                ;
    }



}
