/*
 * Wraps a Provider so that its get runs once and the result is cached afterwards, using
 * double-checked locking on volatile fields.
 */
package provider;

import inject.BaseProvider;

public final class ScopedProvider implements BaseProvider {
  /**
   * A marker object distinct from every other value, so a null result can still be cached.
   */
  public static final Object UNINITIALIZED = new Object();
  public volatile Object instance;
  public volatile Provider provider;

  public static BaseProvider of(Provider provider) {
    if ((Object) provider instanceof ScopedProvider) {
      return provider;
    }
    ScopedProvider scopedProvider = new ScopedProvider();
    scopedProvider.instance = UNINITIALIZED;
    scopedProvider.provider = provider;
    return scopedProvider;
  }

  @Override
  public final Object get() {
    Object result = this.instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = this.instance;
        // Checked again under the lock so that two threads cannot both call the wrapped provider.
        // If that call throws, instance stays unset and the next get tries again.
        if (result == UNINITIALIZED) {
          result = this.provider.get();
          Object currentInstance = this.instance;
          // A recursive get on the same thread re-enters the lock and may store a result first; if
          // the outer call then gets a different result, that is an error.
          if (currentInstance != UNINITIALIZED && currentInstance != result) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentInstance + " & " + result + ". This is likely due to a circular dependency.");
          }
          this.instance = result;
          // Cleared after the first stored result, so the wrapped provider is never called again.
          this.provider = null;
        }
      }
    }
    return result;
  }
}
