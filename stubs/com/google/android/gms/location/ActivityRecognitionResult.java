// Stand-in for Google Play services' ActivityRecognitionResult: the detected activities an intent carries.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.List;

public class ActivityRecognitionResult implements Serializable {
    /** The intent extra that holds a result. */
    public static final String EXTRA = "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT";
    final List<DetectedActivity> activities;

    /**
     * Accepts an empty list, for which getMostProbableActivity gives null. Play services requires
     * at least one activity.
     */
    public ActivityRecognitionResult(List<DetectedActivity> activities) {
        this.activities = activities;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA) : null;
    }

    /** The activity with the highest confidence, or null for none. */
    public DetectedActivity getMostProbableActivity() {
        DetectedActivity best = null;
        for (DetectedActivity a : activities) {
            if (best == null || a.confidence > best.confidence) best = a;
        }
        return best;
    }
}
