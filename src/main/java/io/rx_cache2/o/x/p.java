/*
 * Factory that builds a new o from its three providers on each get() call; a() is a shortcut for
 * the constructor.
 */
package io.rx_cache2.o.x;

import javax.inject.Provider;

public final class p implements Provider {
    private final Provider<f> a;
    private final Provider<k_2> b;
    private final Provider<m_2> c;

    public p(Provider<f> sourceProvider, Provider<k_2> storeProvider, Provider<m_2> writerProvider) {
        this.a = sourceProvider;
        this.b = storeProvider;
        this.c = writerProvider;
    }

    @Override
    public o get() {
        return new o(a.get(), b.get(), c.get());
    }

    public static p a(Provider<f> sourceProvider, Provider<k_2> storeProvider, Provider<m_2> writerProvider) {
        return new p(sourceProvider, storeProvider, writerProvider);
    }
}
