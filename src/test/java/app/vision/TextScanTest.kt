package app.vision

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.activity.ComponentActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // until WebViewApp is in the build
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextScanTest {
    private val server = MockWebServer()
    private val scripts = mutableListOf<String>()
    private lateinit var activity: ComponentActivity
    private lateinit var webView: WebView

    /** A PNG of black words on white, as a page would photograph them. */
    private val png: ByteArray by lazy {
        val bitmap = Bitmap.createBitmap(900, 220, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint().apply { color = Color.BLACK; textSize = 72f; isAntiAlias = true }
        canvas.drawText("LEAGUE SHEET", 40f, 90f, paint)
        canvas.drawText("ROUND 7", 40f, 180f, paint)
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    @Before fun setUp() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        webView = object : WebView(activity) {
            override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) { scripts.add(script) }
        }
        activity.setContentView(webView)
    }

    @After fun tearDown() = server.shutdown()

    /** The call AppWebClient makes for a vision:// URL, then the page's next non-queued onVisionEvent. */
    private fun ocr(url: String): JSONObject {
        scripts.clear()
        VisionBridge.handleCommand(Uri.parse(url), webView, activity)
        return event()
    }

    private fun event(): JSONObject {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            val events = scripts.mapNotNull { Regex("onVisionEvent\\((\\{.*\\})\\);").find(it)?.groupValues?.get(1) }.map(::JSONObject)
            events.lastOrNull { it.getString("status") != "queued" }?.let { return it }
            Thread.sleep(50)
        }
        fail("no onVisionEvent: $scripts"); throw AssertionError()
    }

    private fun assertText(reply: JSONObject, id: String) {
        assertEquals(reply.toString(), "success", reply.getString("status"))
        assertEquals(id, reply.getString("id"))
        assertEquals("LEAGUE SHEET\nROUND 7", reply.getString("text"))
        assertEquals("ROUND 7", reply.getJSONArray("lines").getJSONObject(1).getString("text"))
    }

    @Test fun imageFromServerComesBackAsItsText() {
        server.enqueue(MockResponse().setBody(Buffer().write(png)))
        assertText(ocr("vision://ocr?id=r1&src=" + Uri.encode("http://127.0.0.1:${server.port}/sheet.png")), "r1")
    }

    @Test fun dataUriFromJavaScriptAndFilePathAreRead() {
        val data = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP)
        assertText(ocr("vision://ocr?id=d1&lang=en&src=" + Uri.encode(data)), "d1")
        val file = File(activity.cacheDir, "sheet.png").apply { writeBytes(png) }
        assertText(ocr("vision://ocr?id=f1&lang=en&src=" + Uri.encode(file.path)), "f1")
    }

    @Test fun pickerWithoutPresenterUnknownSourceAndBadImageAnswerErrorsWithTheId() {
        fun error(url: String) = ocr(url).let { assertEquals("error", it.getString("status")); it.getString("id") + ":" + it.getJSONObject("error").getString("code") }
        assertEquals("p1:no_presenter", error("vision://ocr?id=p1&src=@imagepicker"))
        assertEquals("u1:decode_failed", error("vision://ocr?id=u1&src=@camera")) // read as base64, which is no image
        assertEquals("u2:invalid_src", error("vision://ocr?id=u2&src=" + Uri.encode("???")))
        assertEquals("b1:decode_failed", error("vision://ocr?id=b1&src=" + Uri.encode("data:image/png;base64,AAAA")))
    }
}
