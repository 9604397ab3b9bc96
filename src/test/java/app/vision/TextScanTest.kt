package app.vision

import com.pelnorex.leaguesheet.go
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.os.Environment
import android.util.Base64
import android.webkit.CookieManager
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import com.pelnorex.leaguesheet.MainActivity
import com.pelnorex.leaguesheet.RecordingWebView
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class TextScanTest {
    private val server = MockWebServer()
    private lateinit var activity: MainActivity
    /**
     * An index into RecordingWebView.scripts. setUp starts it past the start-up scripts, and
     * event() advances it past every script it reads, whether or not that script matches.
     */
    private var seen = 0

    /** A PNG of black words on white, as a page would photograph them. */
    private val png: ByteArray by lazy {
        // A 900 by 220 white bitmap with 72 px text at baselines 90 and 180 keeps the two words on
        // separate lines; NATIVE graphics mode makes drawText produce real pixels.
        val bitmap = Bitmap.createBitmap(900, 220, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint().apply { color = Color.BLACK; textSize = 72f; isAntiAlias = true }
        canvas.drawText("LEAGUE SHEET", 40f, 90f, paint)
        canvas.drawText("ROUND 7", 40f, 180f, paint)
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }
    /**
     * Written once into the app's cache directory; the error test expects a path there to be
     * reported as file_unreadable.
     */
    private val pngFile by lazy { File(activity.cacheDir, "sheet.png").apply { writeBytes(png) } }

    @Before fun setUp() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("skipBiometric", true)).setup().get()
        seen = RecordingWebView.scripts.size
    }

    @After fun tearDown() = server.shutdown()

    /** The page navigates to url. */
    private fun go(url: String) = go(activity, url)

    /** The page navigates to a vision:// URL; returns its next onVisionEvent that is not "queued". */
    private fun ocr(url: String): JSONObject {
        go(url)
        return event()
    }

    private fun event(): JSONObject {
        // Up to 600 rounds of 50 ms, which is about 30 s, idling the main looper each time so
        // replies posted there get recorded.
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            val scripts = RecordingWebView.scripts
            while (seen < scripts.size) {
                // Pulls the JSON argument out of onVisionEvent(...); scripts without that call
                // yield null but still count as seen.
                val json = Regex("onVisionEvent\\((\\{.*\\})\\);").find(scripts[seen++])?.groupValues?.get(1)?.let(::JSONObject)
                // "queued" is an interim status, so the loop keeps reading until a final success
                // or error arrives.
                if (json != null && json.getString("status") != "queued") return json
            }
            Thread.sleep(50)
        }
        throw AssertionError("no onVisionEvent")
    }

    private fun assertText(reply: JSONObject, id: String) {
        // The whole reply is used as the failure message, so a wrong status shows the error it
        // carried.
        assertEquals(reply.toString(), "success", reply.getString("status"))
        assertEquals(id, reply.getString("id"))
        assertEquals("LEAGUE SHEET\nROUND 7", reply.getString("text"))
        // Index 1 in lines is the second drawn line, which confirms the lines were split at the
        // right place.
        assertEquals("ROUND 7", reply.getJSONArray("lines").getJSONObject(1).getString("text"))
    }

    @Test fun imageFromServerComesBackAsItsTextWithCookiesOnlyFromThePagesOrigin() {
        val url = "http://127.0.0.1:${server.port}/sheet.png"
        // The cookie belongs to the server's origin, not to the page the WebView currently shows.
        CookieManager.getInstance().setCookie(url, "session=abc")
        server.enqueue(MockResponse().setBody(Buffer().write(png)))
        assertText(ocr("vision://ocr?id=r1&src=" + Uri.encode(url)), "r1")
        assertNull(server.takeRequest().getHeader("Cookie")) // the page is on its own site
        // Once the WebView is on the server's origin, the same image request carries the cookie.
        activity.webView.loadUrl("http://127.0.0.1:${server.port}/")
        server.enqueue(MockResponse().setBody(Buffer().write(png)))
        assertText(ocr("vision://ocr?id=r2&src=" + Uri.encode(url)), "r2")
        assertEquals("session=abc", server.takeRequest().getHeader("Cookie"))
    }

    @Test fun dataUriFromJavaScriptAndFilePathAreRead() {
        val data = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP)
        // Sends the command through the VisionUrlBridge JavaScript interface instead of a
        // navigation; event() still finds its reply among the recorded scripts.
        val js = shadowOf(activity.webView).getJavascriptInterface("VisionUrlBridge") as VisionUrlBridge
        js.handle("vision://ocr?id=d1&lang=en&src=" + Uri.encode(data))
        assertText(event(), "d1")
        // A file in public Downloads can be read by its path, unlike the private cache file used
        // in the error test.
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        assertText(ocr("vision://ocr?id=f1&lang=en&src=" + Uri.encode(File(downloads, "sheet.png").apply { writeBytes(png) }.path)), "f1")
    }

    @Test fun filePickerAndDocumentScannerHandTheirImageOn() {
        go("vision://ocr?id=k1&lang=en&src=@filepicker")
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The captured picker launch is answered with the PNG's file URI, as if the user had
        // chosen it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pngFile)))
        assertText(event(), "k1")
        go("vision://ocr?id=s1&lang=en&src=@documentscanner")
        val scan = shadowOf(activity).nextStartedActivityForResult
        // A scanner result with one page URI, turned into the intent the scanner activity would
        // return.
        val pages = GmsDocumentScanningResult(listOf(Uri.fromFile(pngFile)), null, 0)
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, pages.toIntent())
        assertText(event(), "s1")
    }

    @Test fun pickerWithoutPickerUnknownSourceAndBadImageAnswerErrorsWithTheId() {
        // Asserts status error, then condenses the reply to "id:code", e.g. "p1:no_presenter".
        fun error(url: String) = ocr(url).let { assertEquals("error", it.getString("status")); it.getString("id") + ":" + it.getJSONObject("error").getString("code") }
        // With activity checking on, starting an intent that no installed activity resolves fails,
        // so the picker cannot be shown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true) // no app answers the picker's intent
        assertEquals("p1:no_presenter", error("vision://ocr?id=p1&src=@imagepicker"))
        assertEquals("u1:decode_failed", error("vision://ocr?id=u1&src=@camera")) // read as base64, which is no image
        assertEquals("u2:invalid_src", error("vision://ocr?id=u2&src=" + Uri.encode("???")))
        // Valid base64 that is not a PNG is reported as decode_failed rather than invalid_src.
        assertEquals("b1:decode_failed", error("vision://ocr?id=b1&src=" + Uri.encode("data:image/png;base64,AAAA")))
        assertEquals("f2:file_unreadable", error("vision://ocr?id=f2&src=" + Uri.encode(pngFile.path))) // the app's private storage
    }
}
