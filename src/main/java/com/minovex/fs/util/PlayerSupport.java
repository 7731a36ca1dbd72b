package com.minovex.fs.util;

import android.content.Context;

import dkc.video.players.external.ExternalPlayer;

/**
 * Player ids supported on the current device.
 */
public abstract class PlayerSupport {

    private static int[] supportedIds;

    public static boolean isPlayerSupported(Context context) {
        int currentId = ExternalPlayer.getDefaultPlayerId(context);
        int[] supported = getSupportedPlayerIds(context);
        for (int id : supported) {
            if (id == currentId)
                return true;
        }
        return false;
    }

    /**
     * True when no dedicated player class exists for the chosen player id, so the generic player
     * (the system's default handler) plays.
     */
    public static boolean usesDefaultPlayer(Context context) {
        return ExternalPlayer.createPlayer(ExternalPlayer.getDefaultPlayerId(context), context) == null;
    }

    /**
     * Supported player ids, computed once and cached.
     *
     * @param context
     * @return All supported players
     */
    public static int[] getSupportedPlayerIds(Context context) {
        // Computed on the first call and never reset, so a later change to manufacturer is not
        // seen. Devices matching "inext" (case-insensitive) get two extra ids in front.
        if (supportedIds == null) {
            boolean isNext = "inext".equalsIgnoreCase(DeviceUtils.manufacturer);
            if (isNext){
                supportedIds = new int[]{411, 477, 111, 222
                                            , 901
                };
            } else {
                supportedIds = new int[]{111, 222
                                            , 901
                        };
            }
        }
        return supportedIds;
    }


    /**
     * An instance method, unlike the rest. It builds a new, uncached array on every call, and its
     * lists differ from getSupportedPlayerIds.
     */
    public int[] getOtherSupportedIds(Context context){
        boolean isNext = "inext".equalsIgnoreCase(DeviceUtils.manufacturer);
        return isNext
                ? new int[]{411, 477, 901}
                : new int[]{
                111, 222
                , 901
                , 466
                , 455
                , 411
        };
    }

}
