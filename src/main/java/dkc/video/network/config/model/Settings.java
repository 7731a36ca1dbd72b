/*
 * Carries the settings document returned by Api.settings. The fields are public and mutable, with
 * nested arrays of link entries, ad network entries and video source entries. It has no logic:
 * callers read the fields directly, and Serializable lets the whole tree be stored or passed as
 * one object.
 */
package dkc.video.network.config.model;

import java.io.Serializable;

/**
 * No field has an initializer, so any field the deserializer leaves unset reads as null, false or
 * 0.
 */
public class Settings implements Serializable {
    public String[] def_sug;
    public String ai1;
    public String ai2;
    public String ad_banner_priority;
    public String ad_int_priority;
    public int zmbpngt;
    public boolean fxvapi;
    public boolean cusdns;
    public boolean mwfrm;
    public boolean fximgpxy2;
    public boolean dnsohs;
    public String ust;
    public String vdh;
    public String vdt;
    public String lbt;
    public String aht;
    public String kdk_ajax;
    public String cat;
    public String dmp;
    public String klk;
    public String bzpope;
    public String pope;
    public String kdk_hdr;
    public String vinf;
    public String vct;
    public String def_cat;
    public String ust_cnt_url;
    public boolean tr_bydef_enabled;
    /**
     * A null array, rather than an empty one, is possible when the key is absent.
     */
    public Source[] video_sources;
    public AdNetwork[] ads;
    public Url[] urls;

    /**
     * A link entry with an id, a target url and a display title.
     */
    public static class Url implements Serializable {
        public String id;
        public String url;
        public String title;
    }

    /**
     * Per-network ad entry with an active flag and one string for each ad format.
     */
    public static class AdNetwork implements Serializable {
        public String id;
        public boolean active;
        public String banner;
        public String interestial;
        public String vid;
        public String interestial_static;
    }

    /**
     * Video source entry whose active flag, version bounds and priority are plain values, and
     * whose interpretation is left to the readers.
     */
    public static class Source implements Serializable {
        public String id;
        public boolean active;
        public String plc;
        public String sep;
        public String sk;
        public boolean wpxy;
        public boolean agpxy;
        public boolean ponly;
        public int azpxy;
        public int minVersion;
        public int maxVersion;
        public int priority;

    }
}
