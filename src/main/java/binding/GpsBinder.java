package binding;

import android.os.Binder;

/** What GPSService.onBind returns; nothing binds to the service for more than its lifetime. */
public final class GpsBinder extends Binder {
}
