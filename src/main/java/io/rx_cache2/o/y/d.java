/*
 * Factory that builds a new c around the engine from its provider on each get() call.
 */
package io.rx_cache2.o.y;

import javax.inject.Provider;

public final class d implements Provider {
    private final Provider<b> a;

    public d(Provider<b> engineProvider) {
        this.a = engineProvider;
    }

    @Override
    public c get() {
        return new c(a.get());
    }

    public static d a(Provider<b> engineProvider) {
        return new d(engineProvider);
    }
}
