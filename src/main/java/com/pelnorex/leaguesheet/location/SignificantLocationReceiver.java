package com.pelnorex.leaguesheet.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.location.LocationResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.media2.JsonPostTask;

import storage.LocationStore;

public class SignificantLocationReceiver extends BroadcastReceiver {
    private static final String TAG = "SignificantLocation";
    private static final String PREFS = "location_session";
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only the significant-location action is handled. Null intents and other actions are
        // dropped.
        if (intent == null || !"com.pelnorex.leaguesheet.location.SIGNIFICANT_LOCATION".equals(intent.getAction())) {
            return;
        }

        Context appContext = context.getApplicationContext();
        // goAsync keeps the broadcast alive while the work runs off the main thread. The
        // single-thread executor handles results one at a time, in order.
        final PendingResult pendingResult = goAsync();
        executor.execute(() -> {
            try {
                handleLocationResult(appContext, intent);
            } finally {
                // finish() is in finally so the broadcast is released even when
                // handleLocationResult throws.
                pendingResult.finish();
            }
        });
    }

    public static void handleLocationResult(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Both "active" and "significantMode" must be true, and each defaults to false.
        if (!prefs.getBoolean("active", false) || !prefs.getBoolean("significantMode", false)) {
            Log.d(TAG, "Ignoring significant location while tracking is inactive");
            return;
        }

        LocationResult locationResult = LocationResult.extractResult(intent);
        if (locationResult == null || locationResult.getLastLocation() == null) {
            Log.w(TAG, "Significant location intent had no location result");
            return;
        }

        int bufferSeconds = prefs.getInt("buffer", 5);
        long now = System.currentTimeMillis();
        long lastFlush = prefs.getLong("significantLastFlush", 0L);
        // A lastFlush of 0 means never flushed. With a 5 s buffer and a last flush at 10,000 ms, a
        // fix at 15,000 is skipped and one at 15,001 proceeds.
        if (lastFlush != 0L && (now - lastFlush) <= bufferSeconds * 1000L) {
            Log.d(TAG, "Skipping significant location inside buffer window");
            return;
        }

        try {
            JSONObject payload = buildLocationPayload(context, locationResult.getLastLocation(), now);
            // The flush time is saved before recording and upload, so a failed upload still starts
            // a new buffer window.
            prefs.edit().putLong("significantLastFlush", now).apply();

            LocationStore.append(context, payload);

            try {
                // "active" is added after the record call but before the broadcast and upload, so
                // both of those carry it.
                payload.put("active", true);
                Intent broadcast = new Intent("com.pelnorex.LOCATION_UPDATE");
                // setPackage limits delivery to this app.
                broadcast.setPackage(context.getPackageName());
                broadcast.putExtra("payload", payload.toString());
                context.sendBroadcast(broadcast);
            } catch (Exception e) {
                Log.e(TAG, "Broadcast failed", e);
            }

            String apiBase = prefs.getString("server", null);


            // A null or empty server skips the POST, but the fix stays recorded.
            if (apiBase != null && !apiBase.isEmpty()) {

                new JsonPostTask(1, apiBase, payload.toString()).run();

            } else {
                Log.w(TAG, "No server URL; skipping significant location POST");
            }
        } catch (Exception e) {

            Log.e(TAG, "Failed to handle significant location", e);

        }
    }


    public static JSONObject buildLocationPayload(Context context, Location location, long timestamp) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("latitude", location.getLatitude());
        out.put("longitude", location.getLongitude());
        // timestamp is the receipt time, and gpsTimestamp is the fix time.
        out.put("timestamp", timestamp);
        out.put("gpsTimestamp", location.getTime());
        out.put("speed", location.getSpeed());
        out.put("course", location.getBearing());
        out.put("altitude", location.getAltitude());
        out.put("horizontalAccuracy", location.getAccuracy());

        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Battery is left out when BatteryManager is unavailable.
        if (batteryManager != null) {
            out.put("battery", batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
        }
        // verticalAccuracy is only added on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            out.put("verticalAccuracy", location.getVerticalAccuracyMeters());
        }
        return out;
    }
}
