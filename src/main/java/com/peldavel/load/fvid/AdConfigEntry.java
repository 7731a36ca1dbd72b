package com.peldavel.load.fvid;

/**
 * One entry of the video ad config: where the ad comes from (url, network type) and the filters
 * and priorities AdConfigParser applies.
 */
public class AdConfigEntry {
    public int type;
    public String url;
    public boolean offline;
    public int priority;
    public int slotPriority;
    public String slotPriorityList;
    public String slotId;
    public String tvFilter;
    public String countryFilter;
    public String countryListFilter;
    public boolean exclusive;
}
