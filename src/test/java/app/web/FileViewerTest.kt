package app.web

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.pdf.LoadParams
import android.graphics.pdf.RenderParams
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.pelnorex.leaguesheet.MainActivity
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.time.Duration
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J12: fileviewer:// downloads the file with the page's cookie and user agent and shows it in the preview sheet. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FileViewerTest.PdfStandIn::class])
class FileViewerTest {
    private val server = MockWebServer()
    private lateinit var activity: MainActivity

    @Before fun setUp() {
        // With the Choreographer paused, Compose frames run only when settle advances the clock
        // with idleFor.
        ShadowChoreographer.setPaused(true) // frames only as the clock is advanced
        server.start()
        activity = Robolectric.buildActivity(MainActivity::class.java,
            Intent().putExtra("skipBiometric", true)).setup().get()
    }

    @After fun tearDown() = server.shutdown()

    /** The page navigates to fileviewer://src=<url>&theme=dark (the documented form), then the UI settles. */
    private fun open(path: String, body: Buffer, type: String?, code: Int = 200, ready: () -> Boolean) {
        // A null type leaves the response without a Content-Type header.
        server.enqueue(MockResponse().setResponseCode(code).setBody(body).apply { if (type != null) setHeader("Content-Type", type) })
        val url = server.url(path).toString()
        CookieManager.getInstance().setCookie(url, "session=abc")
        // The cookie and user agent set here are what the download request is later checked for.
        activity.webView.settings.userAgentString = "LeagueSheet-UA"
        shadowOf(activity.webView).webViewClient.shouldOverrideUrlLoading(activity.webView, "fileviewer://src=" + Uri.encode(url) + "&theme=dark")
        // The progress bar is already visible when the navigation returns, before any frame or IO
        // has run.
        assertEquals(View.VISIBLE, activity.progressBar.visibility)
        settle(ready)
    }

    /** Runs frames (and gives the IO threads time) until [done], for at most 6 s. */
    private fun settle(done: () -> Boolean = { false }) {
        // Up to 300 passes of a 16 ms frame plus a 2 ms sleep. done() is not consulted before pass
        // 11, so at least 11 frames always run.
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (i > 10 && done()) return
            Thread.sleep(2)
        }
    }

    private fun sheetNodes(): List<SemanticsNode> {
        // No dialog, or one no longer showing, yields an empty list, which is how a closed sheet
        // is detected.
        val dialog = ShadowDialog.getLatestDialog() ?: return emptyList()
        if (!dialog.isShowing) return emptyList()
        // Depth-first search for the first view that is a ViewRootForTest, the Compose owner of
        // the sheet.
        fun owner(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { owner(g.getChildAt(it)) } }
        // Robolectric runs no layout pass on the sheet's window after the first: lay out what recomposed
        val root = owner(dialog.window!!.decorView)!!.also { it.measureAndLayoutForTest() }
        // Merged nodes put a button's text and its click action on the same node, which click
        // depends on.
        return root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
    }

    /**
     * Images are picked out by content descriptions starting with fileviewer_; the image check
     * then expects the file extension at the end.
     */
    private fun images() = sheetNodes().flatMap { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }.filter { it.startsWith("fileviewer_") }

    private fun texts() = sheetNodes().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /**
     * Runs the OnClick action of the first node whose text exactly equals label, and throws if
     * there is none.
     */
    private fun click(label: String) = sheetNodes().first { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } &&
            n.config.getOrNull(SemanticsActions.OnClick) != null
    }.config[SemanticsActions.OnClick].action!!.invoke()

    /**
     * Counts the ComposeView children in the activity's content frame; the sheet adds one while
     * open, and closing it removes it.
     */
    private fun hostViews() = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)!!.let { c ->
        (0 until c.childCount).count { c.getChildAt(it) is ComposeView }
    }

    // One test for the sheet: Compose's UI dispatcher keeps the first test's Choreographer, so a second
    // Robolectric test in this JVM would get no frames.
    @Test fun pdfImageTextAndCsvShowAndShare() {
        // The charset parameter does not stop the type from being treated as PDF; three pages make
        // the counter read "1 / 3".
        open("/docs/report.pdf", Buffer().writeUtf8(pdf(3)), "application/pdf; charset=binary") { "1 / 3" in texts() }
        val request = server.takeRequest()
        assertEquals("session=abc", request.getHeader("Cookie"))
        assertEquals("LeagueSheet-UA", request.getHeader("User-Agent"))
        assertEquals(View.GONE, activity.progressBar.visibility)
        assertTrue(texts().toString(), texts().containsAll(listOf("report.pdf", "1 / 3")))
        // single() also asserts that exactly one copy was cached in the fileviewer directory.
        val saved = activity.cacheDir.resolve("fileviewer").listFiles()!!.single()
        assertTrue(saved.name, saved.name.endsWith(".pdf"))
        click("Next")
        settle { "2 / 3" in texts() }
        assertTrue(texts().toString(), "2 / 3" in texts())
        // Exactly one ComposeView host is attached while the sheet is open.
        assertEquals(1, hostViews())
        click("Close")
        settle { hostViews() == 0 }
        assertTrue(sheetNodes().isEmpty())
        assertEquals(0, hostViews())

        // The path /pics/crest has no extension, so the ".png" at the end of the description must
        // come from the image/png content type.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        open("/pics/crest", Buffer().write(png.toByteArray()), "image/png") { images().isNotEmpty() }
        assertTrue(images().toString(), images().single().endsWith(".png"))

        // Plain text is shown as one text node that keeps its newline.
        open("/notes.txt", Buffer().writeUtf8("Kick-off at 7\nbring boots"), "text/plain") { "Kick-off at 7\nbring boots" in texts() }
        assertTrue(texts().toString(), "Kick-off at 7\nbring boots" in texts())

        // The quoted field keeps its comma, so the row splits into "Reds, FC" and "12" rather than
        // three cells.
        open("/sheet.csv", Buffer().writeUtf8("team,points\n\"Reds, FC\",12\n"), "text/csv") { "Reds, FC" in texts() }
        assertTrue(texts().toString(), texts().containsAll(listOf("team", "Reds, FC", "12")))
        click("Share")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/csv", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        // The file is shared through the app's own provider authority and can be read back through
        // contentResolver; its first line is the CSV header.
        assertEquals(activity.packageName + ".provider", uri.authority)
        activity.contentResolver.openInputStream(uri)!!.use { assertEquals("team,points", it.reader().readLines()[0]) }
    }

    @Test fun failedDownloadHidesProgressAndSaysSo() {
        // A 404 shows no sheet, so waiting for a toast is the completion signal.
        open("/missing.pdf", Buffer().writeUtf8("gone"), "text/plain", code = 404) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(View.GONE, activity.progressBar.visibility)
        assertEquals("No app can open this file", ShadowToast.getTextOfLatestToast())
        assertTrue(sheetNodes().isEmpty())
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) fun aLargeImageIsDecodedAtMost2048PxWide() {
        val file = activity.cacheDir.resolve("wide.png")
        file.outputStream().use { Bitmap.createBitmap(3000, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // invokeSuspend is called directly with Unit; a 3000 px wide image comes back 1500 px
        // wide, under the 2048 px cap.
        assertEquals(1500, (FilePreviewLoader(file, null, 1).invokeSuspend(Unit) as ImageBitmap).width)
    }

    /** A PDF of [pages] empty pages. */
    private fun pdf(pages: Int): String {
        // Object 1 is the catalog and object 2 the page tree, so page objects are numbered from 3;
        // pdf(3) gives Kids [3 0 R 4 0 R 5 0 R].
        val kids = (0 until pages).joinToString(" ") { "${3 + it} 0 R" }
        val pageObjects = (0 until pages).joinToString("") { "${3 + it} 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >> endobj\n" }
        // The catalog points to the page tree, whose Count equals the number of page objects
        // written.
        return "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n" +
            "2 0 obj << /Type /Pages /Kids [$kids] /Count $pages >> endobj\n$pageObjects" +
            "trailer << /Root 1 0 R >>\n%%EOF\n"
    }

    /** Stand-in for the platform's PDF engine (pdfium), which Robolectric lacks: pages counted from the page objects, drawn blank. */
    @Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
    class PdfStandIn {
        /**
         * Set by create and returned by getNumPages.
         */
        private var pages = 0

        @Implementation fun create(input: ParcelFileDescriptor, params: LoadParams?) {
            // ISO_8859_1 maps each byte to exactly one char, so any byte sequence can be scanned
            // by the regex.
            val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
            // The (?!s) lookahead excludes "/Type /Pages", so pdf(3) counts 3 pages, not 4.
            pages = Regex("/Type\\s*/Page(?!s)").findAll(text).count()
        }
        @Implementation fun getNumPages() = pages
        /**
         * Every page reports 612 by 792, matching the MediaBox in pdf(); renderPage leaves the
         * bitmap as it is.
         */
        @Implementation fun getPageWidth(page: Int) = 612
        @Implementation fun getPageHeight(page: Int) = 792
        @Implementation fun retainPage(page: Int) {}
        @Implementation fun releasePage(page: Int) {}
        @Implementation fun renderPage(page: Int, bitmap: Bitmap, clip: Rect?, transform: android.graphics.Matrix?, params: RenderParams?, form: Boolean) {}
        @Implementation fun ensurePdfDestroyed() {}
    }
}
