/*
 * Singleton entry point that forwards every call unchanged. The two eviction and lifespan calls go
 * to f, reads go to k_2.e and writes go to m_2.e. Note that d() takes items before expiresAt, and
 * useMemoryFirst after it.
 */
package io.rx_cache2.o.x;

import io.rx_cache2.o.j_2;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class o {
    private final f a;
    private final k_2 b;
    private final m_2 c;

    @Inject
    public o(f source, k_2 store, m_2 writer) {
        this.a = source;
        this.b = store;
        this.c = writer;
    }

    public void b(String cacheKey) {
        a.g(cacheKey);
    }

    public void a(String cacheKey, String lifespan) {
        a.f(cacheKey, lifespan);
    }

    public <T> j_2<T> c(String cacheKey, String lifespan, String evictRegex, boolean useMemoryFirst, Long expiresAt, boolean updateExpiration) {
        return b.e(cacheKey, lifespan, evictRegex, useMemoryFirst, expiresAt, updateExpiration);
    }

    public void d(String cacheKey, String providedLifeSpan, String evictRegex, Object items, Long expiresAt, boolean useMemoryFirst, boolean updateExpiration) {
        c.e(cacheKey, providedLifeSpan, evictRegex, items, expiresAt, useMemoryFirst, updateExpiration);
    }
}
