// Stand-in for Google Play services' ActivityRecognition entry point.
package com.google.android.gms.location;

import android.content.Context;

public final class ActivityRecognition {
    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient();
    }
}
