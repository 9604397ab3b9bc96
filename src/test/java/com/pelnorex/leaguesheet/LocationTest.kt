/*
 * Robolectric tests for the location bridge. LocPage resets the static singletons and opens
 * MainActivity, and the tests steer the page with location URLs through go. Fixes come from the
 * shadow LocationManager, uploads land in a per-test MockWebServer, and GPSService is built by
 * hand from the intent the activity asked to start. Results are read from the scripts
 * RecordingWebView captured and from LocationStore.
 */
package com.pelnorex.leaguesheet

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import app.location.LocationTracker
import app.media2.ActivityBridge
import app.media2.MotionBridge
import com.google.android.gms.location.ActivityRecognitionClient
import gyroscope.OrientationSensor
import java.util.concurrent.TimeUnit.SECONDS
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import storage.LocationStore

/** The main screen as location, motion and gyroscope tests use it, and the scripts it runs. */
internal object LocPage {
    /** Opens the main screen anew: the singletons keep the previous test's context. */
    fun open(): MainActivity {
        // The script list is static, so clearing it keeps waitFor from matching output left by an
        // earlier test.
        RecordingWebView.scripts.clear()
        LocationTracker.instance = null
        MotionBridge.instance = null
        ActivityBridge.instance = null
        ActivityRecognitionClient.registered.clear()
        OrientationSensor.instance = null
        val app = RuntimeEnvironment.getApplication()
        // setup() runs create, start and resume, so the WebView and its clients exist when this
        // returns.
        return Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("skipBiometric", true)).setup().get()
    }

    /** The page navigates to [url]: AppWebClient, which MainActivity sets on its WebView, takes it. */
    /** The first script the page got that contains [what], waiting for it up to 3 s. */
    fun waitFor(what: String): String {
        // Up to 300 rounds of idling the main looper, checking, then sleeping 10 ms gives
        // background work about 3 s to post its script.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            RecordingWebView.scripts.firstOrNull { it.contains(what) }?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no script with $what in ${RecordingWebView.scripts}")
    }
}

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow LocationManager: simulateLocation feeds listeners, and getLocationRequests shows what
     * is still requested.
     */
    private val locations = shadowOf(app.getSystemService(LocationManager::class.java))
    private val server = MockWebServer()

    @Before fun startServer() = server.start()
    @After fun stopServer() = server.shutdown()

    /**
     * Every fix is at latitude 52.5, longitude 13.25 and stamped with the current elapsed-realtime
     * clock; the tests match these numbers in the JSON sent out.
     */
    private fun fix(provider: String) = Location(provider).apply {
        latitude = 52.5; longitude = 13.25; time = 1000; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    @Test fun simpleLocationAsksForPermissionThenSetsTheSession() {
        val a = LocPage.open()
        go(a, "location://simple")
        // Without the permission, the first navigation must ask for it with request code 1456
        // before any fix is requested.
        assertEquals(1456, shadowOf(a).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // Calling the result by hand stands in for the system dialog; grant result 0 is
        // PERMISSION_GRANTED.
        a.onRequestPermissionsResult(1456, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(0))
        locations.simulateLocation(fix("gps"))
        LocPage.waitFor("window.locationSession = [{\"latitude\":52.5,\"longitude\":13.25")
    }

    @Test fun trackingStoresUploadsAndSendsEachFixUntilStopped() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val a = LocPage.open()
        go(a, "location://track?server=${server.url("/fix")}&buffer=1")
        // go only asks for the service; building it from nextStartedService runs onCreate and
        // onStartCommand with that exact intent and startId 1.
        val service = Robolectric.buildService(GPSService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        LocPage.waitFor("var locationTracking = true")
        locations.simulateLocation(fix("gps"))
        // takeRequest waits up to 5 s and returns null on a timeout, which fails at the !!.
        assertTrue(server.takeRequest(5, SECONDS)!!.body.readUtf8().startsWith("{\"latitude\":52.5,\"longitude\":13.25"))
        LocPage.waitFor("window.onLocationChange({\"latitude\":52.5")
        // a page loaded by a new process gets the stored fixes
        RecordingWebView.scripts.clear()
        // With the tracker nulled, the replayed onPageFinished can find the fix only in storage.
        LocationTracker.instance = null
        shadowOf(a.webView).webViewClient.onPageFinished(a.webView, "https://page/")
        LocPage.waitFor("window.onLocationChange({\"latitude\":52.5")
        // stoplocation:// hands the page the stored session and stops the service
        assertEquals(13.25, LocationStore.readAll(a).getJSONObject(0).getDouble("longitude"), 0.0)
        go(a, "stoplocation://")
        assertTrue(LocPage.waitFor("window.locationSession = [").contains("13.25"))
        LocPage.waitFor("var locationTracking = false")
        // stoplocation only asks for the stop; the test runs destroy itself, after which the store
        // must be empty.
        assertEquals(GPSService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        assertEquals(0, LocationStore.readAll(a).length())
        // a URL without a host names no mode and starts nothing
        go(a, "location://")
        LocPage.waitFor("window.onNativeFeatureUnavailable('location_tracking')")
        // Reading nextStartedService removes the intent it returns, so null here means nothing new
        // was started.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test fun significantModeHandsFixesToItsReceiver() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val a = LocPage.open()
        // tracking switched to significant mode leaves no continuous request behind
        go(a, "location://track?buffer=1")
        val service = Robolectric.buildService(GPSService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // The second navigation's intent restarts the same service with startId 2 before it is
        // destroyed.
        go(a, "location://track?server=${server.url("/fix")}&movement=50000")
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2).destroy()
        // No GPS request is left, yet a network-provider fix still reaches the page, the server
        // and the store.
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
        locations.simulateLocation(fix("network"))
        LocPage.waitFor("window.onLocationChange({\"latitude\":52.5")
        assertTrue(server.takeRequest(5, SECONDS)!!.body.readUtf8().contains("\"longitude\":13.25"))
        assertEquals(1, LocationStore.readAll(a).length())
    }
}
