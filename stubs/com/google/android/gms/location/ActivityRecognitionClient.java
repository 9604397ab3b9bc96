// Stand-in for Google Play services' activity recognition client: the platform has no recogniser, so it keeps the registered PendingIntents; whoever plays the device's recogniser sends its results through them.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ActivityRecognitionClient {
    /** Registrations are process-wide, as in Play services: any client can remove one another client added. */
    public static final Set<PendingIntent> registered = new CopyOnWriteArraySet<>();

    /**
     * detectionIntervalMillis is ignored here. Play services uses it as the detection rate.
     */
    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent intent) {
        registered.add(intent);
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityUpdates(PendingIntent intent) {
        registered.remove(intent);
        return Tasks.forResult(null);
    }
}
