/*
 * Builds a chain of four L stages that runs only when subscribed. The Integer from a.a() becomes
 * the threshold that f uses to filter the full item list. The surviving items go to e.c(), and
 * e.b() supplies the next list of classes. Those classes go to the regex-bound b via c(), and its
 * b() supplies an Integer. The last stage ignores that Integer and runs g_2 over all items. d, b
 * and g_2 share the storage given to the constructor. The helpers are stored in fields and reused,
 * so calls to f() share their state.
 */
package io.rx_cache2.o.z;

import io.reactivex.n_2;
import io.rx_cache2.k_2;

import java.util.List;

import javax.inject.Inject;

public final class c {
    private final e e;
    private final d a;
    private final f b;
    private final b c_3;
    private final g_2 d;
    private final List<k_2> f;

    @Inject
    public c(io.rx_cache2.o.e storage, List<k_2> allItems, String evictRegex) {
        this.e = new e();
        this.a = new d(storage);
        this.b = new f();
        this.f = allItems;
        this.d = new g_2(storage);
        this.c_3 = new b(storage, evictRegex);
    }

    public io.reactivex.k_2<Integer> f() {
        return a.a()
                .L(new io.reactivex.y.g_2<Integer, n_2<List<k_2>>>() {
                    @Override
                    public n_2<List<k_2>> apply(Integer providedNumOfPage) throws Exception {
                        // The threshold and list are set on the shared f right before a() reads
                        // them.
                        return c.this.b.b(providedNumOfPage, c.this.f).a();
                    }
                })
                .L(new io.reactivex.y.g_2<List<k_2>, n_2<List<Class>>>() {
                    @Override
                    public n_2<List<Class>> apply(List<k_2> cacheItems) throws Exception {
                        e selector = c.this.e;
                        selector.c(cacheItems);
                        return selector.b();
                    }
                })
                .L(new io.reactivex.y.g_2<List<Class>, n_2<Integer>>() {
                    @Override
                    public n_2<Integer> apply(List<Class> classes) throws Exception {
                        b checker = c.this.c_3;
                        checker.c(classes);
                        return checker.b();
                    }
                })
                .L(new io.reactivex.y.g_2<Integer, n_2<Integer>>() {
                    @Override
                    public n_2<Integer> apply(Integer integer) throws Exception {
                        g_2 counter = c.this.d;
                        // Gets the full list, not the filtered one.
                        counter.b(c.this.f);
                        return counter.a();
                    }
                });
    }
}
