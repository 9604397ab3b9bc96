package provider;

import inject.BaseProvider;

public final class ScopedProvider implements BaseProvider {
  public static final Object UNINITIALIZED = new Object();
  public volatile Object instance;
  public volatile Provider provider;

  public static BaseProvider of(Provider provider2) {
    if ((Object) provider2 instanceof ScopedProvider) {
      return provider2;
    }
    ScopedProvider scopedProvider = new ScopedProvider();
    scopedProvider.instance = UNINITIALIZED;
    scopedProvider.provider = provider2;
    return scopedProvider;
  }

  @Override
  public final Object get() {
    Object t = this.instance;
    if (t == UNINITIALIZED) {
      synchronized (this) {
        t = this.instance;
        if (t == UNINITIALIZED) {
          t = this.provider.get();
          Object obj = this.instance;
          if (obj != UNINITIALIZED && obj != t) {
            String valueOf = String.valueOf(obj);
            String valueOf2 = String.valueOf(t);
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + valueOf + " & " + valueOf2 + ". This is likely due to a circular dependency.");
          }
          this.instance = t;
          this.provider = null;
        }
      }
    }
    return t;
  }
}
