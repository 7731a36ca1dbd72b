/*
 * Factory that builds a new m_2 on each get() call. It pulls one value from each of its five
 * providers and passes them in constructor order: configurator, storage, limit, config and key.
 * The static a() is a shortcut for the constructor.
 */
package io.rx_cache2.o.x;

import javax.inject.Provider;

public final class n_2 implements Provider {
    private final Provider<io.rx_cache2.o.d> a;
    private final Provider<io.rx_cache2.o.e> b;
    private final Provider<Integer> c;
    private final Provider<b> d;
    private final Provider<String> e;

    public n_2(Provider<io.rx_cache2.o.d> configuratorProvider, Provider<io.rx_cache2.o.e> storageProvider, Provider<Integer> limitProvider, Provider<b> configProvider, Provider<String> keyProvider) {
        this.a = configuratorProvider;
        this.b = storageProvider;
        this.c = limitProvider;
        this.d = configProvider;
        this.e = keyProvider;
    }

    @Override
    public m_2 get() {
        return new m_2(a.get(), b.get(), c.get(), d.get(), e.get());
    }

    public static n_2 a(Provider<io.rx_cache2.o.d> configuratorProvider, Provider<io.rx_cache2.o.e> storageProvider, Provider<Integer> limitProvider, Provider<b> configProvider, Provider<String> keyProvider) {
        return new n_2(configuratorProvider, storageProvider, limitProvider, configProvider, keyProvider);
    }
}
