/*
 * Maps numeric network ids to the short names sent as the "net" parameter by AnalyticsEvents. Ids
 * without a name, such as 1, 2 or 5, return an empty string, which AnalyticsEvents replaces with
 * the number itself.
 */
package com.peldavel.load.fvid;

public class NetworkNames {

    /**
     * Example: 17 gives "trg"; 5 matches no branch and falls through to the empty string.
     */
    public static String networkName(int id) {
        if (id == 0) {
            return "mxtraf";
        } else if (id == 7) {
            return "fx";
        } else if (id == 13) {
            return "bz";
        } else if (id == 17) {
            return "trg";
        } else if (id == 18) {
            return "buz";
        } else if (id == 12) {
            return "vad";
        } else if (id == 6) {
            return "bet";
        } else if (id == 4) {
            return "gn";
        } else if (id == 3) {
            return "stv";
        } else if (id == 8) {
            return "aw";
        } else if (id == 9) {
            return "hdvbl";
        } else if (id == 11) {
            return "vcdn";
        } else if (id == 21) {
            return "mrp";
        } else if (id == 10) {
            return "zmb";
        } else if (id == 14) {
            return "ust";
        } else if (id == 15) {
            return "alh";
        } else if (id == 16) {
            return "ttg";
        } else if (id == 19) {
            return "fz";
        } else if (id == 20) {
            return "fc";
        }

        return "";
    }
}
