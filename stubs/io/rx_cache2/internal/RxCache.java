// Stand-in for io.rx_cache2.internal.RxCache (RxCache 2 runtime, not served by the registry).
// Only what the code calls: Builder.useExpiredDataIfLoaderNotAvailable, Builder.persistence and
// using. Each provider call answers from a JSON file per provider key and dynamic key while its
// LifeCache has not run out and no evict is asked; otherwise it runs the loader and stores what
// it emits. When the loader fails, expired data is used if the builder allows it.
package io.rx_cache2.internal;

import app.json.TypedJsonSerializer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictProvider;
import io.rx_cache2.LifeCache;
import io.rx_cache2.ProviderKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

public final class RxCache {
    private final File cacheDirectory;
    private final TypedJsonSerializer serializer;
    private final boolean useExpiredData;

    private RxCache(File cacheDirectory, TypedJsonSerializer serializer, boolean useExpiredData) {
        this.cacheDirectory = cacheDirectory;
        this.serializer = serializer;
        this.useExpiredData = useExpiredData;
    }

    public static final class Builder {
        private boolean useExpiredData;

        public Builder useExpiredDataIfLoaderNotAvailable(boolean useExpiredDataIfLoaderNotAvailable) {
            this.useExpiredData = useExpiredDataIfLoaderNotAvailable;
            return this;
        }

        public RxCache persistence(File cacheDirectory, TypedJsonSerializer serializer) {
            cacheDirectory.mkdirs();
            return new RxCache(cacheDirectory, serializer, useExpiredData);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T using(final Class<T> classProviders) {
        return (T) Proxy.newProxyInstance(classProviders.getClassLoader(), new Class<?>[]{classProviders},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
                        return provide(method, args);
                    }
                });
    }

    private Observable<Object> provide(Method method, Object[] args) {
        Observable<Object> loader = null;
        String dynamicKey = "";
        boolean evict = false;
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof Observable) loader = (Observable<Object>) arg;
                else if (arg instanceof DynamicKey) dynamicKey = String.valueOf(((DynamicKey) arg).getDynamicKey());
                else if (arg instanceof EvictProvider) evict = ((EvictProvider) arg).evict();
            }
        }
        ProviderKey providerKey = method.getAnnotation(ProviderKey.class);
        String name = (providerKey != null ? providerKey.value() : method.getName()) + "$" + dynamicKey;
        final File dataFile = new File(cacheDirectory, name.replaceAll("[^A-Za-z0-9_.$-]", "_"));
        LifeCache lifeCache = method.getAnnotation(LifeCache.class);
        final long lifeMillis = lifeCache != null ? lifeCache.timeUnit().toMillis(lifeCache.duration()) : 0;
        Type genericReturn = method.getGenericReturnType();
        final Type dataType = genericReturn instanceof ParameterizedType
                ? ((ParameterizedType) genericReturn).getActualTypeArguments()[0] : Object.class;

        boolean fresh = dataFile.exists()
                && (lifeMillis <= 0 || System.currentTimeMillis() - dataFile.lastModified() < lifeMillis);
        if (!evict && fresh) {
            Object cached = read(dataFile, dataType);
            if (cached != null) return Observable.just(cached);
        }
        if (loader == null) return Observable.empty();
        return loader
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object data) {
                        write(dataFile, data, dataType);
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(Throwable throwable) {
                        Object expired = useExpiredData && dataFile.exists() ? read(dataFile, dataType) : null;
                        return expired != null ? Observable.just(expired) : Observable.error(throwable);
                    }
                });
    }

    private Object read(File file, Type type) {
        try {
            return serializer.fromFileWithType(file, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void write(File file, Object data, Type type) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(serializer.toJsonWithType(data, type));
        } catch (Exception ignored) {
            file.delete();
        }
    }
}
