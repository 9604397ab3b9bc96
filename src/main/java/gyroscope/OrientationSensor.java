/*
 * Turns gyroscope readings into JSON messages for a SandboxController's activity, and adds a
 * compass heading worked out from the accelerometer and magnetometer. One shared instance comes
 * from getInstance. enable sets the rotation-speed threshold, saves the state in preferences and
 * registers this object as a listener for the available sensors. The sensor callbacks then update
 * the gravity, geomagnetic, heading and accuracy fields, and each gyroscope reading that passes
 * the threshold is posted to the UI thread along with the latest heading. Nothing is delivered
 * while active is false or callback is null.
 */
package gyroscope;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.pelnorex.leaguesheet.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.web.GyroscopeRunnable;
import app.web.MotionStateRunner;
import app.web.SandboxController;

public final class OrientationSensor implements SensorEventListener {
    /**
     * Created lazily by getInstance and then reused by every later call.
     */
    public static OrientationSensor instance;
    public final SensorManager sensorManager;
    public final Sensor gyroscope;
    public final Sensor accelerometer;
    public final Sensor magnetometer;
    public final SharedPreferences prefs;
    /**
     * Receives all status messages; while it is null, messages are still built but dropped.
     */
    public SandboxController callback;
    /**
     * Threshold on the magnitude of the rotation speed in radians per second; zero or below lets
     * every gyroscope reading through.
     */
    public float thresholdRad = 0f;
    public boolean active = false;
    public boolean registered = false;
    public float[] gravity;
    public float[] geomagnetic;
    /**
     * Stays -1 until a rotation matrix has been computed once; after that it holds degrees in [0,
     * 360).
     */
    public float heading = -1f;
    /**
     * Estimated heading error in degrees, derived from the magnetometer accuracy; -1 when unknown.
     */
    public float headingAccuracy = -1f;
    /**
     * Last magnetometer accuracy seen, kept so that the calibration message is sent only on a
     * change into the unreliable state; -1 before any report.
     */
    public int lastAccuracy = -1;

    public OrientationSensor(Context context) {
        // Any of the sensors may be missing on a device, so each field can be null; enable checks
        // the manager and the gyroscope before using them.
        SensorManager mgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensorManager = mgr;
        this.gyroscope = mgr != null ? mgr.getDefaultSensor(Sensor.TYPE_GYROSCOPE) : null;
        this.accelerometer = mgr != null ? mgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        this.magnetometer = mgr != null ? mgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) : null;
        this.prefs = context.getSharedPreferences("GyroscopePrefs", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls ignore
     * their context argument.
     */
    public static synchronized OrientationSensor getInstance(Context context) {
        if (instance == null) {
            instance = new OrientationSensor(
                    context.getApplicationContext());
        }
        return instance;
    }

    public final void enable(float thresholdDegrees) {
        SensorManager mgr = this.sensorManager;
        // Without a gyroscope the call reports an "unavailable" error and a false motion state,
        // then returns before active is set, so onSensorChanged keeps ignoring events.
        if (mgr == null || this.gyroscope == null) {
            try {
                String payload = new JSONObject()
                        .put("status", "error")
                        .put("error", "unavailable")
                        .toString();
                SandboxController controller = this.callback;
                if (controller != null) {
                    controller.activity.runOnUiThread(new GyroscopeRunnable(controller, payload, 0));
                }
            } catch (JSONException ignored) {}
            SandboxController controller = this.callback;
            if (controller != null) {
                MainActivity activity = controller.activity;
                activity.runOnUiThread(new MotionStateRunner(activity, false, 1));
            }
            return;
        }
        // Example: 10 degrees gives 10 × π / 180 ≈ 0.1745 rad.
        this.thresholdRad = (float) (thresholdDegrees * Math.PI / 180.0);
        this.active = true;
        // apply writes in the background; the saved threshold stays in degrees, not the converted
        // radians.
        this.prefs.edit()
                .putBoolean("gyroscopeActive", true)
                .putFloat("gyroscopeThreshold", thresholdDegrees)
                .apply();
        SandboxController controller = this.callback;
        if (controller != null) {
            MainActivity activity = controller.activity;
            activity.runOnUiThread(new MotionStateRunner(activity, true, 1));
        }
        // Repeated enable calls only update the threshold; this flag keeps the listener from being
        // registered twice.
        if (!this.registered) {
            // The gyroscope runs at the faster game rate and the other two at the UI rate; the
            // accelerometer and magnetometer are optional and only feed the heading.
            mgr.registerListener(this, this.gyroscope, SensorManager.SENSOR_DELAY_GAME);
            if (this.accelerometer != null) {
                mgr.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
            if (this.magnetometer != null) {
                mgr.registerListener(this, this.magnetometer, SensorManager.SENSOR_DELAY_UI);
            }
            this.registered = true;
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only magnetometer accuracy is handled, since it alone drives the heading accuracy
        // estimate.
        if (sensor != null && sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            int previousAccuracy = this.lastAccuracy;
            this.lastAccuracy = accuracy;
            switch (accuracy) {
                case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                    this.headingAccuracy = 5f;
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                    this.headingAccuracy = 15f;
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                    this.headingAccuracy = 30f;
                    break;
                default:
                    this.headingAccuracy = -1f;
                    break;
            }
            // Fires once per transition: HIGH followed by UNRELIABLE sends the message, but a
            // second UNRELIABLE does not. lastAccuracy is updated even while inactive, so an
            // unreliable report before enable suppresses the message until the accuracy changes
            // again.
            if (this.active && accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE && previousAccuracy != SensorManager.SENSOR_STATUS_UNRELIABLE) {
                try {
                    String payload = new JSONObject()
                            .put("status", "calibration_required")
                            .toString();
                    SandboxController controller = this.callback;
                    if (controller != null) {
                        controller.activity.runOnUiThread(new GyroscopeRunnable(controller, payload, 1));
                    }
                } catch (JSONException ignored) {
                }
            }
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event == null || !this.active) {
            return;
        }
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER) {
            if (this.gravity == null) {
                this.gravity = new float[3];
            }
            // Only the first three axis values are copied, and the same array is reused across
            // events.
            System.arraycopy(event.values, 0, this.gravity, 0, 3);
            return;
        }
        if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            if (this.geomagnetic == null) {
                this.geomagnetic = new float[3];
            }
            System.arraycopy(event.values, 0, this.geomagnetic, 0, 3);
            if (this.gravity != null && this.geomagnetic != null) {
                float[] rotationMatrix = new float[9];
                // Needs both vectors; if no matrix can be computed, heading keeps its previous
                // value. Example: an azimuth of -90 degrees is stored as 270.
                if (SensorManager.getRotationMatrix(rotationMatrix, new float[9], this.gravity, this.geomagnetic)) {
                    float[] orientation = new float[3];
                    SensorManager.getOrientation(rotationMatrix, orientation);
                    // Azimuth in degrees, normalized to [0, 360)
                    float azimuth = (float) Math.toDegrees(orientation[0]);
                    if (azimuth < 0f) {
                        azimuth += 360f;
                    }
                    this.heading = azimuth;
                }
            }
            return;
        }
        if (type != Sensor.TYPE_GYROSCOPE) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Example: (0.1, 0.2, 0.2) gives 0.3 rad/s, which passes a 10-degree threshold of 0.1745.
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        // A non-positive threshold reports every reading; otherwise only readings at or above it
        if (!(this.thresholdRad <= 0f || magnitude >= this.thresholdRad)) {
            return;
        }
        // A JSONException, for example from a non-finite value, silently drops this reading.
        // heading and headingAccuracy read -1 until known, and timestamp is wall-clock
        // milliseconds.
        try {
            String payload = new JSONObject()
                    .put("status", "success")
                    .put("x", x)
                    .put("y", y)
                    .put("z", z)
                    .put("heading", this.heading)
                    .put("headingAccuracy", this.headingAccuracy)
                    .put("timestamp", System.currentTimeMillis())
                    .toString();
            SandboxController controller = this.callback;
            if (controller != null) {
                controller.activity.runOnUiThread(new GyroscopeRunnable(controller, payload, 1));
            }
        } catch (JSONException ignored) {
        }
    }
}
