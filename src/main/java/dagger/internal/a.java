package dagger.internal;

import dagger.Lazy;

import javax.inject.Provider;

/**
 * A memoizing provider that calls its underlying provider no more than once. The provider
 * implementation delegates to the underlying provider, then memoizes and returns the result,
 * releasing the field which holds the instance provider once initialized.
 */
public final class a<T> implements Provider<T>, Lazy<T> {
  /**
   * Sentinel for "not computed yet". Because it is not null, a delegate that returns null still
   * has that null cached and is not called again.
   */
  private static final Object c = new Object();

  /**
   * Set to null once b_3 holds a value. It is only read under the lock while b_3 is still c.
   */
  private volatile Provider<T> a;
  private volatile Object b_3 = c;

  private a(Provider<T> delegate) {
    this.a = delegate;
  }

  /**
   * Returns a scoped provider for {@code provider} unless {@code provider} is already scoped.
   */
  @SuppressWarnings("unchecked")
  public static <P extends Provider<T>, T> Provider<T> a(P provider) {
    b.a(provider); // eager check for better stack trace on use.
    // A provider that is already wrapped comes back unchanged, so wrapping twice never stacks a
    // second memoizing layer.
    return provider instanceof a
        ? (Provider<T>) provider
        : new a<T>(provider);
  }

  /** Returns the memoized value, creating it if necessary. */
  @Override
  @SuppressWarnings("unchecked")
  public T get() {
    // After the value is set, this single volatile read is the whole cost and no lock is taken.
    Object local = b_3;
    if (local == c) {
      synchronized (this) {
        // Read again under the lock, because another thread may have stored the value since the
        // first check.
        local = b_3;
        if (local == c) {
          Provider<T> delegate = this.a;
          local = delegate.get();
          // The lock is reentrant, so delegate.get() can call back into this method on the same
          // thread and store a value first. An identical value is accepted; a different one
          // throws.
          Object spare = b_3; // Any incidence of reentrance is caught below.
          if (spare != c && spare != local) {
            throw new IllegalStateException("Scoped provider was invoked recursively "
                    + "returning different results: "
                    + spare + " & " + local + ". This is likely "
                    + "due to a circular dependency.");
          }
          b_3 = local;
          this.a = null; // Allow the delegate provider to be garbage collected.
        }
      }
    }
    return (T) local;
  }

}
