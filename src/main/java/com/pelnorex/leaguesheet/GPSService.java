package com.pelnorex.leaguesheet;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.web.GpsLocationCallback;

import binding.GpsBinder;

import com.pelnorex.leaguesheet.location.SignificantLocationReceiver;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import storage.LocationStore;

import app.media2.JsonPostTask;

/**
 * Foreground location service with two modes. It either delivers continuous updates to a callback
 * on a background thread, or hands a significant-change request to SignificantLocationReceiver and
 * then stops itself.
 */
public class GPSService extends Service {

    public float movementThreshold = -1.0f; // -1 means not set by user
    public final GpsBinder binder = new GpsBinder();
    public String serverUrl;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    public int bufferSize;
    /**
     * Static and single-threaded, so uploads from every instance run one at a time in submission
     * order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public FusedLocationProviderClient locationClient;
    public boolean significantMode;
    public boolean significantRequested;

    public final GpsLocationCallback locationCallback = new GpsLocationCallback(this);
    public HandlerThread handlerThread;

    public PowerManager.WakeLock wakeLock;
    /**
     * 0 means nothing has been recorded yet, so the first fix always passes the throttle.
     */
    public long lastFlushTime = 0;

    @Override
    public final IBinder onBind(Intent intent) {
        Log.w("myApp", "[#] GPSService.java - BIND = onBind");
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GPSLogger:wakelock");

    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent. This returns without reading extras or going
        // foreground, and the saved location_session values are not read here.
        if (intent == null) return START_STICKY;

        serverUrl = intent.getStringExtra("server");
        bufferSize = intent.getIntExtra("buffer", 5);
        movementThreshold = intent.getFloatExtra("movementThreshold", -1.0f);
        // Without an explicit extra, thresholds of 500 m or more select significant mode: 750
        // gives true, the unset -1 gives false.
        significantMode = intent.getBooleanExtra("significantMode", movementThreshold >= 500.0f);

        getSharedPreferences("location_session", MODE_PRIVATE)
                .edit()
                .putBoolean("active", true)
                .putString("server", serverUrl)
                .putInt("buffer", bufferSize)
                .putFloat("movement", movementThreshold)
                .putBoolean("significantMode", significantMode)
                .apply();

        Log.e("myApp", "onStartCommand: URL: " + serverUrl +
                ", Buffer: " + bufferSize +
                ", Significant: " + significantMode);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Runs on every non-null start, including significant mode, which leaves the foreground
        // state again a few lines later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(121, createForegroundNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            );
        } else {
            startForeground(121, createForegroundNotification());
        }
        // Acquire the wake lock only if not already held
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
            Log.w("myApp", "[WAKELOCK] acquired");
        }

        locationClient = LocationServices.getFusedLocationProviderClient(this);

        if (significantMode) {
            boolean hasLocationPermission =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED;

            if (hasLocationPermission) {
                // Both values have floors. Buffer 5 gives 60 000 ms and buffer 120 gives 120 000
                // ms; a threshold of -1 or 200 gives 500 m, and 800 gives 800 m.
                long intervalMs = Math.max(bufferSize * 1000L, 60_000L);
                float minDistance = Math.max(movementThreshold, 500.0f);

                LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, intervalMs)
                        .setMinUpdateDistanceMeters(minDistance)
                        .build();

                Intent receiverIntent = new Intent(this, SignificantLocationReceiver.class);
                receiverIntent.setAction("com.pelnorex.leaguesheet.location.SIGNIFICANT_LOCATION");

                // A fixed request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on
                // each start, so a new request replaces the earlier one instead of adding a
                // second. It is mutable: each fix is filled into its intent.
                PendingIntent callbackIntent = PendingIntent.getBroadcast(
                        getApplicationContext(),
                        0,
                        receiverIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                );

                locationClient.requestLocationUpdates(request, callbackIntent)
                        .addOnSuccessListener(runnable -> Log.w("myApp", "Significant location updates registered"))
                        .addOnFailureListener(error -> Log.e("myApp", "Failed to register significant location updates", error));
            } else {
                Log.w("myApp", "Missing location permission; significant updates not started");
            }

            // Handoff to OS-managed significant receiver and stop this service immediately.
            significantRequested = true;
            // significantRequested, set above, makes onDestroy skip the final broadcast and store
            // clearing; it still removes a continuous request of an earlier start. Updates keep
            // arriving at the receiver after the service stops.
            stopForeground(true);
            releaseWakeLock();
            stopSelf(startId);
            Log.w("myApp", "[#] GPSService.java - Significant location request registered");
            return START_NOT_STICKY;
        }

        // The interval is bufferSize seconds, e.g. 5 gives 5 000 ms.
        LocationRequest.Builder builder = new LocationRequest.Builder(
                Priority.PRIORITY_HIGH_ACCURACY,
                bufferSize * 1000L
        );

        // Zero or the unset -1 adds no distance filter.
        if (movementThreshold > 0) {
            builder.setMinUpdateDistanceMeters(movementThreshold);
        }

        LocationRequest request = builder.build();

        boolean hasLocationPermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;

        // Without permission no updates are requested, yet the service stays in the foreground.
        if (hasLocationPermission) {
            Log.w("myApp", "[#] GPSService.java - Location request started");

            // Callbacks run on this thread, off the main thread. A new thread is started on each
            // start command, and the one of an earlier start is quit.
            if (handlerThread != null) handlerThread.quitSafely();
            handlerThread = new HandlerThread("LocationThread");
            handlerThread.start();

            locationClient.requestLocationUpdates(
                    request,
                    locationCallback,
                    handlerThread.getLooper()
            );
        }

        Log.w("myApp", "[#] GPSService.java - START = onStartCommand");
        // If the process is killed, the last start intent is redelivered, so the extras are read
        // again.
        return START_REDELIVER_INTENT;
    }

    public final Notification createForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelId = "GPSLoggerServiceChannel";

            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Location Foreground Service",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            String description = "Location channel for foreground service notification";
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        }

        notificationBuilder = new NotificationCompat.Builder(this, "GPSLoggerServiceChannel");
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
        notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setContentText("Observing location");

        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                1,
                notificationIntent,
                PendingIntent.FLAG_IMMUTABLE
        );

        notificationBuilder.setContentIntent(pendingIntent);

        return notificationBuilder.build();
    }

    /**
     * The isHeld() check matters, because releasing a reference-counted wake lock that is not held
     * throws.
     */
    public final void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            Log.w("myApp", "[#] GPSService.java - WAKELOCK released");
        }
    }

    @Override
    public final void onDestroy() {
        if (significantRequested) {
            if (locationClient != null) locationClient.removeLocationUpdates(locationCallback);
            if (handlerThread != null) handlerThread.quitSafely();
            releaseWakeLock();
            Log.w("myApp", "[#] GPSService.java - DESTROY = onDestroy");
            super.onDestroy();
            return;
        }

        JSONObject lastLocation = null;

        // The newest stored fix is rebroadcast with active=false so listeners learn tracking has
        // ended. This must run before LocationStore.clear below.
        try {
            JSONArray arr = LocationStore.readAll(this);
            if (arr.length() > 0) {
                lastLocation = arr.optJSONObject(arr.length() - 1);
            }
        } catch (Exception ignored) {}

        if (lastLocation != null) {
            try {
                broadcastLocation(lastLocation, false);
            } catch (Exception e) {
                Log.e("myApp", "final broadcast error", e);
            }
        }

        releaseWakeLock();
        Log.w("myApp", "[#] GPSService.java - DESTROY = onDestroy");

        try {
            if (locationClient != null) {
                locationClient.removeLocationUpdates(locationCallback);
            }
            if (handlerThread != null) handlerThread.quitSafely();
            LocationStore.clear(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public static void recordLocation(GPSService service, Location location) {

        try {
            long now = System.currentTimeMillis();

            JSONObject loc = new JSONObject();
            loc.put("latitude", location.getLatitude());
            loc.put("longitude", location.getLongitude());
            loc.put("timestamp", now);
            loc.put("gpsTimestamp", location.getTime());
            loc.put("speed", location.getSpeed());
            loc.put("course", location.getBearing());
            loc.put("altitude", location.getAltitude());
            loc.put("horizontalAccuracy", location.getAccuracy());

            BatteryManager bm = (BatteryManager) service.getSystemService(BATTERY_SERVICE);
            int batteryPercent = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            loc.put("battery", batteryPercent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                loc.put("verticalAccuracy", location.getVerticalAccuracyMeters());
            }

            // Throttle flushes to one per buffer interval
            if (service.lastFlushTime == 0 ||
                    (now - service.lastFlushTime) > service.bufferSize * 1000L) {

                // Fixes closer together than bufferSize seconds are dropped, not queued. With
                // buffer 5 and the last flush at 10 000 ms, a fix at 14 000 is skipped and one at
                // 15 001 is kept.
                service.lastFlushTime = now;
                LocationStore.append(service, loc);
                service.flushBuffer(loc);
                // broadcastLocation adds an "active" key to the object; the upload task has
                // already taken its text, without it.
                service.broadcastLocation(loc, true);

            }
            Log.w("myApp", "flush scheduled in " + service.bufferSize + "s");

        } catch (Exception e) {
            Log.e("myApp", "recordLocation error", e);
        }
    }

    public final void flushBuffer(JSONObject latestLocation) {
        Log.e("myApp", "flushBuffer fired");

        // The fix has already been stored and broadcast; only the upload is skipped.
        if (serverUrl == null || serverUrl.isEmpty()) {
            Log.w("myApp", "No server URL \u2192 skipping API");
            return;
        }

        if (latestLocation.length() == 0) {
            Log.w("myApp", "No location to send");
            return;
        }

        Log.e("myApp", "Sending location to API: " + latestLocation);

        // execute on SINGLE worker thread (sequential)
        executor.execute(new JsonPostTask(1, serverUrl, latestLocation.toString()));
    }

    public final void broadcastLocation(JSONObject location, boolean active) {
        try {
            location.put("active", active);

            Intent intent = new Intent("com.pelnorex.LOCATION_UPDATE");
            intent.putExtra("payload", location.toString());
            sendBroadcast(intent);
        } catch (Exception e) {
            Log.e("myApp", "broadcast error", e);
        }
    }
}
