/*
 * Filters cache items by a threshold. b() stores the threshold and list and returns this so a()
 * can be chained. a() sorts that list in place by b(), ascending, and keeps the items whose b() is
 * above the threshold.
 */
package io.rx_cache2.o.z;

import io.rx_cache2.k_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

final class f {
    private int a;
    private List<k_2> b;

    @Inject
    f() {
    }

    // Sorts the items by b() and keeps those above the threshold
    public io.reactivex.k_2<List<k_2>> a() {
        if (b == null || b.isEmpty()) {
            return io.reactivex.k_2.T(new ArrayList<k_2>());
        }

        // Sorts the caller's list itself. With threshold 2 and values 3, 1, 5, the list becomes 1,
        // 3, 5 and a() returns 3 and 5.
        Collections.sort(b, new Comparator<k_2>() {
            @Override
            public int compare(k_2 x, k_2 y) {
                return (x.b() - y.b());
            }
        });

        List<k_2> filtered = new ArrayList<>();
        for (k_2 item : b) {
            // The comparison is strict, so an item equal to the threshold is dropped.
            if (a < item.b())
                filtered.add(item);
        }

        return io.reactivex.k_2.T(filtered);
    }

    f b(int threshold, List<k_2> items) {
        this.a = threshold;
        this.b = items;
        return this;
    }
}
