package com.pelnorex.leaguesheet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ServiceCompat;

import app.task.DispatchRunnable;

/**
 * Foreground service held during media capture that stops itself after at most five minutes.
 */
public class MediaCaptureService extends Service {

    private static final int NOTIFICATION_ID = 4271;
    private static final String CHANNEL_ID = "media_capture";
    /**
     * 5 × 60 × 1000 = 300 000 ms.
     */
    private static final long MAX_DURATION_MS = 5 * 60 * 1000L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DispatchRunnable timeoutRunnable = new DispatchRunnable(26, this);

    public static void startCapture(MainActivity activity) {
        try {
            Intent intent = new Intent(activity, MediaCaptureService.class)
                    .setAction("com.pelnorex.leaguesheet.action.MEDIA_CAPTURE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // startForegroundService can be refused, for example from the background on newer
                // releases. The catch below logs that instead of crashing the caller.
                activity.startForegroundService(intent);
            } else {
                activity.startService(intent);
            }
        } catch (Throwable t) {
            Log.e("MediaCaptureService", "start failed", t);
        }
    }

    /** The document scanner is a camera too: the service runs from its launch until its result. */
    public static void beforeScannerLaunch(MainActivity activity) {
        startCapture(activity);
    }

    public static void stopCapture(MainActivity activity) {
        try {
            activity.stopService(new Intent(activity, MediaCaptureService.class));
        } catch (Throwable t) {
            Log.e("MediaCaptureService", "stop failed", t);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null restart intent or any other action stops the service without going foreground.
        if (intent == null || !"com.pelnorex.leaguesheet.action.MEDIA_CAPTURE".equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        try {
            Notification notification = createNotification();
            // The type counts from API 29; ServiceCompat leaves it out below.
            ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA);
        } catch (Throwable t) {
            // A service that cannot go foreground may not keep running: it stops here.
            Log.e("MediaCaptureService", "startForeground failed", t);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Removing first means a repeat start restarts the five-minute window instead of stacking
        // a second timer.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, MAX_DURATION_MS);
        return START_NOT_STICKY;
    }

    /**
     * The system calls this when a time-limited foreground service type runs out of time, and the
     * service has to stop promptly.
     */
    @Override
    public final void onTimeout(int startId) {
        stopSelf();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        // Cancels the pending timeout so it cannot run after destruction.
        handler.removeCallbacks(timeoutRunnable);
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    public final Notification createNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                CharSequence channelName = getString(R.string.media_capture_channel_name);
                NotificationChannel channel =
                        new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.media_capture_notification_title))
                .setOngoing(true)
                .build();
    }
}
