// Stand-in for Google Play services' activity recognition client: the platform has no recogniser, so no updates are ever registered to remove.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ActivityRecognitionClient {
    public Task<Void> removeActivityUpdates(PendingIntent intent) {
        return Tasks.forResult(null);
    }
}
