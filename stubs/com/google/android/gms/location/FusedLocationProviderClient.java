// Stand-in for Google Play services' fused location client: hands each request on to the platform LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    /** Callbacks are process-wide, as in Play services: any client can remove one another client added. */
    static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();
    final Context context;
    final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only PRIORITY_HIGH_ACCURACY maps to GPS. Every other priority uses the network provider,
     * whereas Play services fuses sources.
     */
    static String provider(int priority) {
        return priority == Priority.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        CancellationSignal signal = new CancellationSignal();
        // A null token throws here, though Play services accepts a null CancellationToken.
        token.onCanceledRequested(signal::cancel);
        try {
            LocationManagerCompat.getCurrentLocation(manager, provider(priority), signal,
                    ContextCompat.getMainExecutor(context), source::trySetResult);
        } catch (RuntimeException e) { // no permission, no provider
            source.trySetException(e);
        }
        return source.getTask();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // Each fix arrives as a one-location result, whereas Play services can batch several
        // locations into one result.
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        try {
            manager.requestLocationUpdates(provider(request.priority), request.intervalMillis, request.minUpdateDistanceMeters, listener, looper);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    /** The platform sends the intent each fix, under LocationManager.KEY_LOCATION_CHANGED (see LocationResult.extractResult). */
    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        try {
            manager.requestLocationUpdates(provider(request.priority), request.intervalMillis, request.minUpdateDistanceMeters, intent);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) manager.removeUpdates(listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(PendingIntent intent) {
        manager.removeUpdates(intent);
        return Tasks.forResult(null);
    }
}
