/*
 * Robolectric tests for the motion, barometer, pedometer, activity-recognition and gyroscope
 * bridges. Each test registers shadow sensors, opens MainActivity, drives the page with motion or
 * gyroscope URLs, and pushes readings with send. It then waits for the JavaScript callbacks
 * RecordingWebView captured. Activity results go through the PendingIntent held in
 * ActivityRecognitionClient.registered, and a MockWebServer takes batched uploads.
 */
package com.pelnorex.leaguesheet

import android.Manifest.permission.ACTIVITY_RECOGNITION
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import app.media2.MotionBridge
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.DetectedActivity
import com.pelnorex.leaguesheet.LocPage.open as openMain
import com.pelnorex.leaguesheet.RecordingWebView.Companion.scripts
import com.pelnorex.leaguesheet.LocPage.waitFor
import com.pelnorex.leaguesheet.motion.MotionActivityReceiver
import java.util.concurrent.TimeUnit.SECONDS
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class MotionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sensors = shadowOf(app.getSystemService(SensorManager::class.java))

    /**
     * Adds a shadow sensor of the type to the SensorManager; it must exist before the request that
     * looks it up, which is why the step counter is added only after the first pedometer request.
     */
    private fun sensor(type: Int) = ShadowSensor.newInstance(type).also { sensors.addSensor(it) }
    /**
     * Every event has timestamp 1 and goes to all listeners of that sensor.
     */
    private fun send(sensor: Sensor, vararg values: Float) =
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build())

    @Test fun motionStreamsSamplesOfTheRequestedSensorsUntilStopped() {
        val acc = sensor(Sensor.TYPE_ACCELEROMETER)
        val gyro = sensor(Sensor.TYPE_GYROSCOPE)
        val a = openMain()
        go(a, "motion://start?sensors=accelerometer,gyroscope")
        waitFor("window.motionActive = true")
        // The gyroscope is sent first, yet the sample still lists the accelerometer first.
        // GRAVITY_EARTH on z comes out as 1, so acceleration is reported in multiples of standard
        // gravity.
        send(gyro, 0.5f, 0.25f, 0f)
        send(acc, 0f, 0f, SensorManager.GRAVITY_EARTH)
        val sample = waitFor("window['onMotionChange']({\"status\":\"success\"")
        assertTrue(sample, sample.contains("\"accelerometer\":{\"x\":0,\"y\":0,\"z\":1},\"gyroscope\":{\"x\":0.5,\"y\":0.25,\"z\":0}"))
        // No compass sensor is registered, so the error names it as unsupported.
        go(a, "motion://start?sensors=gyroscope,compass")
        waitFor("\"error\":\"unsupported_sensor\",\"sensor\":\"compass\"")
        go(a, "motion://stop")
        waitFor("window.motionActive = false")
        // hasListener false shows that stop unregistered the bridge.
        assertFalse(sensors.hasListener(MotionBridge.instance))
    }

    @Test fun batchedSamplesGoToTheServerAndToThePageAtStop() {
        val server = MockWebServer().apply { start() }
        val acc = sensor(Sensor.TYPE_ACCELEROMETER)
        val a = openMain()
        // With these parameters the server gets a partial batch holding one sample. At stop the
        // page gets both samples with none dropped and never a per-sample onMotionChange.
        go(a, "motion://start?sensors=accelerometer&buffer=0.001&cap=2&server=${server.url("/batch")}")
        send(acc, 0f, 0f, 1f)
        Thread.sleep(5)
        send(acc, 0f, 0f, 2f)
        assertTrue(server.takeRequest(5, SECONDS)!!.body.readUtf8().contains("\"count\":1,\"partial\":true"))
        go(a, "motion://stop")
        assertTrue(waitFor("window['onMotionBatch']").contains("\"count\":2,\"dropped\":0"))
        assertFalse(scripts.any { it.contains("onMotionChange") })
        server.shutdown()
    }

    @Test fun capabilitiesBarometerAndPedometerAnswer() {
        val pressure = sensor(Sensor.TYPE_PRESSURE)
        val a = openMain()
        go(a, "motion://capabilities")
        // Only the pressure sensor was added, so barometer is the one capability reported true.
        waitFor("\"accelerometer\":false,\"gyroscope\":false,\"magnetometer\":false,\"deviceMotion\":false,\"barometer\":true")
        go(a, "motion://barometer")
        send(pressure, 1000f)
        // 1000 hPa from the sensor arrives as pressure 100, that is in kPa; the first reading
        // gives relative altitude 0.
        waitFor("window['onBarometerChange']({\"status\":\"success\",\"pressure\":100,\"relativeAltitude\":0")
        go(a, "motion://pedometer")
        // With neither a step counter nor ACTIVITY_RECOGNITION, the answer is unavailable.
        waitFor("window['onPedometerResult']({\"status\":\"error\",\"error\":\"unavailable\"}")
        val counter = sensor(Sensor.TYPE_STEP_COUNTER)
        shadowOf(app).grantPermissions(ACTIVITY_RECOGNITION)
        go(a, "motion://pedometer")
        send(counter, 1234f)
        waitFor("window['onPedometerResult']({\"status\":\"success\",\"steps\":1234}")
        // After one count the bridge no longer listens to the counter, so each pedometer request
        // reads once.
        assertFalse(sensors.hasListener(MotionBridge.instance, counter))
    }

    @Test fun activityResultsReachThePageUntilActivityIsTurnedOff() {
        val a = openMain()
        go(a, "motion://activity")
        // Without ACTIVITY_RECOGNITION the request fails at once and registers nothing.
        waitFor("window['onMotionActivityChange']({\"status\":\"error\",\"error\":\"permission_denied\"}")
        assertTrue(ActivityRecognitionClient.registered.isEmpty())
        shadowOf(app).grantPermissions(ACTIVITY_RECOGNITION)
        // Each result lists STILL at 10 and the given type at 80; the page gets the likelier one,
        // with 80 scaled to confidence 0.8.
        fun result(type: Int) = Intent()
            .putExtra(ActivityRecognitionResult.EXTRA, ActivityRecognitionResult(listOf(DetectedActivity(DetectedActivity.STILL, 10), DetectedActivity(type, 80))))
        // the device's recogniser sends its results through the PendingIntent the app registered
        fun deliver(type: Int) = ActivityRecognitionClient.registered.single().send(app, 0, result(type))
        go(a, "motion://activity")
        deliver(DetectedActivity.ON_FOOT)
        waitFor("\"type\":\"walking\",\"confidence\":0.8")
        go(a, "motion://activity?on=off")
        assertTrue(ActivityRecognitionClient.registered.isEmpty())
        // After off, even a result broadcast straight to the receiver must produce no script.
        app.sendBroadcast(result(DetectedActivity.RUNNING).setClass(app, MotionActivityReceiver::class.java))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(scripts.any { it.contains("\"running\":true") })
        // on again after an off: results reach the page again
        go(a, "motion://activity")
        deliver(DetectedActivity.IN_VEHICLE)
        // IN_VEHICLE reaches the page as automotive.
        waitFor("\"type\":\"automotive\"")
    }

    @Test fun gyroscopeReportsTurnsPastTheThresholdUntilStopped() {
        val gyro = sensor(Sensor.TYPE_GYROSCOPE)
        val a = openMain()
        // Of the two readings that follow, only the second passes threshold 10, so exactly one
        // callback is expected.
        go(a, "gyroscope://start?threshold=10")
        waitFor("window.gyroscopeActive = true")
        send(gyro, 0.1f, 0f, 0f)
        send(gyro, 0.5f, 0.25f, 0f)
        val reading = waitFor("window.onGyroscopeChange({\"status\":\"success\"")
        assertTrue(reading, reading.contains("{\"status\":\"success\",\"x\":0.5,\"y\":0.25,\"z\":0,"))
        assertEquals(1, scripts.count { it.contains("onGyroscopeChange") })
        go(a, "gyroscope://stop")
        // A reading after stop adds no callback.
        send(gyro, 1f, 0f, 0f)
        assertEquals(1, scripts.count { it.contains("onGyroscopeChange") })
    }

    @Test fun gyroscopeWithoutTheSensorAnswersUnavailable() {
        go(openMain(), "gyroscope://start?threshold=10")
        waitFor("window.onGyroscopeChange({\"status\":\"error\",\"error\":\"unavailable\"}")
        // Without a gyroscope the page gets the error and is told the gyroscope is inactive.
        waitFor("window.gyroscopeActive = false")
    }
}
