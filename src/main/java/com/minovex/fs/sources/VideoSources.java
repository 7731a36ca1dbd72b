/*
 * Keeps the catalog of numbered video and torrent sources and answers questions about them from
 * AppConfig values: whether a source is active or enabled, its priority, display name, preference
 * key and proxy mode. saveSourceSettings maps a source name from a remote Settings.Source to its
 * id and writes SRC_ACTIVE_, SRC_PRIORITY_ and proxy keys, which isSourceActive, loadPriorities
 * and the proxy methods read back. Priorities live in a static SparseIntArray shared by all
 * callers and filled by loadPriorities or setPriority; until either runs, getPriority returns 100
 * for every id except 90. getEnabledSources takes the ids sorted by SourceComparator and keeps
 * those passing both the active check and the preference check.
 */
package com.minovex.fs.sources;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.minovex.fs.film.FilmixSource;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.PlayerSupport;

import com.peldavel.conf.AppConfig;

import app.ui.FlagChecker;

import dkc.video.network.config.model.Settings;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VideoSources {

    /**
     * Static map from source id to priority; ids never put here read as 100 through getPriority.
     */
    private static SparseIntArray priorities = new SparseIntArray();
    
    /**
     * Torrent ids are not part of getAllSourceIds, but loadPriorities still loads their
     * priorities.
     */
    private static Integer[] torrentSourceIds = {31, 34, 36, 35, 33, 32, 37, 38, 41, 39};

    /**
     * Main and secondary ids together form getAllSourceIds; every one of them has a key in
     * getVideoPrefKey.
     */
    private static Integer[] mainSourceIds = {22, 19, 27, 42, 29, 28, 64, 20, 23, 21, 43, 10, 4, 63, 44};

    /**
     * Includes 6 and 40, the two ids TrailerLoader checks with isSourceActive before its lookups.
     */
    private static Integer[] secondarySourceIds = {6, 17, 26, 62, 13, 40, 25, 11};
    
	/**
	 * Built on the first getAllSourceIds call and then handed out as the same list each time; it
	 * is sorted only once, when built.
	 */
	private static List<Integer> allSourceIds = null;

    public static Integer getDefaultSourceId(Context context) {
        // Off unless enable_default_video_source is true, in which case the result is 0. A missing
        // default_video_source reads as "0" and returns 0, so the fallback to 6, then 20, applies
        // only to an empty or non-digit value; a value of "20" returns 20.
        if (AppConfig.getBoolean(context, "enable_default_video_source", Boolean.FALSE)) {
            String source = AppConfig.getString(context, "default_video_source", "0");
            if (!TextUtils.isEmpty(source) && TextUtils.isDigitsOnly(source)) {
                return Integer.parseInt(source);
            } else if (isSourceActive(context, 6)) {
                return 6;
            } else if (isSourceActive(context, 20)) {
                return 20;
            }
        }
        return 0;
    }

    public static List<Integer> getEnabledSources(Context context) {
        // Copied because getAllSourceIds returns the shared cached list, which the removals below
        // must not change.
        List<Integer> sources = new ArrayList<>(VideoSources.getAllSourceIds());
        Collections.sort(sources, new SourceComparator());
        for (int i = 0; i < sources.size(); i++) {
            if (!VideoSources.isSourceActive(context, sources.get(i))
                    || !isVideoSourceEnabled(context, sources.get(i))) {
                // After removing index i the next element shifts into i, so i is stepped back to
                // recheck that slot; without it the element after each removed one would be
                // skipped.
                sources.remove(i);
                i--;
            }
        }
        return sources;
    }

	public static Integer[] getMainSourceIds() {
		return mainSourceIds;
	}

    public static Integer[] getSecondarySourceIds() {
        return secondarySourceIds;
    }

	public static int getPriority(int sourceId) {
        // Source 90, which TrailerLoader gives to youtube links, always ranks 0 ahead of any
        // configured priority; other ids fall back to 100 when unset.
        if (sourceId == 90) return 0;
		return priorities.get(sourceId, 100);
	}
	
	public static String getTranslationTitle(Context context, SeasonTranslation translation) {
        String title = getSourceName(context, translation.getSourceId());
		// The info source is appended in parentheses only when it is set and differs, e.g. source
		// 20 with info source 40 gives "hdvbalancer (rezka)".
		if (translation.getSourceInfoId() > 0 && translation.getSourceInfoId() != translation.getSourceId()) {
			title = String.format("%s (%s)", title, getSourceName(context, translation.getSourceInfoId()));
		}
		return title;
	}
    
	public static String getVideoTitle(Context context, Video video) {
        String title = getSourceName(context, video.getSourceId());
		// Same rule as getTranslationTitle, applied to Video.getInfoSourceId.
		if (video.getInfoSourceId() > 0 && video.getInfoSourceId() != video.getSourceId()) {
			title = String.format("%s (%s)", title, getSourceName(context, video.getInfoSourceId()));	
		}
		return title;
	}

    public static Integer[] getTorrentSourceIds() {
        return torrentSourceIds;
    }

	public static List<Integer> getAllSourceIds() {
		if (allSourceIds == null) {
			allSourceIds = new ArrayList<>();
			allSourceIds.addAll(Arrays.asList(mainSourceIds));
			allSourceIds.addAll(Arrays.asList(secondarySourceIds));
			Collections.sort(allSourceIds, new SourceComparator());
		}
		return allSourceIds;
	}

    /**
     * Reads SRC_PRIORITY_<id> for torrent ids and for all main and secondary ids, defaulting to
     * 100; a stored SRC_PRIORITY_6 of 30 makes getPriority(6) return 30. Entries are overwritten,
     * never removed.
     */
    public static synchronized void loadPriorities(Context context) {
        for (Integer sourceId : getTorrentSourceIds()) {
            // The id arrays are Integer[], so null entries are skipped here rather than unboxed.
            if (sourceId != null)
                priorities.put(sourceId, AppConfig.getInt(context, "SRC_PRIORITY_" + Integer.toString(sourceId), 100));
        }
        for (Integer sourceId : getAllSourceIds()) {
            if (sourceId != null)
                priorities.put(sourceId, AppConfig.getInt(context, "SRC_PRIORITY_" + Integer.toString(sourceId), 100));
        }
    }

    public static boolean isSourceActive(Context context, int sourceId) {
        // A null context or an id of zero or less counts as inactive; otherwise a source is active
        // unless SRC_ACTIVE_<id> was stored false.
        if (context != null && sourceId > 0) {
            return AppConfig.getBoolean(context, "SRC_ACTIVE_" + Integer.toString(sourceId), Boolean.TRUE);
        }
        return false;
    }

	public static boolean isTorrentSourceEnabled(Context context, int sourceId) {
		String prefKey = getTorrentPrefKey(sourceId);
		// The listed ids start disabled until a preference says otherwise; every other id with a
		// key starts enabled.
		boolean defaultState = !(sourceId == 33
				|| sourceId == 38
				|| sourceId == 37
				|| sourceId == 3508
				|| sourceId == 34
				|| sourceId == 35);
		// Ids without a preference key, such as 3502, are never reported enabled here.
		if (!TextUtils.isEmpty(prefKey)) {
			return isSourceEnabledByPref(context, sourceId, prefKey, defaultState);
		}
		return false;
	}

	public static boolean isVideoSourceEnabled(Context context, int sourceId) {
		String prefKey = getVideoPrefKey(sourceId);
		// The listed video ids start disabled until a preference says otherwise.
		boolean defaultState = !(sourceId == 25
				|| sourceId == 26
				|| sourceId == 62
				|| sourceId == 63
				|| sourceId == 29
				|| sourceId == 13);
		// Ids 11 and 27 also default to off when PlayerSupport reports no supported player, though
		// a stored preference still overrides this default.
		if ((sourceId == 11 || sourceId == 27)
                && !PlayerSupport.isPlayerSupported(context)) {
			defaultState = false;
		}
		if (!TextUtils.isEmpty(prefKey)) {
			return isSourceEnabledByPref(context, sourceId, prefKey, defaultState);
		}
		return false;
	}

    public static boolean isSourceEnabledByPref(Context context, int sourceId, String prefKey, boolean defaultState) {
        // The active flag from remote settings comes first: an inactive source is disabled
        // whatever its preference key holds.
        if (!isSourceActive(context, sourceId)) return false;
        return AppConfig.getBoolean(context, prefKey, defaultState);
    }

    public static boolean needsUrlResolve(int sourceId) {
        // True for exactly 15, 40 and 61; every other id returns false.
        return sourceId == 15
                || sourceId == 40
                || sourceId == 61;
    }

    public static boolean usesProxy(Context context, int sourceId) {
        // SRC_USE_AZPROXY_<id> holds 0, 1 or 2 as written by saveSourceSettings; both 1 and 2
        // count here, and any other stored value counts as no proxy.
        int useProxy = AppConfig.getInt(context, "SRC_USE_AZPROXY_" + Integer.toString(sourceId), 0);
        return useProxy == 1 || useProxy == 2;
    }

	// 0 = no, 1 = conditional, 2 = yes
    public static boolean usesWifiProxy(Context context, int sourceId) {
        int useProxy = AppConfig.getInt(context, "SRC_USE_AZPROXY_" + Integer.toString(sourceId), 0);
        // The conditional mode defers to AppSettings.isAntizapretProxyEnabled, so the same source
        // can switch between using and not using the proxy as that setting changes.
        if (useProxy == 1) return AppSettings.isAntizapretProxyEnabled(context);
        return useProxy == 2;
    }

	private static void setPriority(Context context, int sourceId, int priority) {
        // Filmix profile owners get a raised priority, premium ones the top one
        if (FilmixSource.hasProfile(context) && sourceId == 6) {
            if (FilmixSource.isPremium(context)) {
                priority = 1;
            } else if (priority > 51) {
                priority -= 50;
            }
        }
        // With flag 4 set, sources 20 and 29 get the same minus-50 step, e.g. 60 becomes 10.
        if (FlagChecker.isFlagSet((byte) 4)
                && (sourceId == 20 || sourceId == 29)
                && priority > 51) {
            priority -= 50;
        }
		// Stored in AppConfig and in the in-memory map together, so getPriority sees the value at
		// once and loadPriorities restores it later.
		AppConfig.putInt(context, "SRC_PRIORITY_" + Integer.toString(sourceId), priority);
        priorities.put(sourceId, priority);
	}


    public static void saveSourceSettings(Context context, String sourceName, boolean active, final Settings.Source source) {
        // A null context or empty name returns without writing; an unmatched name leaves sourceId
        // at 0, so nothing is stored either.
        if (context == null || TextUtils.isEmpty(sourceName)) return;

        int sourceId = 0;

        // Names match case-insensitively; some names map to ids such as 3502 to 3510 that
        // getAllSourceIds does not contain, so those ids get settings but are never listed by
        // getEnabledSources.
        if ("FILMIX".equalsIgnoreCase(sourceName)) {
            sourceId = 6;
        } else if ("ZONA".equalsIgnoreCase(sourceName)) {
            sourceId = 4;
        } else if ("UACLUB".equalsIgnoreCase(sourceName)) {
            sourceId = 26;
        } else if ("TORTUGA".equalsIgnoreCase(sourceName)) {
            sourceId = 62;
        } else if ("LOOKBASE".equalsIgnoreCase(sourceName)) {
            sourceId = 64;
        } else if ("ASHDI".equalsIgnoreCase(sourceName)) {
            sourceId = 63;
        } else if ("VIDEOFRAME".equalsIgnoreCase(sourceName)) {
            sourceId = 10;
        } else if ("KODIK".equalsIgnoreCase(sourceName)) {
            sourceId = 19;
        } else if ("HDVBL".equalsIgnoreCase(sourceName)) {
            sourceId = 20;
        } else if ("BAZON".equalsIgnoreCase(sourceName)) {
            sourceId = 27;
        } else if ("NAMBA".equalsIgnoreCase(sourceName)) {
            sourceId = 43;
        } else if ("CDNMOVIES".equalsIgnoreCase(sourceName)) {
            sourceId = 42;
        } else if ("ALLOHA".equalsIgnoreCase(sourceName)) {
            sourceId = 29;
        } else if ("USTORE".equalsIgnoreCase(sourceName)) {
            sourceId = 28;
        } else if ("ZOMBIE".equalsIgnoreCase(sourceName)) {
            sourceId = 21;
        } else if ("VIDEOCDN".equalsIgnoreCase(sourceName)) {
            sourceId = 23;
        } else if ("HDREZKA".equalsIgnoreCase(sourceName)) {
            sourceId = 40;
        } else if ("EMULE".equalsIgnoreCase(sourceName)) {
            sourceId = 22;
        } else if ("FILMOZAVR".equalsIgnoreCase(sourceName)) {
            sourceId = 44;
        } else if ("KINOLIVE".equalsIgnoreCase(sourceName)) {
            sourceId = 11;
        } else if ("BIGFILM".equalsIgnoreCase(sourceName)) {
            sourceId = 13;
        } else if ("RUTOR".equalsIgnoreCase(sourceName)) {
            sourceId = 31;
        } else if ("SEASONWAR".equalsIgnoreCase(sourceName)) {
            sourceId = 17;
        } else if ("FASTTORRENT".equalsIgnoreCase(sourceName)) {
            sourceId = 32;
        } else if ("RARBG".equalsIgnoreCase(sourceName)) {
            sourceId = 37;
        } else if ("TLOOK".equalsIgnoreCase(sourceName)) {
            sourceId = 39;
        } else if ("YTS".equalsIgnoreCase(sourceName)) {
            sourceId = 38;
        } else if ("HURTOM".equalsIgnoreCase(sourceName)) {
            sourceId = 33;
        } else if ("SIMPSONSUA".equalsIgnoreCase(sourceName)) {
            sourceId = 25;
        } else if ("TPRUTOR".equalsIgnoreCase(sourceName)) {
            sourceId = 3502;
        } else if ("TPNMCLUB".equalsIgnoreCase(sourceName)) {
            sourceId = 3504;
        } else if ("TPRUTRACKER".equalsIgnoreCase(sourceName)) {
            sourceId = 3506;
        } else if ("TPPIRATEBAY".equalsIgnoreCase(sourceName)) {
            sourceId = 3508;
        } else if ("TPUNDERVERSE".equalsIgnoreCase(sourceName)) {
            sourceId = 3509;
        } else if ("TPKINOZAL".equalsIgnoreCase(sourceName)) {
            sourceId = 3510;

        } else if ("TFILMIX".equalsIgnoreCase(sourceName)) {
            sourceId = 36;
        } else if ("YOHOHO".equalsIgnoreCase(sourceName)) {
            sourceId = 34;
        } else if ("TPARSER".equalsIgnoreCase(sourceName)) {
            sourceId = 35;
        } else if ("KINOZAL".equalsIgnoreCase(sourceName)) {
            sourceId = 41;
        }

        if (sourceId > 0) {
            // A priority of 0 or less keeps whatever priority was stored before; the active flag
            // and the three proxy values are written on every call.
            if (source.priority > 0) {
                setPriority(context, sourceId, source.priority);
            }
            AppConfig.putBoolean(context, "SRC_ACTIVE_" + Integer.toString(sourceId), active);
            AppConfig.putBoolean(context, "SRC_USE_WPROXY_" + Integer.toString(sourceId), source.wpxy);
            // 0 = no, 1 = conditional, 2 = yes
            AppConfig.putInt(context, "SRC_USE_AZPROXY_" + Integer.toString(sourceId), source.azpxy);
            AppConfig.putBoolean(context, "SRC_USE_AGPROXY_" + Integer.toString(sourceId), source.agpxy);
            // Each string field is written only when non-empty, so an empty value leaves any
            // earlier stored value in place.
            if (!TextUtils.isEmpty(source.plc)) {
                AppConfig.putString(context, "SRC_PLC_" + Integer.toString(sourceId), TextUtils.isEmpty(source.plc) ? "" : source.plc);
            }
            if (!TextUtils.isEmpty(source.sep)) {
                AppConfig.putString(context, "SRC_SEP_" + Integer.toString(sourceId), TextUtils.isEmpty(source.sep) ? "" : source.sep);
            }
            if (!TextUtils.isEmpty(source.sk)) {
                AppConfig.putString(context, "SRC_SK_" + Integer.toString(sourceId), TextUtils.isEmpty(source.sk) ? "" : source.sk);
            }
        }
    }

    public static String getSourceName(Context context, int sourceId) {

		// Maps an id to a fixed lowercase display name; 6 and 36 share one name, ids 3902 to 3915
		// and 3502 to 3511 get compound names with a tracker in parentheses, and any unlisted id
		// gives an empty string.
		if (sourceId == 40) {
            return "rezka";
        } else if (sourceId == 61) {
            return "getvi";
        } else if (sourceId == 65) {
            return "proton";
        } else if (sourceId == 62) {
            return "tortuga";
        } else if (sourceId == 64) {
            return "lookbase";
        } else if (sourceId == 63) {
            return "ashdi";
        } else if (sourceId == 15) {
            return "kp";
        } else if (sourceId == 19) {
            return "kodik";
		} else if (sourceId == 20) {
			return "hdvbalancer";
		} else if (sourceId == 27) {
			return "bazon";
		} else if (sourceId == 42) {
			return "cdnmovies";
		} else if (sourceId == 43) {
			return "namba";
		} else if (sourceId == 28) {
			return "ustore";
		} else if (sourceId == 29) {
			return "alloha";
		} else if (sourceId == 21) {
			return "zombie";
		} else if (sourceId == 23) {
			return "videocdn";
		} else if (sourceId == 22) {
			return "emule";
		} else if (sourceId == 44) {
			return "filmozavr";
		} else if (sourceId == 90) {
            return "youtube";
        } else if (sourceId == 11) {
            return "kinolive";
        } else if (sourceId == 13) {
            return "bigfilm";
        } else if (sourceId == 10) {
            return "videoframe";
        } else if (sourceId == 26) {
            return "uakinoclub";
        } else if (sourceId == 25) {
            return "simpsonsua";
        } else if (sourceId == 6 || sourceId == 36) {
            return "filmix";
		} else if (sourceId == 17) {
			return "seasonvar";
		} else if (sourceId == 53) {
			return "imdb";
        } else if (sourceId == 54) {
            return "kinorium";
        } else if (sourceId == 4) {
            return "zona";
        } else if (sourceId == 31) {
            return "rutor";
        } else if (sourceId == 33) {
            return "toloka";
        } else if (sourceId == 32) {
            return "fast-torrent";
        } else if (sourceId == 37) {
            return "rarbg";
        } else if (sourceId == 38) {
            return "yts";
        } else if (sourceId == 41) {
            return "kinozal";
        } else if (sourceId == 39) {
            return "torlook";
        } else if (sourceId == 3906) {
            return "torlook (rutracker)";
        } else if (sourceId == 3908) {
            return "torlook (toloka)";
        } else if (sourceId == 3902) {
            return "torlook (rutor)";
        } else if (sourceId == 3904) {
            return "torlook (nnm-club)";
        } else if (sourceId == 3909) {
            return "torlook (underverse)";
        } else if (sourceId == 3910) {
            return "torlook (kinozal)";
        } else if (sourceId == 3911) {
            return "torlook (torrent.by)";
        } else if (sourceId == 3912) {
            return "torlook (1337x)";
        } else if (sourceId == 3913) {
            return "torlook (piratebay)";
        } else if (sourceId == 3914) {
            return "torlook (katcr)";
        } else if (sourceId == 3915) {
            return "torlook (rarbg)";

        } else if (sourceId == 3506) {
            return "tparser (rutracker)";
        } else if (sourceId == 3508) {
            return "tparser (piratebay)";
        } else if (sourceId == 3502) {
            return "tparser (rutor)";
        } else if (sourceId == 3504) {
            return "tparser (nnm-club)";
        } else if (sourceId == 3511) {
            return "tparser (torrent.by)";
        } else if (sourceId == 3509) {
            return "tparser (underverse)";
        } else if (sourceId == 3510) {
            return "tparser (kinozal)";

        } else if (sourceId == 34) {
            return "yohoho";
        } else if (sourceId == 35) {
            return "tparser";
        } else if (sourceId == 7) {
            return "fx2";
        } else if (sourceId == 91) {
            return "netflix";
        } else if (sourceId == 92) {
            return "google play";
        } else if (sourceId == 93) {
            return "megogo";
        } else if (sourceId == 94) {
            return "sweet.tv";
        }

		return "";
    }
	
	public static String getTorrentPrefKey(int sourceId) {
		// Only these ten torrent ids have a preference key; null for any other id makes
		// isTorrentSourceEnabled return false.
		switch (sourceId) {
		case 31:
			return "enable_rutor_video";
		case 33:
			return "enable_hurtom_torr";
		case 32:
			return "enable_fast_torr";
		case 38:
			return "enable_yts_torr";
		case 37:
			return "enable_rarbg_torr";
		case 41:
			return "enable_kinozal_torr";
		case 39:
            return "enable_tlook_torr";
		case 36:
			return "enable_filmix_torr";
        case 34:
            return "enable_yohoho_torr";
        case 35:
            return "enable_tparser_torr";
		}
		return null;
	}

	public static String getVideoPrefKey(int sourceId) {
        // Every id in getAllSourceIds has a key here; null for any other id, such as 90 or a
        // torrent id, makes isVideoSourceEnabled return false.
        switch (sourceId) {
            case 20:
                return "enable_hdvbl_video";
            case 27:
                return "enable_bazon_video";
            case 29:
                return "enable_alloha_video";
            case 21:
                return "enable_zombie_video";
            case 23:
                return "enable_vcdn_video";
            case 43:
                return "enable_namba_video";
            case 42:
                return "enable_cdnmovies_video";
            case 28:
                return "enable_ustore_video";
            case 44:
                return "enable_filmozavr_video";
            case 22:
                return "enable_emule_video";
            case 17:
                return "enable_seasonvar_video";
            case 40:
                return "enable_rezka_video";
            case 11:
                return "enable_kinolive_video";
            case 13:
                return "enable_bigfilm_video";
            case 6:
                return "enable_filmix_video";
            case 4:
                return "enable_zona_video";
            case 10:
                return "enable_videoframe_video";
            case 25:
                return "enable_simpsonsua_video";
            case 26:
                return "enable_uaclub_video";
            case 19:
                return "enable_kodik_video";
            case 64:
                return "enable_lookbase_video";
            case 62:
                return "enable_tortuga_video";
            case 63:
                return "enable_ashdi_video";
        }
		return null;
	}

}
