package com.minovex.fs.sources;

import java.util.Comparator;

/**
 * Orders source ids by their priority, the highest ranked (lowest number) first.
 */
public class SourceComparator implements Comparator<Integer> {
    @Override
    public int compare(Integer o1, Integer o2) {
        return Integer.compare(VideoSources.getPriority(o1), VideoSources.getPriority(o2));
    }
}
