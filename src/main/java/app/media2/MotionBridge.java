/*
 * Turns command URLs into sensor work and reports readings to the page as JSON events through
 * callback.activity.sendJsEvent. handleCommand picks a handler by URL host; the handlers register
 * this object as the SensorEventListener for motion sensors, the barometer or the step counter.
 * onSensorChanged stores the latest vector for each motion type, but only events from the sensor
 * chosen as sensorMode call emitSample, which builds one sample from the cached values of every
 * requested sensor. Samples go to the page at once, or, when batching, are thinned by time,
 * capped, uploaded in chunks on a single-thread executor and delivered together by flushBatch when
 * streaming stops. No event reaches the page while callback is null.
 */
package app.media2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.pelnorex.leaguesheet.MainActivity;

import app.web.ActivityHolder;
import app.web.MotionStateRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Continuous IMU pipeline + native barometer.
 *
 * Uses Android SensorManager directly.
 * Sensor availability varies across devices; missing sensors are skipped,
 * and "unavailable" is reported when none of the requested ones exist.
 *
 * Supported sensors:
 *   accelerometer  (TYPE_ACCELEROMETER)      — raw, includes gravity
 *   gyroscope      (TYPE_GYROSCOPE)          — rough equivalent to rotationRate
 *   magnetometer   (TYPE_MAGNETIC_FIELD)
 *   attitude       (TYPE_ROTATION_VECTOR)    — fused sensor gives roll/pitch/yaw + quaternion
 *   gravity        (TYPE_GRAVITY)            — gravity-only vector (no linear accel)
 *   useracceleration (TYPE_LINEAR_ACCELERATION) — gravity-removed accel
 *   rotationrate   (TYPE_GYROSCOPE alias)
 *
 * start — params: sensors (comma-sep), hz, threshold, buffer, cap, server
 *   sensors:   "accelerometer,gyroscope" (default if empty)
 *   hz:        sample rate (1–100, default 60)
 *   threshold: min g-force movement to emit (0 = emit every sample)
 *   buffer:    min seconds between batched samples (default 1)
 *   cap:       max buffered samples before oldest is dropped (default 500)
 *   server:    URL that batched samples are sent to (empty = no upload)
 *
 * stop — stops streaming and flushes buffered samples.
 *
 * capabilities — reports which sensors the device supports.
 *
 * Callbacks:
 *   onMotionChange({status, timestamp, accelerometer, gyroscope, magnetometer,
 *                   gravity, userAcceleration, rotationRate, attitude})
 *   onMotionBatch({status, samples, count, dropped, from, to})
 *   onBarometerChange({status, pressure, relativeAltitude, timestamp})
 *   onMotionCapabilities({status, accelerometer, gyroscope, ...})
 *   onMotionActivityChange({status, type, confidence, ...} or {status, error})
 *   onPedometerResult({status, steps} or {status, error})
 */
public final class MotionBridge implements SensorEventListener {

    /**
     * Created lazily by getInstance and null until its first call.
     */
    public static MotionBridge instance;

    /**
     * Lowercase names accepted in the sensors parameter. If a start command names anything outside
     * this set, handleMotion rejects the whole command before touching any sensor. Both
     * "gyroscope" and "rotationrate" map to TYPE_GYROSCOPE.
     */
    public static final java.util.HashSet<String> SUPPORTED_SENSORS = new java.util.HashSet<>();
    static {
        SUPPORTED_SENSORS.add("accelerometer");
        SUPPORTED_SENSORS.add("gyroscope");
        SUPPORTED_SENSORS.add("magnetometer");
        SUPPORTED_SENSORS.add("attitude");
        SUPPORTED_SENSORS.add("gravity");
        SUPPORTED_SENSORS.add("useracceleration");
        SUPPORTED_SENSORS.add("rotationrate");
    }

    // State
    public final Context ctx;
    /**
     * Null when the system service lookup returns null. hasSensor, unregisterAllSensors and every
     * handler check for that; addSensor does not, and is reached only after handleMotion's check.
     */
    public final SensorManager sensorManager;
    /**
     * Receives every JS event; while it is null, events are skipped but sensors stay registered.
     */
    public ActivityHolder callback;
    /**
     * Lowercased names from the last successful start. emitSample puts only these into a sample,
     * and stopMotion empties the set.
     */
    public HashSet<String> requestedSensors = new HashSet<>();
    /**
     * Latest reading per sensor type, overwritten on each event and reset to null by stopMotion.
     * Accelerometer, gravity and user acceleration are in g; gyro and magnetometer values are
     * copied raw; the quaternion is ordered x, y, z, w; attitude is roll, pitch, yaw in radians.
     */
    public double accelerometerData[], gyroData[], magnetometerData[],
                   gravityData[], userAccelerationData[],
                   quaternionData[], attitudeData[];
    /**
     * Minimum movement in g for emitSample; 0 turns filtering off.
     */
    public double threshold = 0.0;
    /**
     * Names the single sensor whose events trigger emitSample; empty while stopped.
     */
    public String sensorMode = "";
    public boolean running = false;
    /**
     * Sensor type mapped to the sensor for each listener that handleMotion registered, so
     * unregisterAllSensors removes exactly these and leaves the barometer and step counter
     * registrations alone.
     */
    public final LinkedHashMap<Integer, Sensor> registeredSensors = new LinkedHashMap<>();

    public boolean baroActive = false;
    /**
     * NaN means the next pressure reading becomes the zero point for relative altitude.
     */
    public float baroReferencePressure = Float.NaN;

    /**
     * True when start carried a parsable buffer or cap, or a non-empty server.
     */
    public boolean batching = false;
    public double batchBufferSeconds = 1.0;
    public int batchCap = 500;
    public String batchServerUrl;
    public final ArrayList<JSONObject> batchBuffer = new ArrayList<>();
    /**
     * Samples removed by the cap since the last flush, reported as "dropped" in onMotionBatch.
     */
    public int batchDropped = 0;
    /**
     * Wall-clock ms of the last accepted sample; 0 means none yet, so the next sample is always
     * kept.
     */
    public long batchLastSampleTime = 0;
    /**
     * Count of leading batchBuffer entries already handed to uploadSamples; the rest still need
     * uploading.
     */
    public int batchServerFlushedCount = 0;
    /**
     * A single worker, so uploads run one at a time in submission order.
     */
    public final ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so concurrent first calls build only one instance; it keeps the application
     * context, not the caller's context.
     */
    public static synchronized MotionBridge getInstance(Context context) {
        if (instance == null) instance = new MotionBridge(context.getApplicationContext());
        return instance;
    }

    public MotionBridge(Context context) {
        ctx = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        context.getSharedPreferences("MotionPrefs", Context.MODE_PRIVATE);
    }

    public final boolean handleCommand(String rawUrl) {
        Uri uri = Uri.parse(rawUrl);
        String host = uri.getHost();
        if (host == null) return false;

        switch (host.toLowerCase()) {
            case "activity": return handleActivity(uri);
            case "barometer": return handleBarometer(uri);
            case "capabilities": return handleMotionCapabilities();
            case "start": return handleMotion(uri);
            case "stop": stopMotion(); return true;
            case "pedometer": return handlePedometer();
            default: return false;
        }
    }

    /**
     * flushBatch must run while batchServerUrl is still set, so the last unuploaded samples reach
     * the server and the page gets onMotionBatch; clearing the URL afterwards stops further
     * uploads. Only the sensors in registeredSensors are removed, so an active barometer keeps
     * reporting.
     */
    public final void stopMotion() {
        flushBatch();
        batchServerUrl = null;
        unregisterAllSensors();
        accelerometerData = gyroData = magnetometerData = gravityData = null;
        userAccelerationData = quaternionData = attitudeData = null;
        requestedSensors = new HashSet<>();
        sensorMode = "";
        running = false;
        if (callback != null) {
            MainActivity activity = callback.activity;
            // Runs MotionStateRunner with false on the activity's UI thread, as handleMotion does
            // with true after a successful start.
            activity.runOnUiThread(new MotionStateRunner(activity, false, 0));
        }
    }

    private boolean handleMotion(Uri uri) {
        String sensorsParam = uri.getQueryParameter("sensors");
        final String hzStr = uri.getQueryParameter("hz");
        String thresholdStr = uri.getQueryParameter(
                "threshold");
        // A value that fails to parse becomes null and is treated like an absent one.
        final Double hz = hzStr != null ? tryParseDouble(hzStr) : null;
        final Double threshold = thresholdStr != null ? tryParseDouble(thresholdStr) : null;

        String bufferStr = uri.getQueryParameter(
                "buffer");
        final Double buffer = bufferStr != null ? tryParseDouble(bufferStr) : null;

        String capStr = uri.getQueryParameter(
                "cap");
        final Double cap = capStr != null ? tryParseDouble(capStr) : null;

        String server = uri.getQueryParameter(
                "server");
        // Names are trimmed, lowercased and deduplicated, e.g. "Gyroscope, ,ATTITUDE" gives
        // {gyroscope, attitude}; a missing or blank list falls back to accelerometer plus
        // gyroscope.
        HashSet<String> sensors = new HashSet<>();
        if (sensorsParam != null && !sensorsParam.isEmpty()) {
            for (String s : sensorsParam.split(",")) {
                String t = s.trim().toLowerCase();
                if (!t.isEmpty()) sensors.add(t);
            }
        }
        if (sensors.isEmpty()) {
            sensors.add("accelerometer");
            sensors.add("gyroscope");
        }
        // Non-positive, NaN or unparsable values fall back to the defaults; a cap of 2.7 truncates
        // to 2.
        final double actualHz = hz != null && hz > 0 ? hz : 60.0;
        final double safeBuffer = buffer != null && buffer > 0 ? buffer : 1.0;
        final int safeCap = cap != null && cap > 0
                ? cap.intValue() : 500;
        final String safeServer = (server != null && !server.isEmpty()) ? server : null;
        // A single unknown name aborts the start with unsupported_sensor, leaving the current
        // session untouched. With several unknown names, HashSet order decides which one is
        // reported.
        for (String s : sensors) {
            if (!SUPPORTED_SENSORS.contains(s)) {
                if (callback != null) {
                    try {
                        callback.activity.sendJsEvent(
                                        "onMotionChange",
                                        new JSONObject().put("status", "error").put("error", "unsupported_sensor").put("sensor", s).toString());
                    } catch (JSONException e) {
                    }
                }

                return true;
            }
        }
        // Without a sensor manager nothing is registered; the page gets "unavailable" and a
        // stopped state.
        if (sensorManager == null) {
            sendError("onMotionChange", "unavailable");

            if (callback != null) {
                MainActivity activity = callback.activity;
                activity.runOnUiThread(new MotionStateRunner(activity, false, 0));
            }

            return true;
        }
        // Sensors the device lacks are skipped silently; "unavailable" is sent only when none of
        // the requested ones exist. The LinkedHashMap keeps the registration order of these
        // checks.
        LinkedHashMap<Integer, Sensor> toRegister = new LinkedHashMap<>();
        if (sensors.contains("accelerometer"))
            addSensor(toRegister, Sensor.TYPE_ACCELEROMETER);
        if (sensors.contains("gyroscope") || sensors.contains("rotationrate"))
            addSensor(toRegister, Sensor.TYPE_GYROSCOPE);
        if (sensors.contains("magnetometer"))
            addSensor(toRegister, Sensor.TYPE_MAGNETIC_FIELD);
        if (sensors.contains("gravity"))
            addSensor(toRegister, Sensor.TYPE_GRAVITY);
        if (sensors.contains("useracceleration"))
            addSensor(toRegister, Sensor.TYPE_LINEAR_ACCELERATION);
        if (sensors.contains("attitude"))
            addSensor(toRegister, Sensor.TYPE_ROTATION_VECTOR);
        if (toRegister.isEmpty()) {
            sendError("onMotionChange", "unavailable");

            if (callback != null) {
                MainActivity activity = callback.activity;
                activity.runOnUiThread(new MotionStateRunner(activity, false, 0));
            }

            return true;
        }
        // The previous session is replaced only after validation succeeds. Its listeners are
        // removed, and any samples still buffered are discarded without being sent.
        unregisterAllSensors();
        requestedSensors = sensors;
        this.threshold = threshold != null && threshold > 0 ? threshold : 0;
        this.batchBufferSeconds = safeBuffer;
        this.batchCap = safeCap;
        this.batchServerUrl = safeServer;
        // A parsed but out-of-range value still turns batching on: "buffer=-1" gives batching with
        // a 1.0 s gap.
        this.batching = buffer != null || cap != null || safeServer != null;
        batchBuffer.clear();
        this.batchDropped = 0;
        this.batchLastSampleTime = 0;
        this.batchServerFlushedCount = 0;
        // Priority is rotation vector, accelerometer, gyroscope, magnetometer, linear, gravity;
        // only the chosen sensor triggers emission. For sensors=accelerometer,attitude on a device
        // with both, the mode is "rotationvector", so samples follow the rotation vector's rate
        // and carry the latest accelerometer reading.
        if (toRegister.containsKey(Sensor.TYPE_ROTATION_VECTOR))
            this.sensorMode = "rotationvector";
        else if (toRegister.containsKey(Sensor.TYPE_ACCELEROMETER))
            this.sensorMode = "accelerometer";
        else if (toRegister.containsKey(Sensor.TYPE_GYROSCOPE))
            this.sensorMode = "gyroscope";
        else if (toRegister.containsKey(Sensor.TYPE_MAGNETIC_FIELD))
            this.sensorMode = "magnetometer";
        else if (toRegister.containsKey(Sensor.TYPE_LINEAR_ACCELERATION))
            this.sensorMode = "linear";
        else
            this.sensorMode = "gravity";
        // The period is in microseconds, with hz clamped to 1..100: 60 Hz gives 1_000_000/60 =
        // 16666, 250 Hz clamps to 100 and gives 10000, and 0.5 Hz clamps to 1 and gives 1_000_000.
        int samplingPeriod =
                (int) Math.max(1, 1_000_000 / Math.min(Math.max(actualHz, 1), 100));
        // Each entry is recorded for unregistering; the result of registerListener is not checked.
        for (Map.Entry<Integer, Sensor> e : toRegister.entrySet()) {
            sensorManager.registerListener(this, e.getValue(), samplingPeriod);
            registeredSensors.put(e.getKey(), e.getValue());
        }
        running = true;

        if (callback != null) {
            MainActivity activity = callback.activity;
            activity.runOnUiThread(new MotionStateRunner(activity, true, 0));
        }

        return true;
    }

    /**
     * Report which motion sensors are available on this device.
     * Called when the "capabilities" command fires.
     */
    private boolean handleMotionCapabilities() {
        // Without a callback nothing is reported, though the command still counts as handled.
        if (callback == null) return true;

        try {
            JSONObject json = new JSONObject()
                    .put("status", "success")
                    .put("accelerometer", hasSensor(Sensor.TYPE_ACCELEROMETER))
                    .put("gyroscope", hasSensor(Sensor.TYPE_GYROSCOPE))
                    .put("magnetometer", hasSensor(Sensor.TYPE_MAGNETIC_FIELD))
                    .put("deviceMotion", hasSensor(Sensor.TYPE_ROTATION_VECTOR))
                    .put("barometer", hasSensor(Sensor.TYPE_PRESSURE));
            ActivityBridge.getInstance(ctx);
            // "activity" is always reported true, and maxHz matches the 100 Hz clamp in
            // handleMotion.
            json.put("activity", true)
                    .put("pedometer", hasSensor(Sensor.TYPE_STEP_COUNTER))
                    .put("maxHz", 100.0);
            callback.activity.sendJsEvent("onMotionCapabilities", json.toString());
        } catch (JSONException ignored) { }
        return true;
    }

    /**
     * Check if a sensor type is available.
     */
    public final boolean hasSensor(int type) {
        return sensorManager != null && sensorManager.getDefaultSensor(type) != null;
    }

    /**
     * Dereferences sensorManager, so callers must have ruled out null first.
     */
    public final void addSensor(LinkedHashMap<Integer, Sensor> map, int type) {
        Sensor s = sensorManager.getDefaultSensor(type);
        if (s != null) map.put(type, s);
    }

    public final void unregisterAllSensors() {
        if (sensorManager != null) {
            for (Sensor s : registeredSensors.values()) {
                sensorManager.unregisterListener(this, s);
            }
        }
        registeredSensors.clear();
    }

    /**
     * One-shot step count: with the sensor present and ACTIVITY_RECOGNITION granted, the counter
     * is registered and onSensorChanged answers. Otherwise onPedometerResult gets "unavailable" or
     * "permission_denied".
     */
    private boolean handlePedometer() {
        if (sensorManager == null) {
            sendError("onPedometerResult", "unavailable");

            return true;
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) == null) {
            sendError("onPedometerResult", "unavailable");

            return true;
        }
        ActivityBridge.getInstance(ctx);
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACTIVITY_RECOGNITION)
                == PackageManager.PERMISSION_GRANTED) {
            // One reading of the counter answers: onSensorChanged sends it and unregisters.
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_NORMAL);
            return true;
        }
        sendError("onPedometerResult", "permission_denied");

        return true;
    }

    /**
     * Stops activity updates when "on" is off; otherwise, with ACTIVITY_RECOGNITION held, starts
     * them with results going to the page, and without it reports that activity detection is not
     * permitted.
     */
    private boolean handleActivity(Uri uri) {
        boolean off = isOff(uri.getQueryParameter("on"));
        if (off) {
            ActivityBridge.getInstance(ctx).stopMotionUpdates();
            return true;
        }
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACTIVITY_RECOGNITION)
                == PackageManager.PERMISSION_GRANTED) {
            ActivityBridge.getInstance(ctx).startMotionUpdates(callback);
            return true;
        }
        // The denial goes to ActivityBridge's activeListener rather than this.callback; when that
        // listener is null, nothing is reported.
        ActivityHolder activityCallback = ActivityBridge.getInstance(ctx).activeListener;
        if (activityCallback == null) return true;
        activityCallback.activity.sendJsEvent(
                "onMotionActivityChange",
                "{\"status\":\"error\",\"error\":\"permission_denied\"}");
        return true;
    }

    /**
     * "on" missing or not matching isOff means start. Starting again while active re-registers and
     * resets the reference, so relative altitude restarts at 0.
     */
    private boolean handleBarometer(Uri uri) {
        boolean off = isOff(uri.getQueryParameter("on"));

        if (off) {
            if (baroActive && sensorManager != null) {
                Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                if (s != null) sensorManager.unregisterListener(this, s);
            }
            baroActive = false;
            baroReferencePressure = Float.NaN;
            return true;
        }

        Sensor sensor = sensorManager != null
                ? sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) : null;
        if (sensor == null) {
            sendError("onBarometerChange", "unavailable");
            return true;
        }

        // Removing the existing registration first avoids registering the same listener on the
        // sensor twice.
        if (baroActive) sensorManager.unregisterListener(this, sensor);
        baroActive = true;
        baroReferencePressure = Float.NaN;

        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        return true;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Barometer and step counter events are handled before the running check, so they work
        // without a motion session.
        if (event == null) return;

        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            if (!baroActive || callback == null) return;
            // Android reports pressure in hPa; it is sent divided by 10, in kPa. getAltitude gives
            // metres relative to the first reading: reference 1013.25 and a later 1001.3 give
            // about 100 m, reported with pressure 100.13.
            float pressure = event.values[0];
            if (Float.isNaN(baroReferencePressure)) baroReferencePressure = pressure;
            double altitude = SensorManager.getAltitude(
                    baroReferencePressure, pressure);
            try {
                callback.activity.sendJsEvent("onBarometerChange",
                        new JSONObject()
                                .put("status", "success")
                                .put("pressure", pressure / 10.0)
                                .put("relativeAltitude", altitude)
                                .put("timestamp", System.currentTimeMillis())
                                .toString());
            } catch (JSONException ignored) { }
            return;
        }
        // Unregistering before sending makes each pedometer command yield one reading. The
        // counter's float total is truncated to a long.
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            sensorManager.unregisterListener(this, event.sensor);
            if (callback == null) return;
            try {
                callback.activity.sendJsEvent("onPedometerResult",
                        new JSONObject()
                                .put("status", "success")
                                .put("steps", (long) event.values[0])
                                .toString());
            } catch (JSONException ignored) { }
            return;
        }
        // Motion events arriving after stopMotion or before a start are ignored.
        if (!running) return;

        float[] v = event.values;
        switch (event.sensor.getType()) {
            // Each case caches its vector; only the sensor matching sensorMode emits, so other
            // sensors' values appear in a sample only as of their last event.
            case Sensor.TYPE_ACCELEROMETER:
                accelerometerData = normalizeToG(v);
                if ("accelerometer".equals(sensorMode)) emitSample();
                break;

            case Sensor.TYPE_GYROSCOPE:
                gyroData = new double[] { v[0], v[1], v[2] };
                if ("gyroscope".equals(sensorMode)) emitSample();
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                magnetometerData = new double[] { v[0], v[1], v[2] };
                if ("magnetometer".equals(sensorMode)) emitSample();
                break;

            case Sensor.TYPE_GRAVITY:
                gravityData = normalizeToG(v);
                if ("gravity".equals(sensorMode)) emitSample();
                break;

            case Sensor.TYPE_LINEAR_ACCELERATION:
                userAccelerationData = normalizeToG(v);
                if ("linear".equals(sensorMode)) emitSample();
                break;

            case Sensor.TYPE_ROTATION_VECTOR:
                // getQuaternionFromVector writes w, x, y, z, reordered here to x, y, z, w.
                // getOrientation writes azimuth, pitch, roll in radians; reversing gives roll,
                // pitch, yaw with yaw as azimuth.
                float[] q = new float[4];
                SensorManager.getQuaternionFromVector(q, event.values);
                quaternionData = new double[] { q[1], q[2], q[3], q[0] };
                float[] R = new float[9];
                SensorManager.getRotationMatrixFromVector(R, event.values);
                float[] o = new float[3];
                SensorManager.getOrientation(R, o);
                attitudeData = new double[] {
                        o[2],
                        o[1],
                        o[0]
                };
                if ("rotationvector".equals(sensorMode)) emitSample();
                break;
        }
    }

    @Override public final void onAccuracyChanged(Sensor sensor, int accuracy) { }

    /**
     * Builds one sample from cached values and sends or buffers it. With a threshold, linear
     * acceleration magnitude is used when present. Otherwise the distance of the raw accelerometer
     * magnitude from 1 g is used, so a device at rest scores about 0. With threshold 0.2, a 1.1 g
     * reading scores 0.1 and is skipped, while 1.35 g scores 0.35 and is emitted. Without either
     * accelerometer value, nothing is filtered.
     */
    public final void emitSample() {
        if (callback == null) return;
        // Skip samples whose movement magnitude (in g) stays below the threshold.
        if (threshold > 0 && (userAccelerationData != null || accelerometerData != null)) {
            double mag = 0;
            if (userAccelerationData != null) {
                mag = Math.sqrt(
                        userAccelerationData[0] * userAccelerationData[0]
                                + userAccelerationData[1] * userAccelerationData[1]
                                + userAccelerationData[2] * userAccelerationData[2]);
            } else if (accelerometerData != null) {
                mag = Math.sqrt(
                        accelerometerData[0] * accelerometerData[0]
                                + accelerometerData[1] * accelerometerData[1]
                                + accelerometerData[2] * accelerometerData[2]);
                mag = Math.abs(mag - 1.0);
            }
            if (mag < threshold) return;
        }
        try {
            JSONObject json = new JSONObject()
                    .put("status", "success")
                    .put("timestamp", System.currentTimeMillis());
            // Only requested sensors that have already produced a reading are included; missing
            // ones are omitted rather than null. rotationRate reuses the gyroscope vector.
            if (requestedSensors.contains("accelerometer") && accelerometerData != null)
                json.put("accelerometer", vectorToJson(accelerometerData));
            if (requestedSensors.contains("gyroscope") && gyroData != null)
                json.put("gyroscope", vectorToJson(gyroData));
            if (requestedSensors.contains("magnetometer") && magnetometerData != null)
                json.put("magnetometer", vectorToJson(magnetometerData));
            if (requestedSensors.contains("gravity") && gravityData != null)
                json.put("gravity", vectorToJson(gravityData));
            if (requestedSensors.contains("useracceleration") && userAccelerationData != null)
                json.put("userAcceleration", vectorToJson(userAccelerationData));
            if (requestedSensors.contains("rotationrate") && gyroData != null)
                json.put("rotationRate", vectorToJson(gyroData));
            if (requestedSensors.contains("attitude") && attitudeData != null && quaternionData != null) {
                json.put(
                        "attitude",
                        new JSONObject()
                                .put("roll", attitudeData[0])
                                .put("pitch", attitudeData[1])
                                .put("yaw", attitudeData[2])
                                .put(
                                        "quaternion",
                                        new JSONObject()
                                                .put("x", quaternionData[0])
                                                .put("y", quaternionData[1])
                                                .put("z", quaternionData[2])
                                                .put("w", quaternionData[3])));
            }
            if (batching) {
                bufferSample(json);
            } else {
                callback.activity.sendJsEvent("onMotionChange", json.toString());
            }
        } catch (JSONException ignored) { }
    }

    /**
     * Thins samples by time: with a 1.0 s gap, a sample 400 ms after the last kept one is
     * discarded without counting as dropped, and one 1500 ms after it is kept.
     */
    public final void bufferSample(JSONObject json) {
        long now = System.currentTimeMillis();
        if (batchBufferSeconds > 0 && batchLastSampleTime > 0
                && now - batchLastSampleTime < (long) (batchBufferSeconds * 1000)) {
            return;
        }
        batchLastSampleTime = now;
        batchBuffer.add(json);
        // Trims the oldest entries and shifts batchServerFlushedCount down by the same amount, so
        // it still marks the end of the uploaded prefix: cap 500, size 501, flushed 300 becomes
        // size 500, flushed 299.
        if (batchBuffer.size() > batchCap) {
            int over = batchBuffer.size() - batchCap;
            for (int i = 0; i < over; i++) batchBuffer.remove(0);
            batchDropped += over;
            batchServerFlushedCount = Math.max(0, batchServerFlushedCount - over);
        }
        // Uploads once the unuploaded tail reaches half the cap by integer division: with cap 500,
        // after 250 new samples; with cap 1, after every sample, since 1/2 is 0.
        if (batching && batchServerUrl != null && !batchServerUrl.isEmpty()
                && batchBuffer.size() - batchServerFlushedCount >= batchCap / 2) {
            uploadSamples(true);
        }
    }

    /**
     * Uploads the remaining tail with partial=false, then sends the whole buffer, including
     * samples already uploaded, to the page as one onMotionBatch and resets the counters. The copy
     * is taken before clearing. An empty buffer sends nothing.
     */
    public final void flushBatch() {
        if (batchBuffer.isEmpty()) return;

        uploadSamples(false);

        ArrayList<JSONObject> copy = new ArrayList<>(batchBuffer);
        int dropped = batchDropped;
        batchBuffer.clear();
        batchDropped = 0;
        batchLastSampleTime = 0;
        batchServerFlushedCount = 0;

        try {
            JSONArray arr = new JSONArray();
            for (JSONObject s : copy) arr.put(s);
            String body = new JSONObject()
                    .put("status", "success")
                    .put("samples", arr)
                    .put("count", copy.size())
                    .put("dropped", dropped)
                    .put("from", copy.get(0).optLong("timestamp", 0))
                    .put("to", copy.get(copy.size() - 1).optLong("timestamp", 0))
                    .toString();
            if (callback != null) {
                callback.activity.sendJsEvent("onMotionBatch", body);
            }
        } catch (JSONException ignored) { }
    }

    /**
     * Sends only entries from batchServerFlushedCount onward and marks all of them handed off
     * before building the body. "partial" is true for cap-triggered uploads and false for the
     * final one from flushBatch. The body is built on the calling thread; only JsonPostTask runs
     * on the executor.
     */
    public final void uploadSamples(boolean partial) {
        if (batchServerUrl == null || batchServerUrl.isEmpty()) return;

        if (batchServerFlushedCount >= batchBuffer.size()) return;

        ArrayList<JSONObject> unflushed = new ArrayList<>(
                batchBuffer.subList(batchServerFlushedCount, batchBuffer.size()));
        batchServerFlushedCount = batchBuffer.size();

        try {
            JSONArray arr = new JSONArray();
            for (JSONObject s : unflushed) arr.put(s);
            String body = new JSONObject()
                    .put("status", "success")
                    .put("samples", arr)
                    .put("count", unflushed.size())
                    .put("partial", partial)
                    .put("from", unflushed.get(0).optLong("timestamp", 0))
                    .put("to", unflushed.get(unflushed.size() - 1).optLong("timestamp", 0))
                    .toString();
            // Captures the URL at submission time, so a later stopMotion clearing the field does
            // not affect a queued task.
            String url = batchServerUrl;
            if (url != null && !url.isEmpty()) {
                uploadExecutor.execute(new JsonPostTask(0, url, body));
            }
        } catch (JSONException ignored) { }
    }

    /**
     * Double.parseDouble accepts "NaN", which fails every "> 0" check in handleMotion and so falls
     * back to the default.
     */
    private static Double tryParseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The parameter shadows the field; any name other than the two matched goes to onMotionChange.
     */
    public final void sendError(String callback, String error) {
        if (this.callback == null) return;
        try {
            String json = new JSONObject()
                    .put("status", "error")
                    .put("error", error)
                    .toString();
            switch (callback) {
                case "onBarometerChange":
                    this.callback.activity.sendJsEvent("onBarometerChange", json);
                    break;
                case "onPedometerResult":
                    this.callback.activity.sendJsEvent("onPedometerResult", json);
                    break;
                default:
                    this.callback.activity.sendJsEvent("onMotionChange", json);
                    break;
            }
        } catch (JSONException ignored) { }
    }

    /**
     * Case-insensitive; null returns false, so a missing "on" means turn on, and words such as
     * "no" also count as on.
     */
    public static boolean isOff(String value) {
        if (value == null) return false;
        String l = value.toLowerCase();
        return l.equals("false") || l.equals("0") || l.equals("off");
    }

    /**
     * Divides by standard gravity, 9.80665 m/s², so 19.6133 becomes 2.0 g. Requires at least three
     * values.
     */
    public static double[] normalizeToG(float[] values) {
        return new double[] {
            values[0] / (double) SensorManager.GRAVITY_EARTH,
            values[1] / (double) SensorManager.GRAVITY_EARTH,
            values[2] / (double) SensorManager.GRAVITY_EARTH
        };
    }

    /**
     * Reads only the first three elements.
     */
    public static JSONObject vectorToJson(double[] v) throws JSONException {
        return new JSONObject().put("x", v[0]).put("y", v[1]).put("z", v[2]);
    }
}
