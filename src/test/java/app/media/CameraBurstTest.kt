package app.media

import com.pelnorex.leaguesheet.go
import android.Manifest
import android.app.ForegroundServiceStartNotAllowedException
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.util.Base64
import androidx.camera.lifecycle.ProcessCameraProvider
import com.pelnorex.leaguesheet.MainActivity
import com.pelnorex.leaguesheet.MediaCaptureService
import com.pelnorex.leaguesheet.RecordingWebView
import java.io.File
import java.time.Duration
import java.util.function.IntFunction
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraBurstTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private val burst get() = BurstCapture.getInstance(app)

    @Before fun setUp() {
        BurstCapture.instance = null
        RecordingWebView.scripts.clear()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        // The device: a back camera that sees a red frame, no front one.
        val frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        ProcessCameraProvider.frameSource = IntFunction { lens -> if (lens == 1) frame else null }
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("skipBiometric", true)).setup().get()
    }

    /** The page navigates to url. */
    private fun camera(url: String) = go(activity, url)

    /** Runs the app until the page is handed window[event](json) once more, and returns the json. */
    private var seen = 0
    private fun event(event: String): JSONObject {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val scripts = RecordingWebView.scripts
            while (seen < scripts.size) Regex("window\\['$event'\\]\\((.*)\\); \\}").find(scripts[seen++])?.let { return JSONObject(it.groupValues[1]) }
            Thread.sleep(20)
        }
        throw AssertionError("no $event")
    }

    private fun jpeg(bytes: ByteArray) = assertTrue(bytes.size > 4 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte())

    @Test fun burstOfThreeHandsThePageThreePhotosWhileTheServiceRunsAndClearDeletesThem() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        camera("camera://capabilities")
        assertEquals("{\"status\":\"success\",\"back\":true,\"front\":false,\"maxBurst\":60}", event("onCameraCapabilities").toString())
        camera("camera://burst?count=3&interval=200")
        camera("camera://burst?count=1")
        assertEquals("busy", event("onCameraBurst").getString("error"))
        val started = shadowOf(app).nextStartedService
        assertEquals(MediaCaptureService::class.java.name, started.component!!.className)
        val reply = event("onCameraBurst")
        assertEquals(3, reply.getInt("count"))
        val photos = (0 until 3).map { File(Uri.parse(reply.getJSONArray("photos").getString(it)).path!!) }
        photos.forEach { jpeg(it.readBytes()) }
        assertEquals(MediaCaptureService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertTrue(!burst.busy)
        // The service goes foreground while it runs and stops itself after five minutes.
        val service = Robolectric.buildService(MediaCaptureService::class.java, started).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Started where it may not go foreground (from the background), it stops at once.
        val refused = Robolectric.buildService(MediaCaptureService::class.java, started).create().get()
        shadowOf(refused).setThrowInStartForeground(ForegroundServiceStartNotAllowedException("background"))
        refused.onStartCommand(started, 0, 1)
        assertTrue(shadowOf(refused).isStoppedBySelf)
        camera("camera://clear")
        assertEquals(3, event("onCameraBurst").getInt("deleted"))
        assertTrue(photos.none { it.exists() })
    }

    @Test fun withoutPermissionItAsksThenRunsOnAGrantAndAnswersAnErrorOnADenial() {
        camera("camera://burst?count=1&encode=base64")
        assertEquals(7732, shadowOf(activity).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(7732, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val photo = event("onCameraBurst").getJSONArray("photos").getString(0)
        jpeg(Base64.decode(photo.removePrefix("data:image/jpeg;base64,"), Base64.DEFAULT))
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        camera("camera://burst?count=2")
        activity.onRequestPermissionsResult(7732, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("{\"status\":\"error\",\"error\":\"permission_denied\"}", event("onCameraBurst").toString())
        camera("camera://burst?count=1&camera=front") // no front camera on this device
        assertEquals("unavailable", event("onCameraBurst").getString("error"))
    }
}
