/*
 * Turns a config string into AdConfigEntry objects, keeps those that fit this device, country and
 * slot, may append a fallback entry, and sorts them by ascending priority. Callers set the filters
 * through the setters before parseEntries. country must be non-null when any entry has a csp
 * value, since that path calls country.equalsIgnoreCase. recentShow, when less than four hours
 * old, lets entries of the recently shown type sort by slotPriority instead of priority. Ties keep
 * a random order from the shuffle before the stable sort.
 */
package com.peldavel.load.fvid;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class AdConfigParser {

    private final String config;

    /**
     * Compared case-insensitively against entry country filters.
     */
    private String country;

    private boolean tv;

    /**
     * When true, entries without a positive slot id are rejected.
     */
    private boolean strictSlot;
    /**
     * Read as {type, timestamp in epoch seconds}; any other length is ignored.
     */
    private int[] recentShow;
    /**
     * With the default 0, every entry carrying a positive slot id is rejected by matches.
     */
    private int slotFilter = 0;
    /**
     * Source of the fallback entry appended by parseEntries; empty or "0" adds none.
     */
    private String slotId;

    public AdConfigParser(String config) {
        this.config = config;
    }

    /**
     * tvFilter "TV" needs tv mode and "!TV" needs non-tv mode; other values do not filter. A
     * country list (cs) takes precedence over a single country (c).
     */
    private boolean matches(AdConfigEntry entry) {
        if (entry == null || TextUtils.isEmpty(entry.url)) {
            return false;
        }
        if (!TextUtils.isEmpty(entry.tvFilter)) {
            if (entry.tvFilter.equalsIgnoreCase("TV") && !this.tv) {
                return false;
            }

            if (entry.tvFilter.equalsIgnoreCase("!TV") && this.tv) {
                return false;
            }
        }

        if (!TextUtils.isEmpty(entry.countryListFilter)) {
            // Example "!ru_by": country "ru" is in the list with not true, so it is rejected;
            // country "de" is not in it and passes.
            boolean not = entry.countryListFilter.startsWith("!");
            String list = entry.countryListFilter;
            if (not) {
                list = list.substring(1);
            }

            String[] cc = list.split("_");
            boolean in = false;
            for (String s : cc) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                if (s.equalsIgnoreCase(country)) {
                    in = true;
                    break;
                }
            }

            if (not == in) {
                return false;
            }
        } else if (!TextUtils.isEmpty(entry.countryFilter)) {
            boolean not = entry.countryFilter.startsWith("!");
            String filteredCountry = entry.countryFilter;
            if (not) {
                filteredCountry = filteredCountry.substring(1);
            }

            // Example "!ua": country "ua" matches, true equals not, so it is rejected; country
            // "de" gives false, which differs from not, so it passes.
            if (filteredCountry.equalsIgnoreCase(country) == not) {
                return false;
            }
        }

        int slot = 0;
        // A missing or non-numeric slot id counts as 0, meaning no slot.
        if (!TextUtils.isEmpty(entry.slotId) && TextUtils.isDigitsOnly(entry.slotId)) {
            slot = Integer.parseInt(entry.slotId);
        }

        // A positive slot must equal slotFilter; slotless entries pass unless strictSlot is set.
        if (slot > 0) {
            if (this.slotFilter != slot) {
                return false;
            }
        } else {
            if (this.strictSlot) {
                return false;
            }
        }

        return true;
    }

    public List<AdConfigEntry> parseEntries() {

        List<AdConfigEntry> result = new ArrayList<>();
        if (!TextUtils.isEmpty(this.config)) {
            // Entries are separated by '|', each entry holds comma-separated key:value pairs
            String[] items = this.config.split("\\|");
            for (String item : items) {
                AdConfigEntry entry = new AdConfigEntry();
                String[] params = item.trim().split(",");
                for (String s : params) {
                    int index = s.indexOf(":");
                    // index > 0 skips pairs without a colon and pairs with an empty key.
                    if (index > 0) {
                        String key = s.substring(0, index);
                        if (TextUtils.isEmpty(key) || s.length() <= index + 1) {
                            continue;
                        }

                        index++;
                        String value = s.substring(index);
                        if (TextUtils.isEmpty(value)) {
                            continue;
                        }

                        // Unknown keys are ignored, and a repeated key overwrites the earlier
                        // value.
                        switch (key) {
                            case "d":
                                entry.tvFilter = value;
                                break;

                            case "c":
                                entry.countryFilter = value;
                                break;
                            case "p":
                                // Non-digit priority values leave the entry's default priority in
                                // place.
                                if (TextUtils.isDigitsOnly(value)) {
                                    entry.priority = Integer.parseInt(value);
                                }
                                break;
                            case "x":
                                entry.exclusive = "1".equalsIgnoreCase(value);
                                break;
                            case "cs":
                                entry.countryListFilter = value;
                                break;

                            case "sp":
                                if (TextUtils.isDigitsOnly(value)) {
                                    entry.slotPriority = Integer.parseInt(value);
                                }
                                break;
                            case "csp":
                                entry.slotPriorityList = value;
                                break;

                            case "id":
                                if (TextUtils.isDigitsOnly(value)) {
                                    entry.type = Integer.parseInt(value);
                                }
                                break;

                            case "u":
                                entry.url = value;
                                break;
                            case "s":
                                entry.slotId = value;
                                break;
                        }
                    }
                }

                // Format: [!]priority_country_country...; overrides the priority for (or except) the listed countries
                if (!TextUtils.isEmpty(entry.slotPriorityList)) {

                    // Example "5_ru_by" with country "by" sets priority 5; "!5_ru" sets 5 for any
                    // country except "ru". At least one country must follow the number.
                    boolean not = entry.slotPriorityList.startsWith("!");
                    if (not) {
                        entry.slotPriorityList = entry.slotPriorityList.substring(1);
                    }

                    String[] def = entry.slotPriorityList.split("_");
                    if (def.length > 1) {
                        String p = def[0];
                        if (!TextUtils.isEmpty(p) && TextUtils.isDigitsOnly(p)) {
                            boolean c = false;
                            for (int i = 1; i < def.length; i++) {
                                if (country.equalsIgnoreCase(def[i])) {
                                    c = true;
                                    break;
                                }
                            }

                            if (not != c) {
                                entry.priority = Integer.parseInt(p);
                            }
                        }
                    }
                }

                // Filtering runs after the csp override, which changes only priority.
                if (matches(entry)) {
                    result.add(entry);
                }
            }

            // Added only when the config string is non-empty; the entry does not go through
            // matches. Its type 17 is mapped to "trg" by NetworkNames.
            if (!TextUtils.isEmpty(this.slotId) && !"0".equalsIgnoreCase(this.slotId) && !"ua".equalsIgnoreCase(country)) {
                AdConfigEntry last = new AdConfigEntry();

                last.countryFilter = "!ua";
                last.type = 17;
                last.priority = 79;
                last.url = "https://target.my.com/vad?slot=" + this.slotId;
                result.add(last);
            }
        }

        // The recent-show override expires after four hours
        if (this.recentShow != null && this.recentShow.length == 2) {
            // Example: a timestamp an hour old gives delta 3,600,000 ms and is kept; a future
            // timestamp gives delta ≤ 0 and is cleared.
            long delta = System.currentTimeMillis() - (this.recentShow[1] * 1000L);
            if (!(delta > 0 && delta <= 14400000L)) {
                // Cleared on the field itself, so later parseEntries calls also skip the override
                // until setRecentShow is called again.
                this.recentShow = null;
            }
        }

        final Random random = new Random();
        Collections.shuffle(result, random);
        Collections.sort(result, new Comparator<AdConfigEntry>() {
            @Override
            public int compare(AdConfigEntry a, AdConfigEntry b) {

                int first = a.priority;
                int second = b.priority;

                // Example: an entry with priority 10 and slotPriority 90 whose type equals
                // recentShow[0] sorts as 90, moving it behind entries ranked between them.
                if (recentShow != null && recentShow.length == 2) {
                    if (a.type == recentShow[0] && a.slotPriority > 0) {
                        first = a.slotPriority;
                    }
                    if (b.type == recentShow[0] && b.slotPriority > 0) {
                        second = b.slotPriority;
                    }
                }

                int result;
                // Ascending: the lowest priority value comes first in the result.
                if (first < second) {
                    result = -1;
                } else if (first == second) {
                    result = 0;
                } else {
                    result = 1;
                }

                if (result == 0) {
                    // The list is shuffled before sorting and the sort is stable, so tied entries
                    // keep a random order.
                    return 0;
                }

                return result;
            }

        });

        return result;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRecentShow(int[] recentShow) {
        this.recentShow = recentShow;
    }

    public void setStrictSlot(boolean strictSlot) {
        this.strictSlot = strictSlot;
    }

    public void setTv(boolean tv) {
        this.tv = tv;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setSlotFilter(int slotId) {
        this.slotFilter = slotId;
    }
}
