package app.media2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelnorex.leaguesheet.motion.MotionActivityReceiver;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;

import app.web.ActivityHolder;

/**
 * Motion-activity updates: MotionActivityReceiver's PendingIntent and the listener its results go
 * to. Holds a Context.
 */
public final class ActivityBridge {
    public static volatile ActivityHolder activeListener;
    public static ActivityBridge instance;
    public final Context appContext;
    public boolean active;

    public ActivityBridge(Context appContext) {
        this.active = false;
        this.appContext = appContext;
    }

    /**
     * Keeps only the application context, so this process-wide instance does not hold on to the
     * caller's Activity.
     */
    public static synchronized ActivityBridge getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityBridge(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The PendingIntent to register and to remove with: removal must use the one used to register
     * (same action, request code 0 and flags), otherwise it finds nothing. FLAG_MUTABLE is needed
     * from API 31, and FLAG_UPDATE_CURRENT is always set.
     */
    private PendingIntent updatesIntent() {
        Intent intent = new Intent(this.appContext,
                MotionActivityReceiver.class)
                .setAction("com.pelnorex.leaguesheet.motion.ACTIVITY_UPDATE");
        return PendingIntent.getBroadcast(
                this.appContext, 0, intent,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0)
                        | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Results every 10 s go to MotionActivityReceiver, which hands them to listener. */
    public void startMotionUpdates(ActivityHolder listener) {
        ActivityRecognition.getClient(this.appContext).requestActivityUpdates(10_000L, updatesIntent());
        active = true;
        activeListener = listener;
    }

    public void stopMotionUpdates() {
        if (active) {
            try {
                ActivityRecognitionClient client = ActivityRecognition.getClient(this.appContext);
                client.removeActivityUpdates(updatesIntent());
            } catch (RuntimeException ignored) {}
        }
        // State is reset even if unregistering threw.
        active = false;
        activeListener = null;
    }
}
